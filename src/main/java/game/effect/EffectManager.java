package game.effect;

import game.combat.CombatActor;

import java.util.Vector;

public class EffectManager {
    private Vector effects = new Vector();
    private CombatActor owner;

    public EffectManager(CombatActor owner) {
        this.owner = owner;
    }

    // no effect type is currently stackable
    private boolean isStackable(byte type) {
        boolean stackable = false;

        switch (type)
        {
        }

        return stackable;
    }

    // updates all of the effects
    public void update() {
        if (effects == null) return;

        // Each removal shifts later elements down, so i and size step back to revisit the same
        // slot.
        for (int i = 0, size = effects.size(); i < size; i++) {
            Effect effect = (Effect) effects.elementAt(i);
            effect.update();
            if (effect.finished) {
                remove(effect);
                i--;
                size--;
                // Reapply the remaining effects so the finished one no longer contributes.
                applyAll();
            }
        }
    }

    //adds a new effect
    public void add(Effect effect) {
        if (effect == null) return;

        // Set the owner before roll(), since TriggerEffect.roll and tick read it.
        effect.setOwner(owner);

        if (isStackable(effect.type)) {
            effects.addElement(effect);
            // roll() may finish the effect at once. It stays listed until the next update removes
            // it.
            effect.roll();
        }
        else if (!containsType(effect.type)) {
            effects.addElement(effect);
            effect.roll();
        }

        applyAll();
    }

    //checks whether an effect of the type is present
    public boolean containsType(byte type) {
        boolean has = false;

        for (int i = 0; i < effects.size(); i++) {
            if (((Effect) effects.elementAt(i)).type == type) {
                has = true;
            }
        }

        return has;
    }

    //whether the owner suffers from a status (an effect of that type)
    public boolean hasStatus(byte type) {
        return containsType(type);
    }

    //removes an effect
    public void remove(Effect effect) {
        if (effect != null) {
            effects.removeElement(effect);
        }
    }

    //removes a whole type
    public void removeType(byte type) {
        for (int i = 0, size = effects.size(); i < size; i++) {
            Effect e = (Effect) effects.elementAt(i);
            if (e.type == type) {
                // Same index step-back as in update.
                effects.removeElement(e);
                i--;
                size--;
            }
        }

        applyAll();
    }

    //goes through and has each effect do its thing
    public void applyAll() {
        owner.savePosition();
        
        for (int i = 0, size = effects.size(); i < size; i++) {
            Effect e = (Effect) effects.elementAt(i);
            e.apply();
        }
    }

    //big ole' effect factory
    public static Effect create(short effectId, short[] params) {
        Effect effect = null;

        // Unknown ids return null, which add ignores. params needs two entries for drain and one
        // for countdown.
        switch (effectId) {
            case Effect.EFFECT_DRAIN:{
                effect = new DrainEffect(params[0], params[1]);
                break;
            }
            case Effect.EFFECT_COUNTDOWN: {
                effect = new TriggerEffect(params[0]);
                break;
            }
        }

        return effect;
    }

}
