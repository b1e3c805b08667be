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

    private Hashtable completedTasks;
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

    public void initDefaults() {
        advance(12, 1);
        advance(13, 1);
        TaskData currentStage = new TaskData();
        currentStage.id = 999;
        currentStage.progress = 6;
        currentStage.type = 3;
        putTask(currentStage);
    }

    public void notifyUpdate() {
        TaskData lengthCounter = new TaskData();
        lengthCounter.id = 1000;
        lengthCounter.type = 3;
        putTask(lengthCounter);
    }

    public TaskData getTask(int id) {
        Integer key = new Integer(id);
        return (TaskData) tasks.get(key);
    }

    public boolean isDone(int id) {
        Integer key = new Integer(id);
        return ((TaskData) tasks.get(key)).done;
    }

    public void putTask(TaskData taskData1) {
        Integer key = new Integer(taskData1.id);
        tasks.put(key, taskData1);
    }

    private boolean prerequisitesMet(TaskData taskData) {
        if (taskData != null) {
            if (taskData.requiredTaskId <= 0)
                return true;
            if (completedTasks != null) {
                Enumeration enumeration = completedTasks.elements ();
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

    public boolean advance(int id, int i) {
        boolean changed = false;
        TaskData taskData = getTask(id);
        if (prerequisitesMet(taskData)) {
            changed = taskData.update(i);
            if (changed) {
                for (Enumeration enumeration = listeners.elements (); enumeration.hasMoreElements();) {
                    ((TaskListener) enumeration.nextElement()).onTaskChanged(taskData);
                }
            }
        }
        return changed;
    }

    public void setCompletedTasks(Hashtable completedTasks) {
        this.completedTasks = completedTasks;
    }

    public void loadTasks(DataInputStream dataInputStream) throws IOException {

        short aShort = dataInputStream.readShort();
        for (int i = 0; i < aShort; i++) {
            TaskData tmp = new TaskData();
            tmp.readDefinition(dataInputStream);
            putTask(tmp);
        }
    }

    public void loadStates(DataInputStream inputStream) throws IOException {
        int skip = inputStream.readInt();
        for (int i = 0; i < skip; i++) {
            TaskData taskData1 = new TaskData();
            taskData1.readState(inputStream);
            putTask(taskData1);
        }


    }

    public void saveStates(DataOutputStream outputStream) throws IOException {
        Enumeration enumeration = tasks.elements ();
        outputStream.writeInt(tasks.size());
        while (enumeration.hasMoreElements())
            ((TaskData) enumeration.nextElement()).write(outputStream);
    }

    public void reset() {
        listeners.removeAllElements();
        tasks.clear();
        completedTasks = null;
    }

    public static void loadActions(DataInputStream inputStream, byte b, State state) throws IOException {
        for (int i = 0; i < b; i++) {
            short effectId = inputStream.readShort();
            short actionId = inputStream.readShort();
            ConditionList conditionList = GameData.getInstance().findConditionList(effectId);
            Transition transition = new Transition();
            transition.setConditions(conditionList);
            transition.setId(i);
            transition.setTarget(actionId);
            state.addTransition(transition);
        }


    }

    static long flagMask(short i) {
        long l = 0L;
        switch (i) {
            case 1:
                l = KeyMap.fireCombo;
                break;
            case 2:
                l = KeyMap.rightCombo;
                break;
            case 3:
                l = KeyMap.leftCombo;
                break;
            case 4:
                l = KeyMap.upCombo;
                break;
            case 5:
                l = KeyMap.downCombo;
                break;
        }
        return l;
    }

    public static Condition createCondition(byte id, short args[]) {
        Condition condition = null;
        switch (id) {
            case 1:
                long l = flagMask(args[1]);
                condition = new BitCondition((byte) args[0], l);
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
