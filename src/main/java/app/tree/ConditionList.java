/*
 * Ordered group of conditions that holds only when every member holds.
 */
package app.tree;

import java.util.Vector;

public class ConditionList {
    private int priority;
    private Vector conditions;

    public ConditionList() {
        conditions = new Vector();
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    /**
     * Stops at the first unmet condition, so later conditions are not evaluated; an empty list
     * counts as met.
     */
    public boolean allMet() {
        boolean met = true;
        int count = count();

        for (int index = 0; index < count; index++) {
            Condition condition = (Condition) conditions.elementAt(index);
            if (condition.isMet()) continue;
            met = false;
            break;
        }

        return met;
    }

    public int count() {
        return conditions.size();
    }

    public void addCondition(Condition condition) {
        conditions.addElement(condition);
    }
}
