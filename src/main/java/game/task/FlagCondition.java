package game.task;

import app.tree.Condition;

public class FlagCondition extends Condition {
    private short flagId;
    boolean negated = false;

    // A negative id means the flag must not be set
    public FlagCondition(short id) {
        if (id < 0)
            negated = true;
        flagId = (short) Math.abs(id);
    }

    public boolean isMet() {
        // The flag id must already be registered in TaskRegistry, because isDone reads the entry
        // without a null check.
        boolean flag = TaskRegistry.getInstance().isDone(flagId);
        if (negated)
            flag = !flag;
        return flag;
    }
}
