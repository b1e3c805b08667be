package game.effect;

public class DrainEffect extends Effect {
    private int amount;

    public DrainEffect(int tick, int amount) {
        setDuration(tick);
        this.amount = amount;
        type = Effect.EFFECT_DRAIN;
    }

    public void update() {
        if (finished) return;

        tick();
    }

    public void apply() {
        world.prevX += this.amount;
        if (world.prevX < 0) world.prevX = 0;
    }
}
