package game.combat;

import app.ui.AnimationFrame;
import app.ui.Point;
import app.ui.Rect;
import app.ui.TilePiece;
import layout.Position;
import app.ui.GameConfig;
import game.GameData;
import game.GameplayController;
import game.Scene;
import game.carousel.Slot;
import game.data.EffectData;
import game.data.StageConfig;
import game.effect.EffectManager;
import game.task.TaskRegistry;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class PatrolActor extends CombatActor {
    private static final byte STATE_PATROL = 1;
    private static final byte STATE_ALERT = 2;
    private short startX;
    private short startY;
    private byte startDirection;
    private short rangeMax;
    private short rangeMin;
    private short centerPos;
    private byte patrolState;
    private AnimationPlayer listener;
    public StageConfig config;
    public short cooldown;
    private boolean listenerNotified;
    private short waitTimer;
    private short targetPos;
    private boolean facingForward = true;
    private boolean returning;
    private byte returnDirection;
    private Rect triggerArea;
    private Rect hitArea;
    private Rect sightArea;
    private TilePiece animation;
    private byte animState;

    public void setListener(AnimationPlayer listener) {
        this.listener = listener;
    }

    public void setFinished(boolean finished) {
        super.setFinished(finished);
        if (finished) {
            notifyFinishedOnce();
        }
    }

    private void notifyFinishedOnce() {
        if (!listenerNotified) {
            if (listener != null) { listener.tick(); }
            listenerNotified = true;
        }
    }

    public PatrolActor() {
        this.kind = 2;
    }

    public void loadData(DataInputStream stream) throws IOException {
        this.xOffset = stream.readShort();
        this.cooldown = stream.readShort();
        this.startX = stream.readShort();
        this.startY = stream.readShort();
        this.startDirection = stream.readByte();
    }

    public int getMapId() {
        return this.config.template.key;
    }

    public void initialize() {
        this.speedMax = this.config.template.soundId;
        this.prevY = this.config.template.soundId;
        this.moveController = new MoveController(this);
        if (this.config.lockCamera) {
            this.moveController.setWallRule(Trigger.forGuard(this));
        }
        this.moveController.setItemRule(Trigger.forArmour(this));
        setPathData(GameData.getInstance().findCombo(this.config.startX));
        this.animator = new ComboController(this);
        this.animator.buildSteps();
        this.effects = new EffectManager(this);
        short timeLimit = this.config.timeLimit;
        this.path.setMaxValue(timeLimit);
        setup();
        resetFlags();
    }

    protected void onBlocked() {
        if (!isAlive() || isFinished() || this.returning) { return; }
        setState((byte) 1);
    }

    public void setStateAndFacing(byte state, byte facing) {
        switch (state) {
            case 1: this.view.setIndex(this.config.template.effectIds[1]); break;
            case 2: this.view.setIndex(this.config.template.effectIds[2]); break;
            case 24: this.view.setIndex(this.config.template.effectIds[3]); startSecondAnimation(); break;
            case 25: this.view.setIndex(this.config.template.effectIds[12]); this.animation.setVisible(false); break;
            case 27: this.view.setIndex(this.config.template.effectIds[13]); break;
            case 28: this.view.setIndex(this.config.template.effectIds[9]); break;
            case 78: this.view.setIndex(this.config.template.effectIds[0]); break;
            case 92: this.view.setIndex(this.config.template.effectIds[14]); break;
            case 98: if (this.facingForward) { this.animator.startStep(2); } else { this.animator.startStep(3); } this.facingForward = true; break;
            case 112: this.view.setIndex(this.config.template.effectIds[8]); break;
        }
        setOtherAnim(facing);
    }

    public void update() {
        if (isFinished()) { return; }
        this.effects.update();
        advanceTick();
        resolveOverlap();
        resetFrame(false);
        tickCommandTimer(true);
        switch (getState()) {
            case 1:
                if (this.view.isLastSubIndex()) { setStateAndFacing((byte) 1, this.facing); }
                // falls through into the patrol/chase handling
            case 2:
                switch (this.patrolState) { case 1: handleWander(); break; case 2: handleChase(); break; }
                break;
            case 3: startAction((byte) 1); break;
            case 24: setFacingByValue((byte) 1, (byte) 25); break;
            case 25: playEncounter(0); break;
            case 27:
                resetFrame(true);
                if (!GameplayController.getInstance().promptBox.isBusy() && !hasCommandPending()) { setFinished(true); Scene.getInstance().runEntry(this.config.fogLevel); }
                break;
            case 78: setStateIfLast((byte) 2); break;
            case 91:
            case 98: this.animator.processInput(); setStateIfLast((byte) 1); break;
        }
        if (!isFinished()) {
            switch (getMode()) { case 1: afterMove(); break; case 2: performStep(); break; }
            if (isAlive()) {
                PlayerActor l = GameData.getInstance().player;
                if (l.isPushable()) { tryPush(l, (short) 0, (short) 12); }
                checkDetection();
                decrementWait();
                updateAnimation();
            }
        }
        if (!isFrameReset()) { this.view.nextSubIndex(); }
    }

    public void onPacket(Slot slot) {
        switch (slot.id) {
            case 410: applySlotAction(slot); break;
            case 411: runJumpAction(slot); break;
            case 412: applyTargetStep(slot); break;
        }
    }

    public boolean handlePacket(Slot slot) {
        resetFrame(false);
        boolean result = false;
        switch (slot.id) {
            case 410: result = slotDone(slot); break;
            case 411: result = checkJumpDone(slot); break;
            case 412: result = runMoveAction(slot); break;
        }
        advanceSubIndex(result);
        return result;
    }

    protected void checkDetection() {
        if (getTileBounds().y + 16 >= Actor2.map.getMaxY()) {
            startIdle();
        } else if (isGrounded()) {
            switch (getTileValue(24)) {
                case 8: moveByStep(1); break;
                case 16: startIdle(); break;
            }
        }
    }

    private void handleChase() {
        switch (getState()) {
            case 1:
            case 2:
                if (isPlayerInTrigger()) {
                    beginAnimation();
                    turnTowards(GameData.getInstance().player);
                    boolean cond1 = false, cond2 = false;
                    if (this.config.isNight && isPlayerInSight()) {
                        cond1 = true;
                        if (isWaitDone()) { startWait(); return; }
                    }
                    if (!cond1 && !cond2 && this.config.spawnRate > 0) { checkAttackRange((byte) 2); }
                    else { setState((byte) 1); }
                } else {
                    if (getTargetY() != this.centerPos) { computeRange(); }
                    this.patrolState = STATE_PATROL;
                    stopAnimation();
                }
                break;
        }
    }

    private void handleWander() {
        byte s = getState();
        byte f = getFacing();
        boolean handled = true;
        switch (s) {
            case 1:
                if (this.config.maxEnemies > 0 && getTick() >= this.view.getSubCount() * 3) { setStateAndDir((byte) 2, Actor2.oppositeFacing(f)); tryMoveX(Actor2.signedByFacing((int) this.config.maxEnemies, getFacing()), 1); }
                break;
            case 2:
                if (this.config.maxEnemies > 0) {
                    int offset = Actor2.signedByFacing((int) this.config.maxEnemies, f);
                    if (f == 4 && getTargetX() >= this.rangeMax || (f == 3 && getTargetX() <= this.rangeMin)) {
                        if (this.returning) { this.returning = false; computeRange(); }
                        else { setState((byte) 1); }
                    } else if (canPassTo(offset)) { setState((byte) 1); }
                    else if (tryMoveX(offset, 1)) { setState((byte) 1); }
                } else { setState((byte) 1); }
                break;
            default: handled = false;
        }
        if (handled) {
            Actor2 l = GameData.getInstance().player;
            boolean inTrigger = isPlayerInTrigger();
            boolean inRect = Actor2.isInRect(getMapX(), getMapY(), l.getMapX(), l.getMapY());
            if (inTrigger && inRect) {
                this.patrolState = STATE_ALERT;
                this.targetPos = this.config.mapLayer;
                this.waitTimer = this.config.exitId;
                beginAnimation();
            }
        }
    }

    public void onHit(byte type, int x, int y) {
        super.onHit(type, x, y);
        if (this.config.template.soundId < Trigger.minArmour && !this.config.lockCamera) {
            setStateAndDir((byte) 24, getFacing());
        }
    }

    private void setup() {
        this.path.reset();
        stepToTile(this.config.template.extraId);
        buildTriggerArea();
        buildSightArea();
        buildHitArea();
        setStateAndDir((byte) 1, this.startDirection);
        if (!this.config.hasTutorial) {
            setTargetByTile(this.startX, this.startY);
        } else {
            setTargetPos(this.startX, this.startY);
        }
        computeRange();
        this.patrolState = STATE_PATROL;
        setMode((byte) 1);
    }

    // patrol range centred on the current position
    private void computeRange() {
        int abs = Math.abs(this.config.bgmId);
        this.rangeMin = (short) (getTargetX() - abs);
        this.rangeMax = (short) (getTargetX() + abs);
        this.centerPos = (short) getTargetY();
    }

    // range reaching only in the current facing; falls back to the normal range when empty
    private void computeReturnRange() {
        int abs = Math.abs(this.config.waveCount);
        if (abs == 0) {
            computeRange();
            this.returning = false;
        } else {
            byte f = getFacing();
            if (f == 3) {
                this.rangeMin = (short) (getTargetX() - abs);
                this.rangeMax = (short) getTargetX();
            } else {
                this.rangeMin = (short) getTargetX();
                this.rangeMax = (short) (getTargetX() + abs);
            }
            this.centerPos = (short) getTargetY();
            this.returning = true;
            this.returnDirection = f;
        }
    }

    private void buildTriggerArea() {
        this.triggerArea = new Rect(-this.config.rewardA, -this.config.rewardC, this.config.rewardA + this.config.rewardB, this.config.rewardC + this.config.eventId);
    }

    private void buildHitArea() {
        this.hitArea = new Rect(-this.config.triggerId, -this.config.rewardC, this.config.triggerId, this.config.rewardC + this.config.eventId);
    }

    private void buildSightArea() {
        this.sightArea = new Rect(-this.config.weatherId, -this.config.rewardC, this.config.weatherId, this.config.rewardC + this.config.eventId);
    }

    private boolean isPlayerInTrigger() {
        CombatActor l = GameData.getInstance().player;
        if (l.isAlive()) {
            if (this.config.hasBoss && wasAttacked()) {
                return true;
            }
            return Actor2.intersectsRect(l, adjustedRect(this.triggerArea));
        }
        return false;
    }

    // Hurt since it was last at full health
    private boolean wasAttacked() {
        return !this.path.isAtMax();
    }

    private boolean isPlayerInSight() {
        return Actor2.intersectsRect(GameData.getInstance().player, adjustedRect(this.sightArea));
    }

    private boolean isWaitDone() {
        if (this.waitTimer == 0) {
            return true;
        }
        return false;
    }

    private void decrementWait() {
        if (this.waitTimer > 0) {
            this.waitTimer--;
        }
    }

    private void startWait() {
        this.waitTimer = this.config.exitId;
        this.animator.startStep(1);
        setState((byte) 3);
    }

    private void startAction(byte facing) {
        if (!this.animator.processInput() && this.view.isLastSubIndex()) {
            setState(facing);
            this.waitTimer = this.config.exitId;
        }
    }

    public void checkAttackRange(byte f) {
        byte mf = getFacing();
        int offset = Actor2.signedByFacing((int) this.config.spawnRate, mf);
        if (canPassTo(offset)) { setState((byte) 1); }
        else if (tryMoveX(offset, 1)) { setState((byte) 1); }
        else { setState(f); }
    }

    private void playEncounter(int x) {
        if (this.view.isLastSubIndex()) {
            GameData.getInstance().player.addExperience(this.config.startY);
            startCommand(15);
            TaskRegistry.getInstance().advance(27, 1);
            TaskRegistry.getInstance().advance(28, 1);
            TaskRegistry.getInstance().advance(29, 1);
            centerOnTile(this.config.scriptId, 0);
            setState((byte) 27);
        }
    }

    public boolean isGrounded() { boolean ret = false; if (isAlive()) { ret = true; } return ret; }

    public void startReturn() { setState((byte) 78); computeReturnRange(); }

    private void performStep() { setLimits(Actor2.dirFlag, Actor2.flipDir); moveHalfStep(); applyDirectionRules((byte) 15, (byte) 16, (byte) 1); }

    protected void afterMove() {
        if (hasSolidAbove()) { return; }
        stepForward();
        if (isMovingState(getState())) { setState((byte) 24); }
    }

    protected boolean isMovingState(byte state) {
        boolean ret = false;
        if (state == 24 || state == 25) { ret = true; }
        return ret;
    }

    private void startIdle() { setState((byte) 25); stopAnimation(); }

    public void draw(Graphics g) { super.draw(g); drawCharacter(g); }

    public void setAnimation(Image img, AnimationFrame info) {
        this.animation = new TilePiece(img, info);
        this.animation.setVisible(false);
    }

    public void clearView() { super.clearView(); this.animation = null; }

    private void beginAnimation() { setAnimState((byte) 1); this.animation.setVisible(true); }

    private void stopAnimation() { this.animation.setVisible(false); }

    private void startSecondAnimation() { setAnimState((byte) 2); this.animation.setVisible(true); }

    private void setAnimState(byte s) {
        switch (s) {
            case 1: this.animation.setIndex(1); break;
            case 2: this.animation.setIndex(0); break;
        }
        this.animState = s;
    }

    private void updateAnimation() {
        switch (this.animState) {
            case 2: if (this.animation.isLastSubIndex()) { setAnimState((byte) 1); } break;
        }
        this.animation.nextSubIndex();
    }

    private void drawCharacter(Graphics g) {
        if (isFinished()) { return; }
        if (!this.animation.isVisible()) { return; }
        drawHighlight(g, getMapX(), getTargetY() - getTileBounds().height - 9);
    }

    private void drawHighlight(Graphics g, int x, int y) {
        Position dc = Actor2.map.getPosition();
        int fillWidth = dc.toLocalX(x), fillHeight = dc.toLocalY(y) + 4;
        drawLabel(g, fillWidth, fillHeight - 9);
        this.animation.draw(g, fillWidth, fillHeight);
        // bar length scaled to at most 19 pixels
        int val = this.path.getValue() * 19 / this.path.getMaxValue();
        if (val <= 0) { return; }
        Point point = this.animation.getPoint(0);
        point.setPosition(fillWidth, fillHeight);
        int x1 = point.x;
        int x2 = x1 + val - 1;
        int y1 = point.y - 1;
        int y2 = y1 + 1;
        int y3 = y2 + 1;
        g.setColor(16770888);
        g.drawLine(x1, y1, x2, y1);
        g.setColor(16774576);
        g.drawLine(x1, y2, x2, y2);
        g.setColor(14257718);
        g.drawLine(x1, y3, x2, y3);
    }

    private void drawLabel(Graphics g, int x, int y) {
        int key = getMapId();
        int nameIdx;
        int textColor;
        if (key == EffectData.liuMangJinShenHash) { nameIdx = 0; textColor = 16772174; }
        else if (key == EffectData.rouShuJinShenHash || key == EffectData.meiGuoKongShouDaoHash) { nameIdx = 1; textColor = 16739114; }
        else if (key == EffectData.rouShuGenDangHash || key == EffectData.riBenGenDangHash) { nameIdx = 2; textColor = 12704983; }
        else if (key == EffectData.huangPiHash) { nameIdx = 4; textColor = 12704983; }
        else { nameIdx = 3; textColor = 16711770; }
        g.setColor(textColor);
        g.drawString(GameConfig.enemyNames[nameIdx], x, y, 33);
    }

    public void onMove(int moveId) { spawnEffect(moveId); }

    public boolean canMoveLeft() { boolean ok = true; if (getState() == 28) { ok = false; } return ok; }

    public boolean isIdle() {
        boolean cond = true;
        if (!super.isIdle()) { cond = false; }
        else
        if (this.config.template.soundId <= Trigger.minArmour && !this.config.lockCamera) { cond = false; }
        else
        if (getState() == 28 || getState() == 25) { cond = false; }
        else
        { this.facingForward = false; cond = true; }
        return cond;
    }
}
