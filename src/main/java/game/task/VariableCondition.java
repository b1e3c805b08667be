/*
 * Condition that compares a registry entry's progress against a fixed value using an operator
 * code.
 */
package game.task;

import app.tree.Condition;

public class VariableCondition extends Condition {
    private short variableId;
    private byte op;
    private short value;

    public VariableCondition(short variableId, byte op, short value) {
        this.value = value;
        this.op = op;
        this.variableId = variableId;
    }

    public boolean isMet() {
        TaskData state = TaskRegistry.getInstance().getTask(variableId);
        boolean flag = false;
        int progress = state.progress;
        // Codes 1 to 4 test equal, not equal, at most and at least; for example, op 3 with value 5
        // and progress 4 is met, and any other code is never met.
        switch (op) {
            case 1:
                flag = progress == value;
                break;

            case 2:
                flag = progress != value;
                break;

            case 3:
                flag = progress <= value;
                break;

            case 4:
                flag = progress >= value;
                break;

        }
        return flag;
    }
}
