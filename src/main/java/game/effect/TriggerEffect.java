package game.effect;

import game.GameData;

public class TriggerEffect extends Effect {
    public TriggerEffect(int tick) {
        setDuration(tick);
        type = Effect.EFFECT_COUNTDOWN;
    }

    //finishes and updates the owner's state
    public void finish() {
        super.finish();
        if (world.isDone()) {
            return;
        }

        if (world.getState() == 28) {
            world.changeState((byte) 1, world.getFacing());
        }
    }

    public void apply() { }

    //ticks and triggers while running
    public void update() {
        if (finished) return;

        if (!tick()) trigger();
    }

    private void trigger() {

        if (world.data.unloadUiAssets()) {
            if (world.isMoving()) {
                world.changeState((byte) 28, world.getFacing());
            }
            else {
                finish();
            }
        }
    }

     //rolls to see if effect happens
    public void roll() {
        super.roll();

        if (!world.isIdle() || world.isDone()) {
            finished = true;
        }
        else {
            if (world.getKind() == 3) {
                GameData.getInstance().activeUnit.setCombo(8);
                GameData.getInstance().activeUnit.comboActive = false;
                finished = true;
            }
            else {
                world.queueState((byte) 28, world.getFacing());
            }
        }
    }

}
