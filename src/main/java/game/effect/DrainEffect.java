/*
 * Timed effect that raises the owner's prevX by a fixed amount each time effects are reapplied,
 * never letting it drop below zero.
 */
package game.effect;

public class DrainEffect extends Effect {
    private int amount;

    public DrainEffect(int duration, int amount) {
        setDuration(duration);
        this.amount = amount;
        type = Effect.EFFECT_DRAIN;
    }

    public void update() {
        if (finished) return;

        tick();
    }

    public void apply() {
        owner.prevX += this.amount;
        if (owner.prevX < 0) owner.prevX = 0;
    }
}
