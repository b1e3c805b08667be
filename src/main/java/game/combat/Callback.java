/*
 * Hooks that AnimationPlayer calls for default spawn offsets and for phase, delay and spawn
 * events.
 */
package game.combat;

public interface Callback {
    int getOffsetX();
    int getOffsetY();
    void onStart();
    void onStop();
    void onBegin();
    void onPause();
    void onAdvance();
    void onCheck();
    void onTick();
}
