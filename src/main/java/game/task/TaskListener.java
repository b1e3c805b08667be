/*
 * Callback that the task registry runs with an entry whose update reported a change.
 */
package game.task;

public interface TaskListener {
    void onTaskChanged(TaskData taskData);
}
