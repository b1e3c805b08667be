/*
 * Runs a pickup or scripted item in the combat scene, with its behaviour taken from a ScriptHeader
 * looked up by key. Actors read from map data go through readData then init and stay where they
 * are placed, while actors made through start and marked non-directional fall under gravity in
 * tickPhase. Each update first runs the phase timers, then collects the actor into the battle shop
 * through pickUp when canTrigger allows and the player's tile bounds overlap it. applyEffect picks
 * a handler by script kind to change the player, tasks or stage, then shows the prompt, runs the
 * scene entry and finishes the actor. Phase 2 is a 30-tick blinking countdown that ends in
 * setFinished.
 */
package game.combat;

import app.ui.Rect;
import game.GameData;
import game.GameplayController;
import game.ItemData;
import game.EffectPool;
import game.Scene;
import game.carousel.Slot;
import game.data.ScriptHeader;
import game.effect.Effect;
import game.effect.EffectManager;
import game.shop.BattleShop;
import game.task.TaskRegistry;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public class EventActor extends Entity {
    /**
     * Spawn position in tiles, turned into a position by setPosByTile in init.
     */
    private short spawnX;
    private short spawnY;
    /**
     * Read from the stream as a short but stored as a byte, so only the low eight bits are kept.
     */
    private byte direction;
    /**
     * Passed to showPrompt once applyEffect has applied the script.
     */
    private short promptTextId;
    /**
     * Scene entry that applyEffect runs just before finishing the actor.
     */
    private short entryId;
    /**
     * Together with directional and phase, decides in setMode whether the 60-tick lifetime
     * countdown starts.
     */
    private boolean repeatable;
    /**
     * When true the actor skips gravity in tickPhase and can be triggered in any mode.
     */
    private boolean directional;
    /**
     * 1 is the live phase and 2 the blinking phase that ends in setFinished; it starts at 0, so
     * the first setPhase(1) always takes effect and sets timer.
     */
    private byte phase;
    /**
     * Ticks left in the current phase; a timer of 0 in phase 1 means the actor never expires by
     * itself.
     */
    private byte timer;
    public ScriptHeader itemData;
    /**
     * Set by init and cleared by start.
     */
    public boolean isStarted;

    public EventActor() { this.kind = 7; }

    /**
     * Field order must match the stream layout: a short id, an int script key, then five shorts.
     */
    public void readData(DataInputStream stream) throws IOException {
        this.objectId = stream.readShort();
        int itemId = stream.readInt();
        this.itemData = ItemData.getInstance().findScript(itemId);
        this.spawnX = stream.readShort();
        this.spawnY = stream.readShort();
        this.direction = (byte) stream.readShort();
        this.promptTextId = stream.readShort();
        this.entryId = stream.readShort();
    }

    /**
     * isEnabled always yields true, so directional is set and the mode becomes 2; with repeatable
     * false, setMode leaves timer at 0 and the actor stays until it is collected and never blinks
     * out.
     */
    public void init() {
        byte dir = this.direction;
        setStateAndDir((byte) 2, dir);
        int y = this.itemData.bodyFrame;
        stepToTile(y);
        setPosByTile(this.spawnX, this.spawnY);
        this.repeatable = false;
        this.directional = isEnabled();
        setPhase((byte) 1);
        setMode(this.directional ? (byte) 2 : (byte) 1);
        this.isStarted = true;
    }

    // every scene type is enabled
    private boolean isEnabled() {
        switch (this.itemData.kind) {
            default:
                return true;
        }
    }

    public EventActor(int key) { this.kind = 7; this.itemData = ItemData.getInstance().findScript(key); }

    /**
     * Places the actor at a pixel position. setMode(1) starts the 60-tick countdown only when
     * directional is false and repeat is true: such an actor lives 60 ticks, blinks for 30 more
     * and finishes after 90 ticks in all.
     */
    public void start(int x, int y, byte dir, boolean directional, boolean repeat) {
        setStateAndDir((byte) 2, dir);
        int baseY = this.itemData.bodyFrame;
        stepToTile(baseY);
        setPos(x, y);
        this.repeatable = repeat;
        this.directional = directional;
        setPhase((byte) 1);
        setMode((byte) 1);
        this.isStarted = false;
    }

    public void setEntryId(int v) { this.entryId = (short) v; }

    public void setPromptTextId(int v) { this.promptTextId = (short) v; }

    /**
     * Offsets a local sequence index by the script's startX, so state 1 shows sequence startX and
     * state 2 shows startX + 1.
     */
    protected int viewIndex(int index) { return index + this.itemData.startX; }

    /**
     * A non-directional actor can only be collected in mode 1, not while falling in mode 2. Kind 2
     * scripts are also blocked while the controller sub-state is 2.
     */
    public boolean canTrigger() {
        if (isFinished()) { return false; }
        byte mode = getMode();
        boolean valid = true;
        if ((this.directional || (mode == 1))) {
            if ((this.itemData.kind == 2 && GameplayController.getInstance().getSubState() == 2)) { valid = false; }
        } else {
            valid = false;
        }
        return valid;
    }

    /**
     * Kinds 6, 8 and any unlisted kind return early, so for them no prompt, entry or finish
     * happens. Only kind 1 can give a non-zero effect code (34 through codeFor), which spawns an
     * effect at the player's position with the player's facing.
     */
    public void applyEffect() {
        Entity player = GameData.getInstance().player;
        int x = player.getMapX();
        int y = player.getMapY();
        byte code = 0;
        switch (this.itemData.kind) {
            case 1: code = applyUseItem(); break;
            case 2: code = applyActionCase(); break;
            case 3:
                code = applyHeal();
                // For kind 3 the effect y comes from getY instead of getMapY.
                x = player.getMapX();
                y = player.getY();
                break;
            case 4: code = applyStatus(); break;
            case 5: code = applyGold(); break;
            case 7: code = applyEvent(); break;
            case 9: code = applyBuff(); break;
            case 10: code = applyStats(); break;
            case 11: code = removeBuff(); break;
            case 12: code = reenterStage(); break;
            case 13: code = applyFlags(); break;
            default: return;
        }
        byte facing = player.getFacing();
        if (code != 0) { EffectPool.getInstance().addEffect(code, facing, x, y); }
        GameplayController.getInstance().showPrompt(this.promptTextId, (byte) 2);
        Scene.getInstance().runEntry(this.entryId);
        setFinished(true);
    }

    /**
     * Adds one item through the shop's pickup path; pickUp(count) adds to the bag silently
     * instead. Both finish the actor, so update does not collect it again.
     */
    public void pickUp() { BattleShop.getInstance().addPickedUpItem(this, 1); setFinished(true); }

    public void pickUp(int count) {
        BattleShop.getInstance().bag.addItemSilently(this, count);
        setFinished(true);
    }

    private byte applyUseItem() {
        GameData.getInstance().player.addMoney(this.itemData.getFirstValue());
        return codeFor(this.itemData.key);
    }

    /**
     * Maps a script key to an effect code; 0 means applyEffect spawns no effect.
     */
    public static byte codeFor(int scriptId) {
        byte code = 0;
        if (scriptId == ScriptHeader.dollarHash) { code = 34; }
        return code;
    }

    /**
     * Restarts the current world and level through enterStage.
     */
    private byte reenterStage() {
        byte code = 0;
        GameplayController.getInstance().enterStage(GameplayController.getInstance().worldId, GameplayController.getInstance().levelId);
        return code;
    }

    /**
     * Only three script keys act here; any other kind 2 key just returns 0.
     */
    private byte applyActionCase() {
        byte code = 0;
        if (this.itemData.key == ScriptHeader.huoJiHash) {
            Scene.getInstance().spawnCrate();
        } else if (this.itemData.key == ScriptHeader.helpHash) {
            GameplayController.getInstance().changeState((byte) 21);
        } else if (this.itemData.key == ScriptHeader.mapHash) {
            GameplayController.getInstance().openMap();
        }
        return code;
    }

    /**
     * At full health the value becomes money at ten times its size instead, so a value of 5 gives
     * 50.
     */
    private byte applyHeal() {
        MatchScreen player = GameData.getInstance().player;
        byte code = 0;
        if (!player.health.isAtMax()) {
            player.health.increase(this.itemData.getFirstValue());
        } else {
            int val = this.itemData.getFirstValue();
            player.addMoney(val * 10);
            code = 0;
        }
        return code;
    }

    private byte applyStatus() {
        MatchScreen player = GameData.getInstance().player;
        byte code = 0;
        player.addItem(this.itemData.key);
        player.setSelectedItem(this.itemData.key);
        return code;
    }

    /**
     * Each key changes one player stat. prevX is kept equal to speedBase and effects are reapplied
     * after a speed change. tiShengHash always adds 2 and advances task 63.
     */
    private byte applyStats() {
        MatchScreen player = GameData.getInstance().player;
        byte code = 0;
        if (this.itemData.key == ScriptHeader.fanShenMiJiHash) {
            player.finishLine += this.itemData.getFirstValue();
        } else if (this.itemData.key == ScriptHeader.qiangShenMiJiHash) {
            player.health.setMaxValue(player.health.getMaxValue() + 2);
            player.health.adjust(this.itemData.getFirstValue(), true);
        } else if (this.itemData.key == ScriptHeader.zhanShuMiJiHash) {
            player.speedBase += this.itemData.getFirstValue();
            player.prevX = player.speedBase;
            player.effects.applyAll();
        } else if (this.itemData.key == ScriptHeader.jingyanQiuHash) {
            player.addExperience(this.itemData.getLastValue());
        } else if (this.itemData.key == ScriptHeader.tiShengHash) {
            player.speedBase += 2;
            player.prevX = player.speedBase;
            player.effects.applyAll();
            TaskRegistry.getInstance().advance(63, 1);
        } else if (this.itemData.key == ScriptHeader.xingFenGeZengJiaHash) {
            player.excitement.reset();
        }
        return code;
    }

    /**
     * A matching key advances one task id by 1. The price is paid and the experience cap is set
     * for every key, matched or not.
     */
    private byte applyFlags() {
        byte code = 0;
        TaskRegistry tasks = TaskRegistry.getInstance();
        if (this.itemData.key == ScriptHeader.skill14Hash) {
            tasks.advance(1, 1);
        } else if (this.itemData.key == ScriptHeader.skill21Hash) {
            tasks.advance(2, 1);
        } else if (this.itemData.key == ScriptHeader.skill22Hash) {
            tasks.advance(3, 1);
        } else if (this.itemData.key == ScriptHeader.skill23Hash) {
            tasks.advance(4, 1);
        } else if (this.itemData.key == ScriptHeader.skill24Hash) {
            tasks.advance(5, 1);
        } else if (this.itemData.key == ScriptHeader.skill31Hash) {
            tasks.advance(6, 1);
        } else if (this.itemData.key == ScriptHeader.skill32Hash) {
            tasks.advance(7, 1);
        } else if (this.itemData.key == ScriptHeader.skill33Hash) {
            tasks.advance(8, 1);
        } else if (this.itemData.key == ScriptHeader.skill34Hash) {
            tasks.advance(9, 1);
        } else if (this.itemData.key == ScriptHeader.cun2Hash) {
            tasks.advance(10, 1);
        } else if (this.itemData.key == ScriptHeader.cun3Hash) {
            tasks.advance(11, 1);
        } else if (this.itemData.key == ScriptHeader.geDangHash) {
            tasks.advance(14, 1);
        }
        GameData.getInstance().player.pay(this.itemData.getPrice());
        GameData.getInstance().player.experience.setMaxValue(this.itemData.getExperience());
        return code;
    }

    private byte removeBuff() {
        byte code = 0;
        GameData.getInstance().player.effects.removeType((byte) this.itemData.getFirstValue());
        return code;
    }

    private byte applyEvent() {
        byte code = 0;
        TaskRegistry.getInstance().advance(1001, 4);
        return code;
    }

    /**
     * Follows the same pattern as applyHeal on the excitement gauge: when it is full, the value
     * becomes ten times as much money.
     */
    private byte applyGold() {
        MatchScreen player = GameData.getInstance().player;
        byte code = 0;
        if (!player.excitement.isAtMax()) {
            player.excitement.increase(this.itemData.getFirstValue());
        } else {
            int val = this.itemData.getFirstValue();
            player.addMoney(val * 10);
        }
        return code;
    }

    /**
     * Acts only on a change, so calling it with the current phase keeps the running timer.
     */
    private void setPhase(byte phase) {
        if (this.phase != phase) {
            switch (phase) {
                case 1:
                    this.timer = 0;
                    break;
                case 2:
                    this.timer = 30;
                    break;
            }
            this.phase = phase;
        }
    }

    private byte applyBuff() {
        CombatActor player = GameData.getInstance().player;
        byte code = 0;
        // The first entry of the buff's first row picks the effect type, and the second row holds
        // its parameters.
        short[][] pattern = GameData.getInstance().findBuff(this.itemData.getFirstValue());
        Effect effect = EffectManager.create(pattern[0][0], pattern[1]);
        player.effects.add(effect);
        return code;
    }

    /**
     * Each call that enters a mode while still in phase 1 restarts the 60-tick countdown for a
     * repeatable actor whose mode matches directional: mode 1 when non-directional, mode 2 when
     * directional.
     */
    public void setMode(byte mode) {
        super.setMode(mode);
        switch (mode) {
            case 1:
                if ((!this.directional && this.repeatable && this.phase == 1)) { this.timer = 60; }
                break;
            case 2:
                if ((this.directional && this.repeatable && this.phase == 1)) { this.timer = 60; }
                break;
        }
    }

    /**
     * States other than 1 and 2 keep the current sequence; the sprite is mirrored when facing
     * left.
     */
    public void setStateAndFacing(byte state, byte face) {
        switch (state) {
            case 1: this.view.setIndex(viewIndex(0)); break;
            case 2: this.view.setIndex(viewIndex(1)); break;
        }
        mirrorWhenFacingLeft(face);
    }

    /**
     * tickPhase runs before the waiting check, so timers and falling go on while the player waits,
     * but collection and animation pause.
     */
    public void update() {
        if (isFinished()) { return; }
        tickPhase();
        Rect rect = GameData.getInstance().player.getTileBounds();
        if ((GameData.getInstance().player.isWaiting())) { return; }
        if (canTrigger()) {
            if (overlapsBox(rect)) { pickUp(); }
        }
        this.view.nextSubIndex();
    }

    /**
     * With timer 60 in phase 1, the 60th tick reaches 0 and switches to phase 2, which loads 30;
     * after 30 more ticks the actor finishes.
     */
    private void tickPhase() {
        if (!this.directional) {
            switch (getMode()) {
                case 1: checkSupport(); break;
                case 2: moveInAir(); break;
            }
        }
        switch (this.phase) {
            case 1:
                if (this.timer > 0) {
                    this.timer--;
                    if (this.timer <= 0) { setPhase((byte) 2); }
                }
                break;
            case 2:
                if (this.timer > 0) {
                    this.timer--;
                    if (this.timer <= 0) { setFinished(true); }
                }
                break;
        }
    }

    /**
     * Passing the current state for all three air states keeps the sprite unchanged while falling
     * and on landing.
     */
    private void moveInAir() {
        setGravity(Entity.gravity, Entity.maxFallSpeed);
        moveHalfStep();
        byte state = getState();
        updateAirState(state, state, state);
    }

    protected boolean canFinish() {
        boolean ok = false;
        if (hasGroundBelow()) { ok = true; }
        return ok;
    }

    protected void onFinish() { startFalling(); }

    public void draw(Graphics g) {
        if (isFinished()) { return; }
        int drawX = getDrawX();
        int drawY = getDrawY();
        boolean draw = true;
        // blinks while in the second phase
        if (this.phase == 2) {
            // With timer counting down from 30, odd values are skipped, so the sprite shows on
            // every other tick.
            if ((this.timer % 2) != 0) { draw = false; }
        }
        if (draw) { this.view.draw(g, drawX, drawY); }
    }

    /**
     * Packet ids 200 and 201 start moves along x and y; handlePacket reports when they are done
     * and returns false for any other id.
     */
    public void onPacket(Slot slot) {
        switch (slot.id) {
            case 200: startMoveToX(slot); break;
            case 201: startMoveToY(slot); break;
        }
    }

    public boolean handlePacket(Slot slot) {
        boolean done = false;
        switch (slot.id) {
            case 200: done = moveToXDone(slot); break;
            case 201: done = moveToYDone(slot); break;
        }
        return done;
    }
}
