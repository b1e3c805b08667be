/*
 * Edge from a state to a target id, guarded by an optional condition list.
 */
package app.tree;

public class Transition {
    private int id;
    private int target;
    private ConditionList conditions;

    public Transition() {
        // The target stays -1 until setTarget is called.
        target = -1;
    }

    public void setConditions(ConditionList conditions) {
        this.conditions = conditions;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public int getTarget() {
        return target;
    }

    public void setTarget(int target) {
        this.target = target;
    }

    public boolean isReady() {
        // Without a condition list, the transition is always ready.
        if (conditions == null) return true;
        return conditions.allMet();
    }
}
