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

public class EventActor extends Actor2 {
    private short spawnX;
    private short spawnY;
    private byte direction;
    private short amount;
    private short effectId;
    private boolean repeatable;
    private boolean directional;
    private byte phase;
    private byte timer;
    public ScriptHeader itemData;
    public boolean isStarted;

    public EventActor() { this.kind = 7; }

    public void readData(DataInputStream stream) throws IOException {
        this.xOffset = stream.readShort();
        int itemId = stream.readInt();
        this.itemData = ItemData.getInstance().findScript(itemId);
        this.spawnX = stream.readShort();
        this.spawnY = stream.readShort();
        this.direction = (byte) stream.readShort();
        this.amount = stream.readShort();
        this.effectId = stream.readShort();
    }

    public void init() {
        byte dir = this.direction;
        setStateAndDir((byte) 2, dir);
        int y = this.itemData.startY;
        stepToTile(y);
        setTargetByTile(this.spawnX, this.spawnY);
        this.repeatable = false;
        this.directional = isEnabled();
        setPhase((byte) 1);
        setMode(this.directional ? (byte) 2 : (byte) 1);
        this.isStarted = true;
    }

    // every scene type is enabled
    private boolean isEnabled() {
        switch (this.itemData.sceneType) {
            default:
                return true;
        }
    }

    public EventActor(int key) { this.kind = 7; this.itemData = ItemData.getInstance().findScript(key); }

    public void start(int x, int y, byte dir, boolean directional, boolean repeat) {
        setStateAndDir((byte) 2, dir);
        int baseY = this.itemData.startY;
        stepToTile(baseY);
        setTargetPos(x, y);
        this.repeatable = repeat;
        this.directional = directional;
        setPhase((byte) 1);
        setMode((byte) 1);
        this.isStarted = false;
    }

    public void setEffectId(int v) { this.effectId = (short) v; }

    public void setAmount(int v) { this.amount = (short) v; }

    protected int adjustX(int index) { return index + this.itemData.startX; }

    public boolean canTrigger() {
        if (isFinished()) { return false; }
        byte mode = getMode();
        boolean valid = true;
        if ((this.directional || (mode == 1))) {
            if ((this.itemData.sceneType == 2 && GameplayController.getInstance().getSubState() == 2)) { valid = false; }
        } else {
            valid = false;
        }
        return valid;
    }

    public void applyEffect() {
        Actor2 l = GameData.getInstance().player;
        int y = 0;
        int x = l.getMapX();
        y = l.getMapY();
        byte code = 0;
        switch (this.itemData.sceneType) {
            case 1: code = applyUseItem(); break;
            case 2: code = applyActionCase(); break;
            case 3:
                code = applyCounter();
                x = l.getMapX();
                y = l.getTargetY();
                break;
            case 4: code = applyStatus(); break;
            case 5: code = applyGold(); break;
            case 7: code = applyEvent(); break;
            case 9: code = spawnMapObject(); break;
            case 10: code = applyStats(); break;
            case 11: code = applyItemGrant(); break;
            case 12: code = restoreState(); break;
            case 13: code = applyFlags(); break;
            default: return;
        }
        byte facing = l.getFacing();
        if (code != 0) { EffectPool.getInstance().addEffect(code, facing, x, y); }
        GameplayController.getInstance().showPrompt(this.amount, (byte) 2);
        Scene.getInstance().runEntry(this.effectId);
        setFinished(true);
    }

    public void startPlayback() { BattleShop.getInstance().addUnitFromShop(this, 1); setFinished(true); }

    public void playEffectSound(int x) {
        BattleShop.getInstance().nodeA.addUnit(this, x);
        setFinished(true);
    }

    private byte applyUseItem() {
        GameData.getInstance().player.addMoney(this.itemData.getFirstId());
        return codeFor(this.itemData.scriptId);
    }

    public static byte codeFor(int scriptId) {
        byte code = 0;
        if (scriptId == ScriptHeader.dollarHash) { code = 34; }
        return code;
    }

    private byte restoreState() {
        byte code = 0;
        GameplayController.getInstance().enterStage(GameplayController.getInstance().worldId, GameplayController.getInstance().levelId);
        return code;
    }

    private byte applyActionCase() {
        byte code = 0;
        if (this.itemData.scriptId == ScriptHeader.stageHash) {
            Scene.getInstance().spawnCrate();
        } else if (this.itemData.scriptId == ScriptHeader.helpHash) {
            GameplayController.getInstance().changeState((byte) 21);
        } else if (this.itemData.scriptId == ScriptHeader.mapHash) {
            GameplayController.getInstance().openMap();
        }
        return code;
    }

    private byte applyCounter() {
        PlayerActor l = GameData.getInstance().player;
        byte code = 0;
        if (!l.path.isAtMax()) {
            l.path.increase(this.itemData.getFirstId());
        } else {
            int val = this.itemData.getFirstId();
            l.addMoney(val * 10);
            code = 0;
        }
        return code;
    }

    private byte applyStatus() {
        PlayerActor l = GameData.getInstance().player;
        byte code = 0;
        l.addItem(this.itemData.scriptId);
        l.setSelectedItem(this.itemData.scriptId);
        return code;
    }

    private byte applyStats() {
        PlayerActor l = GameData.getInstance().player;
        byte code = 0;
        if (this.itemData.scriptId == ScriptHeader.fanShenMiJiHash) {
            l.finishLine += this.itemData.getFirstId();
        } else if (this.itemData.scriptId == ScriptHeader.qiangShenMiJiHash) {
            l.path.setMaxValue(l.path.getMaxValue() + 2);
            l.path.adjust(this.itemData.getFirstId(), true);
        } else if (this.itemData.scriptId == ScriptHeader.zhanShuMiJiHash) {
            l.speedBase += this.itemData.getFirstId();
            l.prevX = l.speedBase;
            l.effects.applyAll();
        } else if (this.itemData.scriptId == ScriptHeader.jingyanQiuHash) {
            l.addExperience(this.itemData.getTailId());
        } else if (this.itemData.scriptId == ScriptHeader.tiShengHash) {
            l.speedBase += 2;
            l.prevX = l.speedBase;
            l.effects.applyAll();
            TaskRegistry.getInstance().advance(63, 1);
        } else if (this.itemData.scriptId == ScriptHeader.xingFenGeZengJiaHash) {
            l.excitement.reset();
        }
        return code;
    }

    private byte applyFlags() {
        byte code = 0;
        TaskRegistry v = TaskRegistry.getInstance();
        if (this.itemData.scriptId == ScriptHeader.stage14Hash) {
            v.advance(1, 1);
        } else if (this.itemData.scriptId == ScriptHeader.stage21Hash) {
            v.advance(2, 1);
        } else if (this.itemData.scriptId == ScriptHeader.stage22Hash) {
            v.advance(3, 1);
        } else if (this.itemData.scriptId == ScriptHeader.stage23Hash) {
            v.advance(4, 1);
        } else if (this.itemData.scriptId == ScriptHeader.stage24Hash) {
            v.advance(5, 1);
        } else if (this.itemData.scriptId == ScriptHeader.stage31Hash) {
            v.advance(6, 1);
        } else if (this.itemData.scriptId == ScriptHeader.stage32Hash) {
            v.advance(7, 1);
        } else if (this.itemData.scriptId == ScriptHeader.stage33Hash) {
            v.advance(8, 1);
        } else if (this.itemData.scriptId == ScriptHeader.stage34Hash) {
            v.advance(9, 1);
        } else if (this.itemData.scriptId == ScriptHeader.cun2Hash) {
            v.advance(10, 1);
        } else if (this.itemData.scriptId == ScriptHeader.cun3Hash) {
            v.advance(11, 1);
        } else if (this.itemData.scriptId == ScriptHeader.geDangHash) {
            v.advance(14, 1);
        }
        GameData.getInstance().player.pay(this.itemData.getSecondId());
        GameData.getInstance().player.experience.setMaxValue(this.itemData.getThirdId());
        return code;
    }

    private byte applyItemGrant() {
        byte code = 0;
        GameData.getInstance().player.effects.removeType((byte) this.itemData.getFirstId());
        return code;
    }

    private byte applyEvent() {
        byte code = 0;
        TaskRegistry.getInstance().advance(1001, 4);
        return code;
    }

    private byte applyGold() {
        PlayerActor l = GameData.getInstance().player;
        byte code = 0;
        if (!l.excitement.isAtMax()) {
            l.excitement.increase(this.itemData.getFirstId());
        } else {
            int val = this.itemData.getFirstId();
            l.addMoney(val * 10);
        }
        return code;
    }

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

    private byte spawnMapObject() {
        CombatActor l = GameData.getInstance().player;
        byte code = 0;
        short[][] pattern = GameData.getInstance().findBuff(this.itemData.getFirstId());
        Effect effect = EffectManager.create(pattern[0][0], pattern[1]);
        l.effects.add(effect);
        return code;
    }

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

    public void setStateAndFacing(byte state, byte face) {
        switch (state) {
            case 1: this.view.setIndex(adjustX(0)); break;
            case 2: this.view.setIndex(adjustX(1)); break;
        }
        setPlayerAnim(face);
    }

    public void update() {
        if (isFinished()) { return; }
        tickPhase();
        Rect rect = GameData.getInstance().player.getTileBounds();
        if ((GameData.getInstance().player.isWaiting())) { return; }
        if (canTrigger()) {
            if (overlapsBox(rect)) { startPlayback(); }
        }
        this.view.nextSubIndex();
    }

    private void tickPhase() {
        if (!this.directional) {
            switch (getMode()) {
                case 1: afterMove(); break;
                case 2: performAction(); break;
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

    private void performAction() {
        setLimits(Actor2.dirFlag, Actor2.flipDir);
        moveHalfStep();
        byte state = getState();
        applyDirectionRules(state, state, state);
    }

    protected boolean canFinish() {
        boolean ok = false;
        if (hasSolidAbove()) { ok = true; }
        return ok;
    }

    protected void onFinish() { stepForward(); }

    public void draw(Graphics g) {
        if (isFinished()) { return; }
        int fillWidth = getDrawX();
        int fillHeight = getDrawY();
        boolean draw = true;
        // blinks while in the second phase
        if (this.phase == 2) {
            if ((this.timer % 2) != 0) { draw = false; }
        }
        if (draw) { this.view.draw(g, fillWidth, fillHeight); }
    }

    public void onPacket(Slot m) {
        switch (m.id) {
            case 200: runJumpAction(m); break;
            case 201: applyTargetStep(m); break;
        }
    }

    public boolean handlePacket(Slot m) {
        boolean r = false;
        switch (m.id) {
            case 200: r = checkJumpDone(m); break;
            case 201: r = runMoveAction(m); break;
        }
        return r;
    }
}
