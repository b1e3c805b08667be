/*
 * A node with an id, an opaque data object and outgoing transitions keyed by transition id.
 */
package app.tree;

import java.util.Enumeration;
import java.util.Hashtable;

public class State {
    private int id;
    private Object data;
    protected Hashtable transitions;

    public State() {
        transitions = new Hashtable(10);
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public Object getData() {
        return data;
    }

    /**
     * A transition with the same id replaces the earlier one.
     */
    public void addTransition(Transition transition) {
        Integer key = new Integer(transition.getId());
        transitions.put(key, transition);
    }

    /**
     * Returns the first ready transition in Hashtable enumeration order, which is not insertion
     * order, or null if none is ready.
     */
    public Transition findReadyTransition() {
        Enumeration enumeration = transitions.elements();

        while (enumeration.hasMoreElements()) {
            Transition transition = (Transition) enumeration.nextElement();
            if (transition.isReady()) return transition;
        }

        return null;
    }
}
