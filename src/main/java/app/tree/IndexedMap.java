/*
 * Looks up states by id; putting a state with an existing id replaces the earlier state, and an
 * unknown id gives null.
 */
package app.tree;

import java.util.Hashtable;

public class IndexedMap {
    private Hashtable entries = new Hashtable();

    public void put(State state) {
        Integer key = new Integer(state.getId());
        entries.put(key, state);
    }

    public State get(int id) {
        Integer key = new Integer(id);
        return (State) entries.get(key);
    }
}
