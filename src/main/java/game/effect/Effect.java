package game.effect;

import app.ui.Utils;

import game.combat.CombatActor;

public abstract class Effect {
    protected byte type;
    protected int duration;
    protected boolean finished;
    protected CombatActor owner;

    private int remaining; // duration ticks
    private int chance = 100;

    // effect types
    public static final short EFFECT_DRAIN        =  5;
    public static final short EFFECT_COUNTDOWN    =  9;

    //forces the effect to quit
    public void finish() {
        finished = true;
    }

    //sets the chance of an effect happening
    public void setChance(int chance) {
        this.chance = chance;
    }

    //rolls to see if effect happens
    protected void roll() {
        // A passing roll restarts remaining at the full duration. A failing roll finishes the
        // effect.
        if (Utils.randomBelow(100) < chance) {
            finished = false;
            remaining = duration;
        }
        else {
            finish();
        }
    }

    public void setOwner(CombatActor owner) {
        this.owner = owner;
    }
    public void setDuration(int duration) {
        this.duration = duration;
    }
    public boolean tick() {
        boolean result = false;

        // has endless duration?
        if (duration == -1) return false;

        // Effects with duration -1 never get here. An effect never rolled has remaining at zero,
        // so it finishes on its first tick.
        remaining--;

        // Ends early when the owner is finished. Returns true only on the tick that ends it.
        if (owner.isFinished() || remaining <= 0) {
            finish();
            result = true;
        }

        return result;
    }

    //the meat of your effect
    public abstract void update();

    //applies the effect to the owner
    public abstract void apply();
}
