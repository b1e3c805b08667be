/*
 * Abstract test that a transition's ConditionList polls each time readiness is checked.
 */
package app.tree;

public abstract class Condition {
    public abstract boolean isMet();
}
