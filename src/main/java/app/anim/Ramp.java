/*
 * Steps an integer from start toward target with a velocity that changes every step, clamping to
 * the target and deactivating there. setup does not activate, so activate() must follow it before
 * step() has any effect.
 */
package app.anim;

public class Ramp extends Toggle {
    private int start;
    private int target;
    private int velocity;
    private int acceleration;
    private int current;
    private boolean ascending;

    public void setup(int start, int target, int velocity, int acceleration) {
        this.start = start;
        this.target = target;
        this.velocity = velocity;
        this.acceleration = acceleration;
        this.current = start;
        this.ascending = target >= start;
    }

    public int getCurrent() {
        return current;
    }

    public void setCurrent(int value) {
        current = value;
    }

    public void step() {
        if (!isActive()) return;

        // Position moves by the old velocity before acceleration is applied: with start 0, target
        // 10, velocity 3 and acceleration 1 the values run 3, 7, then 12 clamped to 10.
        current += velocity;
        velocity += acceleration;
        if (ascending) {
            if (current >= target) {
                current = target;
                deactivate();
            }
        } else if (current <= target) {
            current = target;
            deactivate();
        }
    }
}
