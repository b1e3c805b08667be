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
        if (world.isFinished()) {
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

        if (world.view.isLastSubIndex()) {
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

        if (!world.isIdle() || world.isFinished()) {
            finished = true;
        }
        else {
            if (world.getKind() == 3) {
                GameData.getInstance().activeUnit.setCurrentNode(8);
                GameData.getInstance().activeUnit.wasHit = false;
                finished = true;
            }
            else {
                world.changeState((byte) 28, world.getFacing());
            }
        }
    }

}
