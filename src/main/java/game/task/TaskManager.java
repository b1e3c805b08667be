/*
 * Tracks which loaded quest steps are active and which are finished, moving along each step's
 * single transition as registry entries change. Tasks are read once into tasksById. startTask puts
 * a step into activeTasks and hands that table to TaskRegistry, whose prerequisite checks read it.
 * onTaskChanged receives registry changes and walks the active steps. A step whose transition is
 * ready runs its actions, is stopped, is recorded as finished and starts its successor. saveState
 * and loadState persist the active and finished ids.
 */
package game.task;

import app.tree.Transition;
import game.GameData;
import game.Scene;
import game.combat.MatchScreen;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class TaskManager implements TaskListener {
    /**
     * Stage number chosen by setStage for the latest quest-setting task; stageDirty is raised with
     * it, and nothing in this class lowers it.
     */
    public int stage;
    public boolean stageDirty;

    private static TaskManager instance;

    /**
     * Static, so these tables outlive any one instance; keys are Integer task ids and values are
     * Task objects.
     */
    private static Hashtable tasksById = new Hashtable();
     public static Hashtable activeTasks = new Hashtable();
    public static Hashtable finishedTasks = new Hashtable();

    public static TaskManager getInstance() {
        if (instance == null) {
            instance = new TaskManager();
        }
        return instance;
    }

    /**
     * Reads a short count followed by that many Task records; a repeated id replaces the earlier
     * task.
     */
    public void loadTasks(DataInputStream inputStream) throws IOException {
        short count = inputStream.readShort();
        for (int i = 0; i < count; i++) {
            Task task = new Task();
            task.load(inputStream);
            registerTask(task);
        }

    }

    private void registerTask(Task task) {
        Integer id = new Integer(task.getId());
        tasksById.put(id, task);
    }

    public Task getTask(int i) {
        Integer id = new Integer(i);
        return (Task) tasksById.get(id);
    }

    /**
     * Does nothing when the id is already active, already finished or not loaded, so calling it
     * twice starts a task only once.
     */
    public void startTask(int id) {
        Integer key = new Integer(id);
        if (getActiveTask(id) == null && !isFinished(id)) {
            Task task = getTask(id);
            if (task != null) {
                if (task.setsCurrentQuest) {
                    activeTasks.put(key, task);
                    setStage(id);
                    System.out.println("nowtask:"+id);
                    // Stores the started id as the progress of registry entry 1000, a type-3
                    // entry; if this manager is among the registry's listeners, this re-enters
                    // onTaskChanged and so updateActiveTasks.
                    TaskRegistry.getInstance().advance(1000,id);
                } else {
                    activeTasks.put(key, task);
                }
                // Hands the registry this same table so that its prerequisite checks see the
                // current active set.
                shareActiveTasks();
            }
        }
    }

    private void addFinishedTask(int id) {
        Task task = getTask(id);
        finishedTasks.put(new Integer(id), task);
    }

    private boolean isFinished(int id) {
        Integer key = new Integer(id);
        if (finishedTasks.get(key) == null) {
            return false;
        }
        return true;
    }

    /**
     * Only removes the id from the active set and does not mark it finished, so a stopped task can
     * be started again.
     */
    public void stopTask(int id) {
        Task task = getTask(id);
        if (task != null) {
            Integer key = new Integer(id);
            activeTasks.remove(key);
            shareActiveTasks();
        }
    }

    public Task getActiveTask(int id) {
        Integer key = new Integer(id);
        return (Task) activeTasks.get(key);
    }

    public void updateActiveTasks(TaskData taskData) {

        // Walks a snapshot, because finishing a task removes it from activeTasks and may start new
        // ones while the loop runs.
        Vector tasks = new Vector();
        for (Enumeration enumeration = activeTasks.elements (); enumeration.hasMoreElements();) {
            tasks.addElement(enumeration.nextElement());

        }
        for (int i = 0; i < tasks.size(); i++) {
            // Skips snapshot entries that an earlier finish in this pass has already stopped.
            if (activeTasks.contains(tasks.elementAt(i)))
                finishIfReady((Task) tasks.elementAt(i));
        }
        
    }

    /**
     * Order matters: actions run first, then the task is stopped, and only then is its successor
     * started, so the successor finds it no longer active.
     */
    private void finishIfReady(Task task) {

        Transition transition= task.findReadyTransition();
        if (transition != null) {
            runActions(task);
            int nextId = transition.getTarget();
            TaskManager.getInstance().stopTask(task.getId());
            // A target of 0 or below ends the chain without recording the task as finished; a task
            // that targets its own id is recorded as finished first, so startTask will not restart
            // it.
            if (nextId > 0) {
                Integer id = new Integer(task.getId());
                finishedTasks.put(id, task);
                startTask(nextId);
            }
            // The done entry is a signed byte from the task record, and -1 marks that there is no
            // scene entry to run.
            if (task.doneEntryId != -1) {
                Scene.getInstance().runEntry(task.doneEntryId);
            }
        }

    }

    public void onTaskChanged(TaskData task) {
        // Changes to entries 1001 and 999 never reach the active steps; entry 0x55 first calls
        // onAdvanceRequest and then falls through to the normal walk.
        switch (task.id) {
            case 1001:
                return;
            case 999:

                return;
            case 0x55:
                MatchScreen player = GameData.getInstance().player;
                player.onAdvanceRequest();
        }
         updateActiveTasks(task);
    }

    private void shareActiveTasks() {
        TaskRegistry.getInstance().setActiveTasks(activeTasks);
    }

    private void runActions(Task task) {
        applyActionTable(task);
    }

    /**
     * actionTypes and actionArgs are parallel arrays of the same length, filled in Task.load.
     */
    private void applyActionTable(Task task) {
        byte types[] = task.actionTypes;
        short args[] = task.actionArgs;
        for (int i = 0; i < types.length; i++)
            applyAction(types[i], args[i]);
    }

    private void applyAction(byte type, short amount) {
        MatchScreen player = GameData.getInstance().player;
        switch (type) {
            // Only type 1 does anything, adding its argument to the player's money; other types
            // are ignored.
            case 1:
                player.addMoney(amount);
                break;

        }
       
    }

    /**
     * Active ids are started before the finished list is read, so each is subject to startTask's
     * checks, including the stage and registry updates for quest-setting tasks.
     */
    public void loadState(DataInputStream inputStream) throws IOException {
        int count = inputStream.readInt();
        while (count-- > 0)
            startTask(inputStream.readInt());
        count = inputStream.readInt();
        while (count-- > 0)
            addFinishedTask(inputStream.readInt());
    }

    public void saveState(DataOutputStream outputStream) throws IOException {
        saveTable(outputStream, activeTasks);
        saveTable(outputStream, finishedTasks);

    }

    /**
     * Writes an int count followed by one int id per task, the format loadState reads back.
     */
    private void saveTable(DataOutputStream outputStream, Hashtable table) throws IOException {
        outputStream.writeInt(table.size());
        for (Enumeration enumeration = table.elements (); enumeration.hasMoreElements();) {
            Task task = (Task) enumeration.nextElement();
            outputStream.writeInt(task.getId());
        }
    }

    /**
     * Leaves stage and stageDirty as they are.
     */
    public void reset() {
        tasksById.clear();
        activeTasks.clear();
        finishedTasks.clear();
    }

    // Maps a started task id to the stage it belongs to
    private void setStage(int taskId){
        // Ids not listed leave stage and stageDirty untouched; for example, task 15 sets stage 16,
        // while task 8 sets stage 8.
        switch (taskId) {
            case 50:
                stageDirty = true;
                stage = 7;
                return;
            case 51:
                stageDirty = true;
                stage = 15;
                return;
            case 52:
                stageDirty = true;
                stage = 17;
                return;
            case 53:
                stageDirty = true;
                stage = 20;
                return;
            case 54:
                stageDirty = true;
                stage = 24;
                return;
            case 55:
                stageDirty = true;
                stage = 2;
                return;
            case 3:
                stage = 1;
                stageDirty = true;
                return;
            case 4:
                stage = 3;
                stageDirty = true;
                return;
            case 5:
                stage = 4;
                stageDirty = true;
                return;
            case 6:
                stage = 5;
                stageDirty = true;
                return;
            case 7:
                stage = 6;
                stageDirty = true;
                return;
            case 8:
                stage = 8;
                stageDirty = true;
                return;
            case 9:
                stage = 9;
                stageDirty = true;
                return;
            case 10:
                stage = 10;
                stageDirty = true;
                return;
            case 11:
                stage = 11;
                stageDirty = true;
                return;
            case 12:
                stage = 12;
                stageDirty = true;
                return;
            case 13:
                stage = 13;
                stageDirty = true;
                return;
            case 14:
                stage = 14;
                stageDirty = true;
                return;
            case 15:
                stage = 16;
                stageDirty = true;
                return;
            case 1:
                stageDirty = true;
                stage = 0;
                return;
            case 16:
                stageDirty = true;
                stage = 18;
                return;
            case 17:
                stageDirty = true;
                stage = 19;
                return;
            case 18:
                stageDirty = true;
                stage = 21;
                return;
            case 19:
                stageDirty = true;
                stage = 22;
                return;
            case 20:
                stageDirty = true;
                stage = 23;
                return;
            case 21:
                stageDirty = true;
                stage = 25;
                return;
            case 22:
                stageDirty = true;
                stage = 26;

        }
        return;

    }

}
