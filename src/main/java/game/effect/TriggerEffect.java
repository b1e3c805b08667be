/*
 * Countdown effect that, when rolled on an idle owner, puts it into state 28. While running, each
 * update switches a moving owner to state 28 at the last sub-index and ends once it stops.
 * Finishing switches state 28 back to 1. Kind 3 owners instead reset the active unit's node and
 * hit flag.
 */
package game.effect;

import game.GameData;

public class TriggerEffect extends Effect {
    public TriggerEffect(int duration) {
        setDuration(duration);
        type = Effect.EFFECT_COUNTDOWN;
    }

    //finishes and updates the owner's state
    public void finish() {
        super.finish();
        if (owner.isFinished()) {
            return;
        }

        if (owner.getState() == 28) {
            owner.changeState((byte) 1, owner.getFacing());
        }
    }

    public void apply() { }

    //ticks and triggers while running
    public void update() {
        if (finished) return;

        // tick returns true only when it has just ended the effect, so trigger runs on every other
        // update, and always when the duration is endless (-1).
        if (!tick()) trigger();
    }

    private void trigger() {

        if (owner.view.isLastSubIndex()) {
            if (owner.isMoving()) {
                owner.changeState((byte) 28, owner.getFacing());
            }
            else {
                finish();
            }
        }
    }

     //rolls to see if effect happens
    public void roll() {
        super.roll();

        if (!owner.isIdle() || owner.isFinished()) {
            finished = true;
        }
        else {
            if (owner.getKind() == 3) {
                GameData.getInstance().activeUnit.setCurrentNode(8);
                GameData.getInstance().activeUnit.wasHit = false;
                finished = true;
            }
            else {
                owner.changeState((byte) 28, owner.getFacing());
            }
        }
    }

}
