/*
 * Holds the progress entries by id and changes them through advance. advance applies a value only
 * when the entry's prerequisite task is active, then tells every listener if update reports a
 * change. The active set is the TaskManager table handed over through setActiveTasks. It also
 * loads and saves entries and builds conditions and transitions from stream data.
 */
package game.task;

import app.input.KeyMap;
import app.tree.Condition;
import app.tree.ConditionList;
import app.tree.State;
import app.tree.Transition;
import game.GameData;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class TaskRegistry {
    private Hashtable tasks = new Hashtable();

    /**
     * The same Hashtable object that TaskManager fills, so later starts and stops are visible
     * here; it stays null until shared and again after reset.
     */
    private Hashtable activeTasks;
    private static TaskRegistry instance;
    private Vector listeners = new Vector();

    public static TaskRegistry getInstance() {

        if (instance == null) {
            instance = new TaskRegistry();
        }
        return instance;
    }

    public void addListener(TaskListener listener) {
        if (!listeners.contains(listener))
            listeners.addElement(listener);
    }

    private TaskRegistry() {

    }

    /**
     * The two advance calls only take effect if entries 12 and 13 are already loaded and their
     * prerequisites are met, so this belongs after loadTasks.
     */
    public void initDefaults() {
        advance(12, 1);
        advance(13, 1);
        TaskData currentStage = new TaskData();
        currentStage.id = 999;
        currentStage.progress = 6;
        currentStage.type = 3;
        // putTask replaces any existing entry with the same id.
        putTask(currentStage);
    }

    public void addCurrentQuest() {
        TaskData currentQuest = new TaskData();
        currentQuest.id = 1000;
        currentQuest.type = 3;
        putTask(currentQuest);
    }

    public TaskData getTask(int id) {
        Integer key = new Integer(id);
        return (TaskData) tasks.get(key);
    }

    public boolean isDone(int id) {
        Integer key = new Integer(id);
        return ((TaskData) tasks.get(key)).done;
    }

    public void putTask(TaskData task) {
        Integer key = new Integer(task.id);
        tasks.put(key, task);
    }

    /**
     * An unknown entry is never met; a required id of zero or below is always met; otherwise a
     * Task with that id must be in the active set. For example, required id 5 lets the entry
     * advance only while task 5 is active.
     */
    private boolean prerequisitesMet(TaskData taskData) {
        if (taskData != null) {
            if (taskData.requiredTaskId <= 0)
                return true;
            if (activeTasks != null) {
                Enumeration enumeration = activeTasks.elements ();
                while (enumeration.hasMoreElements()) {
                    Task prereq = (Task) enumeration.nextElement();
                    boolean conditionMet = prereq.getId() == taskData.requiredTaskId;
                    if (conditionMet)
                        return true;
                }
            }
        }
        return false;
    }

    public boolean advance(int id, int value) {
        boolean changed = false;
        TaskData taskData = getTask(id);
        if (prerequisitesMet(taskData)) {
            changed = taskData.update(value);
            if (changed) {
                // Listeners run synchronously in the order they were added, inside this call.
                for (Enumeration enumeration = listeners.elements (); enumeration.hasMoreElements();) {
                    ((TaskListener) enumeration.nextElement()).onTaskChanged(taskData);
                }
            }
        }
        return changed;
    }

    public void setActiveTasks(Hashtable activeTasks) {
        this.activeTasks = activeTasks;
    }

    /**
     * Reads a short count of definitions; progress and done start at their defaults.
     */
    public void loadTasks(DataInputStream dataInputStream) throws IOException {

        short count = dataInputStream.readShort();
        for (int i = 0; i < count; i++) {
            TaskData task = new TaskData();
            task.readDefinition(dataInputStream);
            putTask(task);
        }
    }

    /**
     * Reads an int count of saved entries, the layout saveStates writes; loaded entries replace
     * same-id ones.
     */
    public void loadStates(DataInputStream inputStream) throws IOException {
        int count = inputStream.readInt();
        for (int i = 0; i < count; i++) {
            TaskData task = new TaskData();
            task.readState(inputStream);
            putTask(task);
        }


    }

    public void saveStates(DataOutputStream outputStream) throws IOException {
        Enumeration enumeration = tasks.elements ();
        outputStream.writeInt(tasks.size());
        while (enumeration.hasMoreElements())
            ((TaskData) enumeration.nextElement()).write(outputStream);
    }

    /**
     * Listeners are dropped too, so they must be added again after a reset.
     */
    public void reset() {
        listeners.removeAllElements();
        tasks.clear();
        activeTasks = null;
    }

    /**
     * Reads count pairs of a condition list id and a target id, giving each transition its loop
     * index as its id.
     */
    public static void loadActions(DataInputStream inputStream, byte count, State state) throws IOException {
        for (int i = 0; i < count; i++) {
            short conditionListId = inputStream.readShort();
            short actionId = inputStream.readShort();
            ConditionList conditionList = GameData.getInstance().findConditionList(conditionListId);
            Transition transition = new Transition();
            transition.setConditions(conditionList);
            transition.setId(i);
            transition.setTarget(actionId);
            state.addTransition(transition);
        }


    }

    /**
     * Key codes 1 to 5 map to the fire, right, left, up and down combos; any other code gives an
     * empty mask.
     */
    static long keyMask(short key) {
        long mask = 0L;
        switch (key) {
            case 1:
                mask = KeyMap.fireCombo;
                break;
            case 2:
                mask = KeyMap.rightCombo;
                break;
            case 3:
                mask = KeyMap.leftCombo;
                break;
            case 4:
                mask = KeyMap.upCombo;
                break;
            case 5:
                mask = KeyMap.downCombo;
                break;
        }
        return mask;
    }

    /**
     * Type 1 takes a kind and a key code, type 2 a flag id whose sign selects negation, and type 3
     * a variable id, operator and value; any other type gives null.
     */
    public static Condition createCondition(byte type, short args[]) {
        Condition condition = null;
        switch (type) {
            case 1:
                long mask = keyMask(args[1]);
                condition = new BitCondition((byte) args[0], mask);
                break;
            case 2:
                condition = new FlagCondition(args[0]);
                break;
            case 3:
                condition = new VariableCondition(args[0], (byte) args[1], args[2]);
                break;
        }
        return condition;
    }

}
