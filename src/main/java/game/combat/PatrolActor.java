/*
 * Drives an enemy that walks back and forth inside a horizontal range, spots the player, closes in
 * or attacks, and dies with rewards. update picks its work by state number: states 1 and 2 run
 * handleWander while patrolState is STATE_PATROL and handleChase once it is STATE_ALERT, state 3
 * plays the attack, 24 and 25 cover hurt and dying, and 27 waits before finishing. config must be
 * assigned before initialize, which builds the controllers and then calls setup to place the
 * actor, build its detection boxes and centre its range. A status icon, name and health bar are
 * drawn above the actor, and any spawner is told once when it finishes.
 */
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
    /**
     * Values of patrolState: walking the range, or tracking the player.
     */
    private static final byte STATE_PATROL = 1;
    private static final byte STATE_ALERT = 2;
    private short startX;
    private short startY;
    private byte startDirection;
    /**
     * Pixel x bounds for walking, with rangeY holding the y at which they were computed;
     * handleChase recomputes them when the actor's y no longer matches.
     */
    private short rangeMax;
    private short rangeMin;
    private short rangeY;
    private byte patrolState;
    private AnimationPlayer spawner;
    public StageConfig config;
    public short cooldown;
    /**
     * Set on the first finish even when there is no spawner, so onUnitFinished runs at most once.
     */
    private boolean spawnerNotified;
    /**
     * Ticks until the next attack may start; update counts it down to 0 while the actor is alive.
     */
    private short waitTimer;
    private short targetPos;
    /**
     * Cleared by isIdle when it returns true; state 98 then starts animator step 3 instead of 2
     * and sets it back.
     */
    private boolean facingForward = true;
    /**
     * While true, reaching the range edge re-centres the range instead of stopping to idle.
     */
    private boolean returning;
    private byte returnDirection;
    /**
     * Boxes relative to the actor, placed through adjustedRect before each intersection test.
     */
    private Rect triggerArea;
    private Rect hitArea;
    private Rect sightArea;
    private TilePiece statusIcon;
    /**
     * State 1 shows icon index 1 steadily; state 2 plays index 0 once and then returns to 1.
     */
    private byte statusIconState;

    public void setSpawner(AnimationPlayer spawner) {
        this.spawner = spawner;
    }

    public void setFinished(boolean finished) {
        super.setFinished(finished);
        if (finished) {
            notifyFinishedOnce();
        }
    }

    private void notifyFinishedOnce() {
        if (!spawnerNotified) {
            if (spawner != null) { spawner.onUnitFinished(); }
            spawnerNotified = true;
        }
    }

    public PatrolActor() {
        this.kind = 2;
    }

    /**
     * Stream order: short id, short cooldown, short x, short y, then a byte direction.
     */
    public void loadData(DataInputStream stream) throws IOException {
        this.objectId = stream.readShort();
        this.cooldown = stream.readShort();
        this.startX = stream.readShort();
        this.startY = stream.readShort();
        this.startDirection = stream.readByte();
    }

    public int getTemplateKey() {
        return this.config.template.key;
    }

    /**
     * The health maximum is set before setup, which calls health.reset(). The wall rule is added
     * only for lockCamera configs, while the item rule is always added.
     */
    public void initialize() {
        this.speedMax = this.config.template.soundId;
        this.prevY = this.config.template.soundId;
        this.moveController = new MoveController(this);
        if (this.config.lockCamera) {
            this.moveController.setWallRule(Trigger.forGuard(this));
        }
        this.moveController.setItemRule(Trigger.forArmour(this));
        setComboData(GameData.getInstance().findCombo(this.config.comboId));
        this.animator = new ItemController(this);
        this.animator.buildSteps();
        this.effects = new EffectManager(this);
        short timeLimit = this.config.hp;
        this.health.setMaxValue(timeLimit);
        setup();
        resetFlags();
    }

    /**
     * Dead, finished or returning actors ignore blocking; any other blocked actor drops to idle.
     */
    protected void onBlocked() {
        if (!isAlive() || isFinished() || this.returning) { return; }
        setState((byte) 1);
    }

    /**
     * Each state maps to a fixed slot of the template's sequence table. Entering 24 also flashes
     * the status icon and 25 hides it, and the sprite is mirrored when facing right.
     */
    public void setStateAndFacing(byte state, byte facing) {
        switch (state) {
            case 1: this.view.setIndex(this.config.template.sequences[1]); break;
            case 2: this.view.setIndex(this.config.template.sequences[2]); break;
            case 24: this.view.setIndex(this.config.template.sequences[3]); flashStatusIcon(); break;
            case 25: this.view.setIndex(this.config.template.sequences[12]); this.statusIcon.setVisible(false); break;
            case 27: this.view.setIndex(this.config.template.sequences[13]); break;
            case 28: this.view.setIndex(this.config.template.sequences[9]); break;
            case 78: this.view.setIndex(this.config.template.sequences[0]); break;
            case 92: this.view.setIndex(this.config.template.sequences[14]); break;
            case 98: if (this.facingForward) { this.animator.startStep(2); } else { this.animator.startStep(3); } this.facingForward = true; break;
            case 112: this.view.setIndex(this.config.template.sequences[8]); break;
        }
        mirrorWhenFacingRight(facing);
    }

    /**
     * Effects, tick, slide and blink run before the state switch, and resetFrame(false) clears any
     * freeze so that only states asking for it, such as 27, hold the animation.
     */
    public void update() {
        if (isFinished()) { return; }
        this.effects.update();
        advanceTick();
        updateSlide();
        resetFrame(false);
        tickBlink(true);
        switch (getState()) {
            case 1:
                if (this.view.isLastSubIndex()) { setStateAndFacing((byte) 1, this.facing); }
                // falls through into the patrol/chase handling
            case 2:
                switch (this.patrolState) { case 1: handleWander(); break; case 2: handleChase(); break; }
                break;
            // State 3 lasts until the animator finishes and the sequence reaches its last
            // sub-frame, then returns to idle and reloads the attack delay.
            case 3: startAction((byte) 1); break;
            case 24: setStateByHealth((byte) 1, (byte) 25); break;
            case 25: finishDying(0); break;
            case 27:
                resetFrame(true);
                // Removal waits for both the prompt box and the blink started in finishDying, then
                // runs the death entry.
                if (!GameplayController.getInstance().promptBox.isBusy() && !isBlinking()) { setFinished(true); Scene.getInstance().runEntry(this.config.deathEntry); }
                break;
            case 78: setStateIfLast((byte) 2); break;
            case 91:
            case 98: this.animator.processInput(); setStateIfLast((byte) 1); break;
        }
        if (!isFinished()) {
            switch (getMode()) { case 1: checkSupport(); break; case 2: moveInAir(); break; }
            if (isAlive()) {
                MatchScreen player = GameData.getInstance().player;
                // Only a living actor pushes the player, checks hazards, counts down the attack
                // wait and animates its icon.
                if (player.isPushable()) { tryPush(player, (short) 0, (short) 12); }
                checkFloor();
                decrementWait();
                updateStatusIcon();
            }
        }
        if (!isFrameReset()) { this.view.nextSubIndex(); }
    }

    public void onPacket(Slot slot) {
        switch (slot.id) {
            case 410: applySlotAction(slot); break;
            case 411: startMoveToX(slot); break;
            case 412: startMoveToY(slot); break;
        }
    }

    /**
     * The frame freeze is cleared first, and the completion result also goes to advanceSubIndex;
     * any id other than 410 to 412 yields false.
     */
    public boolean handlePacket(Slot slot) {
        resetFrame(false);
        boolean result = false;
        switch (slot.id) {
            case 410: result = slotDone(slot); break;
            case 411: result = moveToXDone(slot); break;
            case 412: result = moveToYDone(slot); break;
        }
        advanceSubIndex(result);
        return result;
    }

    /**
     * Reaching within 16 pixels of the map's bottom kills the actor. Since isGrounded is true for
     * any living actor, the tile value at offset 24 is always checked: 8 deals one point of damage
     * and 16 kills.
     */
    protected void checkFloor() {
        if (getTileBounds().y + 16 >= Entity.map.getMaxY()) {
            startDying();
        } else if (isGrounded()) {
            switch (getTileValue(24)) {
                case 8: takeDamage(1); break;
                case 16: startDying(); break;
            }
        }
    }

    /**
     * Inside the trigger area the actor faces the player. With attacks on and the player in sight,
     * it starts an attack once waitTimer is 0 and otherwise stands in state 1; out of sight it
     * steps toward the player at chaseSpeed, or stands when chaseSpeed is 0. Losing the player
     * returns it to patrol, re-centring the range first if its y has changed.
     */
    private void handleChase() {
        switch (getState()) {
            case 1:
            case 2:
                if (isPlayerInTrigger()) {
                    showStatusIcon();
                    turnTowards(GameData.getInstance().player);
                    boolean inSight = false, cond2 = false;
                    if (this.config.attacks && isPlayerInSight()) {
                        inSight = true;
                        if (isWaitDone()) { startWait(); return; }
                    }
                    if (!inSight && !cond2 && this.config.chaseSpeed > 0) { checkAttackRange((byte) 2); }
                    else { setState((byte) 1); }
                } else {
                    if (getY() != this.rangeY) { computeRange(); }
                    this.patrolState = STATE_PATROL;
                    hideStatusIcon();
                }
                break;
        }
    }

    /**
     * Idle (state 1) lasts getSubCount() * 3 ticks, so 12 ticks for a 4-frame sequence, then the
     * actor turns round and takes a step. Walking (state 2) stops at the range edge ahead of it
     * (facing 4 at rangeMax, facing 3 at rangeMin) or when either move check returns true, and the
     * idle that follows turns it round.
     */
    private void handleWander() {
        byte s = getState();
        byte f = getFacing();
        boolean handled = true;
        switch (s) {
            case 1:
                if (this.config.walkSpeed > 0 && getTick() >= this.view.getSubCount() * 3) { setStateAndDir((byte) 2, Entity.oppositeFacing(f)); tryMoveX(Entity.signedByFacing(this.config.walkSpeed, getFacing()), 1); }
                break;
            case 2:
                if (this.config.walkSpeed > 0) {
                    int offset = Entity.signedByFacing(this.config.walkSpeed, f);
                    if (f == 4 && getX() >= this.rangeMax || (f == 3 && getX() <= this.rangeMin)) {
                        if (this.returning) { this.returning = false; computeRange(); }
                        else { setState((byte) 1); }
                    } else if (canPassTo(offset)) { setState((byte) 1); }
                    else if (tryMoveX(offset, 1)) { setState((byte) 1); }
                } else { setState((byte) 1); }
                break;
            default: handled = false;
        }
        // Only states 1 and 2 look for the player. Spotting needs both the trigger area and a
        // clear line, and it loads waitTimer so the first attack comes after attackDelay ticks.
        if (handled) {
            Entity player = GameData.getInstance().player;
            boolean inTrigger = isPlayerInTrigger();
            boolean clearPath = Entity.isClearBetween(getMapX(), getMapY(), player.getMapX(), player.getMapY());
            if (inTrigger && clearPath) {
                this.patrolState = STATE_ALERT;
                this.targetPos = this.config.mapLayer;
                this.waitTimer = this.config.attackDelay;
                showStatusIcon();
            }
        }
    }

    /**
     * Only actors whose template soundId is below Trigger.minArmour and whose config lacks
     * lockCamera flinch into state 24.
     */
    public void onHit(byte type, int x, int y) {
        super.onHit(type, x, y);
        if (this.config.template.soundId < Trigger.minArmour && !this.config.lockCamera) {
            setStateAndDir((byte) 24, getFacing());
        }
    }

    /**
     * Position is set before computeRange, so the range is centred on the spawn point; startX and
     * startY count in tiles unless placedInPixels is set.
     */
    private void setup() {
        this.health.reset();
        stepToTile(this.config.template.bodyFrame);
        buildTriggerArea();
        buildSightArea();
        buildHitArea();
        setStateAndDir((byte) 1, this.startDirection);
        if (!this.config.placedInPixels) {
            setPosByTile(this.startX, this.startY);
        } else {
            setPos(this.startX, this.startY);
        }
        computeRange();
        this.patrolState = STATE_PATROL;
        setMode((byte) 1);
    }

    // patrol range centred on the current position
    private void computeRange() {
        // With patrolRange -40 at x 100 the range is 60 to 140, since the sign is dropped.
        int abs = Math.abs(this.config.patrolRange);
        this.rangeMin = (short) (getX() - abs);
        this.rangeMax = (short) (getX() + abs);
        this.rangeY = (short) getY();
    }

    // range reaching only in the current facing; falls back to the normal range when empty
    private void computeReturnRange() {
        // With returnRange 30, facing 3 at x 200 gives 170 to 200, and any other facing gives 200
        // to 230.
        int abs = Math.abs(this.config.returnRange);
        if (abs == 0) {
            computeRange();
            this.returning = false;
        } else {
            byte f = getFacing();
            if (f == 3) {
                this.rangeMin = (short) (getX() - abs);
                this.rangeMax = (short) getX();
            } else {
                this.rangeMin = (short) getX();
                this.rangeMax = (short) (getX() + abs);
            }
            this.rangeY = (short) getY();
            this.returning = true;
            this.returnDirection = f;
        }
    }

    /**
     * The box runs from triggerLeft before the actor's origin to triggerRight past it, and from
     * areaAbove above to areaBelow below.
     */
    private void buildTriggerArea() {
        this.triggerArea = new Rect(-this.config.triggerLeft, -this.config.areaAbove, this.config.triggerLeft + this.config.triggerRight, this.config.areaAbove + this.config.areaBelow);
    }

    private void buildHitArea() {
        this.hitArea = new Rect(-this.config.hitReach, -this.config.areaAbove, this.config.hitReach, this.config.areaAbove + this.config.areaBelow);
    }

    private void buildSightArea() {
        this.sightArea = new Rect(-this.config.sightReach, -this.config.areaAbove, this.config.sightReach, this.config.areaAbove + this.config.areaBelow);
    }

    /**
     * A dead player is never detected. With chasesWhenHurt, any lost health counts as detection
     * wherever the player is.
     */
    private boolean isPlayerInTrigger() {
        CombatActor player = GameData.getInstance().player;
        if (player.isAlive()) {
            if (this.config.chasesWhenHurt && wasAttacked()) {
                return true;
            }
            return Entity.intersectsRect(player, adjustedRect(this.triggerArea));
        }
        return false;
    }

    // Hurt since it was last at full health
    private boolean wasAttacked() {
        return !this.health.isAtMax();
    }

    private boolean isPlayerInSight() {
        return Entity.intersectsRect(GameData.getInstance().player, adjustedRect(this.sightArea));
    }

    /**
     * Only an exact 0 counts, and decrementWait never takes the timer below it.
     */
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

    /**
     * startAction reloads the delay again when the attack ends, so the gap counts from the end of
     * one attack; with attackDelay 20, the next attack can start 20 ticks later.
     */
    private void startWait() {
        this.waitTimer = this.config.attackDelay;
        this.animator.startStep(1);
        setState((byte) 3);
    }

    private void startAction(byte nextState) {
        if (!this.animator.processInput() && this.view.isLastSubIndex()) {
            setState(nextState);
            this.waitTimer = this.config.attackDelay;
        }
    }

    /**
     * Steps chaseSpeed pixels in the facing direction. If either move check returns true the actor
     * stands in state 1, otherwise it takes moveState.
     */
    public void checkAttackRange(byte moveState) {
        byte mf = getFacing();
        int offset = Entity.signedByFacing(this.config.chaseSpeed, mf);
        if (canPassTo(offset)) { setState((byte) 1); }
        else if (tryMoveX(offset, 1)) { setState((byte) 1); }
        else { setState(moveState); }
    }

    private void finishDying(int x) {
        // Rewards are given once the dying sequence reaches its last sub-frame: experience, a
        // 15-tick blink, tasks 27 to 29 advanced by one, and a drop from dropGroup, before moving
        // to state 27.
        if (this.view.isLastSubIndex()) {
            GameData.getInstance().player.addExperience(this.config.experience);
            startBlink(15);
            TaskRegistry.getInstance().advance(27, 1);
            TaskRegistry.getInstance().advance(28, 1);
            TaskRegistry.getInstance().advance(29, 1);
            dropItem(this.config.dropGroup, 0);
            setState((byte) 27);
        }
    }

    public boolean isGrounded() { boolean ret = false; if (isAlive()) { ret = true; } return ret; }

    /**
     * State 78 turns into walking at its last sub-frame, with the range reaching only ahead of the
     * current facing.
     */
    public void startReturn() { setState((byte) 78); computeReturnRange(); }

    private void moveInAir() { setGravity(Entity.gravity, Entity.maxFallSpeed); moveHalfStep(); updateAirState((byte) 15, (byte) 16, (byte) 1); }

    /**
     * A hurt or dying actor that loses its footing is put into state 24.
     */
    protected void checkSupport() {
        if (hasGroundBelow()) { return; }
        startFalling();
        if (isHurtState(getState())) { setState((byte) 24); }
    }

    protected boolean isHurtState(byte state) {
        boolean ret = false;
        if (state == 24 || state == 25) { ret = true; }
        return ret;
    }

    private void startDying() { setState((byte) 25); hideStatusIcon(); }

    public void draw(Graphics g) { super.draw(g); drawStatus(g); }

    public void setStatusIcon(Image img, AnimationFrame info) {
        this.statusIcon = new TilePiece(img, info);
        this.statusIcon.setVisible(false);
    }

    public void clearView() { super.clearView(); this.statusIcon = null; }

    private void showStatusIcon() { setStatusIconState((byte) 1); this.statusIcon.setVisible(true); }

    private void hideStatusIcon() { this.statusIcon.setVisible(false); }

    private void flashStatusIcon() { setStatusIconState((byte) 2); this.statusIcon.setVisible(true); }

    private void setStatusIconState(byte s) {
        switch (s) {
            case 1: this.statusIcon.setIndex(1); break;
            case 2: this.statusIcon.setIndex(0); break;
        }
        this.statusIconState = s;
    }

    private void updateStatusIcon() {
        switch (this.statusIconState) {
            case 2: if (this.statusIcon.isLastSubIndex()) { setStatusIconState((byte) 1); } break;
        }
        this.statusIcon.nextSubIndex();
    }

    private void drawStatus(Graphics g) {
        if (isFinished()) { return; }
        if (!this.statusIcon.isVisible()) { return; }
        // The status block sits 9 pixels above the top of the tile bounds.
        drawStatusAt(g, getMapX(), getY() - getTileBounds().height - 9);
    }

    private void drawStatusAt(Graphics g, int x, int y) {
        Position camera = Entity.map.getPosition();
        // Map coordinates become screen coordinates through the camera, with the icon 4 pixels
        // lower and the name 9 pixels above the icon.
        int screenX = camera.toLocalX(x), screenY = camera.toLocalY(y) + 4;
        drawName(g, screenX, screenY - 9);
        this.statusIcon.draw(g, screenX, screenY);
        // bar length scaled to at most 19 pixels
        int barLength = this.health.getValue() * 19 / this.health.getMaxValue();
        // With 30 of 60 health the bar is 570 / 60 = 9 pixels after integer division; a length of
        // zero or less draws nothing.
        if (barLength <= 0) { return; }
        // The icon's first point anchors the bar, which is drawn as three one-pixel rows starting
        // one row above that point.
        Point point = this.statusIcon.getPoint(0);
        point.setPosition(screenX, screenY);
        int x1 = point.x;
        int x2 = x1 + barLength - 1;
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

    private void drawName(Graphics g, int x, int y) {
        // The template key picks the name index and text colour; any unlisted key uses index 3.
        int key = getTemplateKey();
        int nameIdx;
        int textColor;
        if (key == EffectData.liuMangJinShenHash) { nameIdx = 0; textColor = 16772174; }
        else if (key == EffectData.rouShuJinShenHash || key == EffectData.meiGuoKongShouDaoHash) { nameIdx = 1; textColor = 16739114; }
        else if (key == EffectData.rouShuGenDangHash || key == EffectData.riBenGenDangHash) { nameIdx = 2; textColor = 12704983; }
        else if (key == EffectData.huangPiHash) { nameIdx = 4; textColor = 12704983; }
        else { nameIdx = 3; textColor = 16711770; }
        g.setColor(textColor);
        g.drawString(GameConfig.enemyNames[nameIdx], x, y, Graphics.BOTTOM | Graphics.HCENTER);
    }

    public void onMove(int amount) { showHitNumber(amount); }

    public boolean canMoveLeft() { boolean ok = true; if (getState() == 28) { ok = false; } return ok; }

    /**
     * Returns true only when the base class reports idle, the template soundId is above
     * Trigger.minArmour or lockCamera is set, and the state is neither 28 nor 25. A true result
     * also clears facingForward.
     */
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
