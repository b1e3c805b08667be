/*
 * Base for every object placed on the map. Each one keeps its own position, speed, acceleration,
 * state, facing and mode, a TilePiece view for drawing and a Viewport body for collision. Movement
 * goes through tryMoveX and tryMoveY. These collect how far the tile map and each object list in
 * Scene let the body travel, then apply the shortest of those distances. Subclasses supply update
 * and the setStateAndFacing hook, and scripted behaviour runs as Slot sequences through
 * advanceSlots. Static helpers update and draw whole Vectors and resolve attack boxes against the
 * player, units, crates, walls and guardians. The static map, tileGap and slideFriction are shared
 * by all entities and must be set before any movement, tile conversion or push.
 */
package game.combat;

import app.ui.PieceRenderer;
import app.ui.Rect;
import app.ui.AnimationFrame;
import app.ui.TilePiece;
import app.ui.MathUtil;
import app.ui.Utils;
import layout.CellGrid;
import layout.Position;

import game.Scene;
import game.GameData;
import game.EffectPool;
import game.ItemData;
import game.GameplayController;
import game.carousel.Viewport;
import game.carousel.Slot;
import game.carousel.SlotList;
import game.event.Actor;
import game.event.Walker;
import game.event.AnimatedProp;
import game.event.Guardian;
import game.event.TimedSpawner;
import game.event.EntryData;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Subclasses must implement update and setStateAndFacing. Other hooks such as canFinish, onFinish,
 * isWaiting, isCollidable, getStepLimit, onPacket and handlePacket have neutral defaults.
 */
public abstract class Entity {

    // ── 複製資料 ─────────────────────────────────────────────────────────
    public void copyFrom(Entity other) {
        // Only the view, kind, ids and mode pair are copied. Position, speed, state, facing and
        // body keep whatever this entity already had, so the caller must set those itself.
        view       = new TilePiece(other.view);
        kind       = other.kind;
        objectId   = other.objectId;
        imageId    = other.imageId;
        mode       = other.mode;
        prevMode   = other.prevMode;
    }

    // ── 更新 ─────────────────────────────────────────────────────────────
    public abstract void update();
    /**
     * changeState calls this before storing the new pair, so inside it getState() and getFacing()
     * still return the old values.
     */
    public abstract void setStateAndFacing(byte newState, byte newFacing);

    // ── 顯示 View ───────────────────────────────────────────────────────
    public void setView(Image img, AnimationFrame seq) {
        // The new piece is not given this entity's position here. applyX and applyY push the
        // position into the view only when the position next changes.
        view = new TilePiece(img, seq);
    }

    public void setView(PieceRenderer atlas, AnimationFrame seq) {
        view = new TilePiece(atlas, seq);
    }

    public void clearView() {
        // draw skips a null view, but setStateIfLast, the mirror methods, stepToTile, moveToTile,
        // snapToTile and slotDone read the view without a check, so none of them may run while it
        // is cleared.
        view = null;
    }

    public void setViewVisible(boolean visible) {
        if (view != null) view.setVisible(visible);
    }

    // ── 資料欄位 ─────────────────────────────────────────────────────────
    public short getObjectId() { return objectId; }
    public byte  getKind()    { return kind; }

    /**
     * The id is narrowed to short, so values outside -32768..32767 wrap.
     */
    public void setObjectId(int id) { objectId = (short) id; }
    public short getImageId() { return imageId; }

    // ── 座標 ────────────────────────────────────────────────────────────
    public int getMapX() { return body.getCenterX(); }
    /**
     * Both map coordinates come from the body's centre, not from posX/posY, which mark the anchor
     * used for drawing.
     */
    public int getMapY() { return body.getCenterY(); }

    // ── 狀態與朝向 ──────────────────────────────────────────────────────
    public void setFacing(byte dir) { setStateAndDir(state, dir); }
    /**
     * setFacing and setState each keep the other half of the pair and go through setStateAndDir,
     * so repeating the current pair is ignored.
     */
    public void setState(byte newState)  { setStateAndDir(newState, facing); }

    public void setStateAndDir(byte newState, byte newFacing) {
        // Skipping an unchanged pair keeps the running animation and tick going. Call changeState
        // directly to force a restart.
        if (state == newState && facing == newFacing) return;
        changeState(newState, newFacing);
    }

    /**
     * Always restarts: it runs the subclass hook, zeroes the tick, saves the old pair into the
     * prev fields, then stores the new pair.
     */
    public void changeState(byte newState, byte newFacing) {
        setStateAndFacing(newState, newFacing);
        resetFrame(true);
        prevFacing = facing;
        prevState  = state;
        facing     = newFacing;
        state      = newState;
    }

    // ── 幀/Tick ─────────────────────────────────────────────────────────
    protected void resetFrame(boolean v) {
        // While frameReset is true, advanceSubIndex does not step the view, so the first frame of
        // a new state is shown once. Only resetFrame(false) clears it.
        frameReset = v;
        if (frameReset) tick = 0;
    }

    protected void advanceTick() {
        tick++;
        // The tick returns to 0 just before int overflow, so it never becomes negative.
        if (tick >= Integer.MAX_VALUE - 10) tick = 0;
    }

    protected boolean isFrameReset() { return frameReset; }
    protected int getTick() { return tick; }

    // ── 速度與加速度 ────────────────────────────────────────────────────────
    public void setSpeed(int x, int y) { setSpeedX(x); setSpeedY(y); }
    /**
     * Each setter keeps the previous value. updateAirState reads prevSpeedY to tell whether the
     * last step was moving toward smaller Y.
     */
    public void setSpeedX(int x) { prevSpeedX = speedX; speedX = x; }
    public void setSpeedY(int y) { prevSpeedY = speedY; speedY = y; }

    public final int getSpeedX()     { return speedX; }
    public final int getSpeedY()     { return speedY; }
    public int getPrevSpeedY() { return prevSpeedY; }

    public void setAccelX(int v) { accelX = v; }
    public void setAccelY(int v) { accelY = v; }

    public final int getAccelX() { return accelX; }
    public final int getAccelY() { return accelY; }

    // ── 模式 ────────────────────────────────────────────────────────────
    public void setMode(byte m) {
        // Mode 1 stops all motion, including gravity acceleration. Mode 2 clears only the X
        // acceleration, so accelY keeps pulling. Any other mode changes nothing but the
        // bookkeeping below.
        switch (m) {
            case 1:
                setSpeed(0, 0);
                accelX = 0; accelY = 0;
                break;
            case 2:
                accelX = 0;
                break;
            default:
                break;
        }
        // prevMode is overwritten even when m equals the current mode.
        prevMode = mode;
        mode = m;
    }

    public byte getMode() { return mode; }

    public boolean isBlocked() { return false; }

    // ── 跳躍與滑動 ────────────────────────────────────────────────────────
    public void jump(int sideSpeed, int riseSpeed) {
        // The side speed takes its sign from the current facing, and riseSpeed is negated so a
        // positive value moves toward smaller Y. For example, facing 3 with jump(4, 10) gives
        // speed (-4, -10) in mode 2.
        int v = signedByFacing(sideSpeed, getFacing());
        int vy = -riseSpeed;
        setModeAndSpeed(v, vy);
    }

    /**
     * Friction is given the sign opposite to the speed so that updateSlide slows the entity toward
     * zero. Facing 4 with speed 6 and friction 2 gives speed 6 and accel -2. A non-positive speed
     * does nothing.
     */
    protected void slideForward(int speed, int friction) {
        if (speed <= 0) return;
        int v = signedByFacing(speed, getFacing());
        int accel = (v > 0) ? -friction : friction;
        setSpeedAndAccel(v, accel);
    }

    /**
     * Same as slideForward, but the direction is passed in rather than taken from the current
     * facing.
     */
    public void slide(byte dir, int speed, int friction) {
        if (speed <= 0) return;
        int v = signedByFacing(speed, dir);
        int accel = (v > 0) ? -friction : friction;
        setSpeedAndAccel(v, accel);
    }

    /**
     * The entity is nudged one pixel toward larger Y, then put into mode 2 with zero speed. accelY
     * is left as it is, so gravity starts the fall.
     */
    protected void startFalling() {
        setY(posY + 1);
        setModeAndSpeed(0, 0);
    }

    // ── 空中狀態 ────────────────────────────────────────────────────
    protected void updateAirState(byte riseState, byte fallState, byte landState) {
        // Meant to run after a movement step has set blockedX and blockedY. riseState, fallState
        // and landState are the subclass's own state codes.
        byte curState = getState();

        // While the last step moved toward smaller Y, only the ceiling matters. A Y block zeroes
        // the vertical speed, and once the speed is no longer negative a rising state becomes the
        // falling state. Landing is not checked on this step.
        if (getPrevSpeedY() < 0) {
            if (blockedY) setSpeedY(0);
            if (getSpeedY() >= 0 && curState == riseState) setState(fallState);
            return;
        }

        // A side block kills the horizontal speed and, unless the subclass is waiting, switches to
        // the falling state.
        if (blockedX) {
            setSpeedX(0);
            if (!isWaiting() && curState != fallState) setState(fallState);
        }

        // A vertical block here means landing. Mode 1 clears speed and acceleration, the landing
        // state is set unless the subclass is waiting, and then support is checked.
        if (blockedY) {
            setMode((byte) 1);
            if (!isWaiting()) setState(landState);
            checkSupport();
        }
    }

    /**
     * onFinish runs only when canFinish returns false. With the base canFinish always true, this
     * does nothing unless a subclass overrides it.
     */
    protected void checkSupport() {
        if (canFinish()) return;
        onFinish();
    }

    protected boolean canFinish() { return true; }
    protected void onFinish() { }
    protected boolean isWaiting() { return false; }

    /**
     * speedLimitY caps speedY only in the non-collidable branch of moveHalfStep.
     */
    protected void setGravity(int accel, int maxSpeed) {
        accelY = accel;
        this.speedLimitY = maxSpeed;
    }

    protected void setModeAndSpeed(int x, int y) {
        setMode((byte) 2);
        setSpeed(x, y);
    }

    // ── 半步移動 ────────────────────────────────────────────────────────
    protected void moveHalfStep() {
        // X moves by the speed held before this step. Y moves by the old speed plus half the
        // acceleration, which is the average over the step.
        int py = getSpeedY();
        int px = getSpeedX();
        // For example, speedY 4 with accelY 2 moves 5 pixels and leaves the speed at 6, or at
        // speedLimitY if that is lower. A negative odd acceleration rounds down, so -3 >> 1 is -2.
        int h  = py + (accelY >> 1);

        // Collidable entities gain accelY minus the shared tileGap each step, with no cap.
        if (isCollidable()) {
            setSpeedY(getSpeedY() + (accelY - tileGap));
        } else {
            int next = py + accelY;
            if (next > speedLimitY) next = speedLimitY;
            setSpeedY(next);
        }

        // The blocked flags record whether each move was shortened. updateAirState relies on them.
        blockedX = tryMoveX(px, 1);
        blockedY = tryMoveY(h, 1);
    }

    protected boolean isCollidable() { return false; }

    // ── X 移動判定 ──────────────────────────────────────────────────────
    public boolean tryMoveX(int dist, int searchMode) {
        // A zero distance never probes and never reports a block.
        if (dist == 0) return false;

        // In mode 1 with the default search, a step detected ahead by getTileOffsetX first shifts
        // the entity one cell height up (result 1) or down (result 2), before any probing.
        if (searchMode == 1 && getMode() == 1) {
            byte side = getTileOffsetX(dist);
            switch (side) {
                case 1: moveXY(0, -map.getCellHeight()); break;
                case 2: moveXY( 0,  map.getCellHeight()); break;
                default: break;
            }
        }

        Scene scene = Scene.getInstance();

        // Each slot holds the distance one source allows. Slot 0 is the requested distance itself,
        // so the move is never longer than asked. Every list helper returns dist when nothing is
        // closer, so an empty list does not restrict the move. A new obstacle list needs a larger
        // array.
        int[] candidates = new int[15];
        candidates[0] = dist;
        candidates[1] = resolveX(searchMode, dist);
        candidates[2] = nearestStepX(scene.ledges, dist);
        candidates[3] = nearestStepX(scene.doors, dist);
        candidates[4] = nearestStepX(scene.crates, dist);
        candidates[5] = nearestStepX(scene.exits, dist);
        candidates[6] = nearestStepX(scene.signs, dist);
        candidates[7] = nearestStepX(scene.portals, dist);
        candidates[8] = nearestStepX(scene.ladders, dist);
        candidates[9] = nearestStepX(scene.actors, dist);
        candidates[10] = nearestStepX(scene.markers, dist);
        candidates[11] = nearestStepX(scene.switches, dist);
        candidates[12] = nearestStepX(scene.foregroundA, dist);
        candidates[13] = nearestStepX(scene.foregroundB, dist);
        candidates[14] = nearestStepX(scene.nullLayer, dist);
        // Taking the minimum for positive moves and the maximum for negative ones picks the
        // shortest travel in the direction of motion. For example, dist 8 with candidates 8, 5 and
        // 8 moves 5 and reports a block.
        int finalStep = (dist > 0)
                ? MathUtil.min(candidates)
                : MathUtil.max(candidates);

        moveX(finalStep);
        return finalStep != dist;
    }

    private int resolveX(int searchMode, int dist) {
        // Only modes 1 and 2 probe the map. Any other mode yields 0, and since the shortest
        // candidate wins, that holds the entity in place.
        int result = 0;
        switch (searchMode) {
            case 1: result = searchXDefault(dist); break;
            case 2: result = searchXSmall(dist); break;
            default: result = 0; break;
        }
        return result;
    }

    // ── Y 移動判定 ──────────────────────────────────────────────────────
    protected boolean tryMoveY(int dist, int searchMode) {
        // Mirrors tryMoveX, with one more tile probe and a different treatment of the foreground
        // layers.
        if (dist == 0) return false;

        Scene scene = Scene.getInstance();

        int[] candidates = new int[15];
        candidates[0] = dist;
        // This wide probe with limit 128 runs for every searchMode, so the tile map limits
        // vertical moves even when resolveY returns the requested distance unchanged.
        candidates[1] = scaleByWide(dist);
        candidates[2] = resolveY(searchMode, dist);
        candidates[3] = nearestStepY(scene.ledges, dist);
        candidates[4] = nearestStepY(scene.doors, dist);
        candidates[5] = nearestStepY(scene.crates, dist);
        candidates[6] = nearestStepY(scene.signs, dist);
        candidates[7] = nearestStepY(scene.portals, dist);
        candidates[8] = nearestStepY(scene.ladders, dist);
        candidates[9] = nearestStepY(scene.actors, dist);
        candidates[10] = nearestStepY(scene.markers, dist);
        candidates[11] = nearestStepY(scene.switches, dist);
        // Mode 3 fills the foreground slots with values within ten of the int limits, so those
        // layers never win the min/max. Other modes use nearestGapY, which measures with gapBelow.
        if (searchMode == 3) {
            if (dist > 0) candidates[12] = 2147483637;
            else if (dist < 0) candidates[12] = -2147483638;
            candidates[13] = candidates[12];
        } else {
            candidates[12] = nearestGapY(scene.foregroundA, dist);
            candidates[13] = nearestGapY(scene.foregroundB, dist);
        }
        candidates[14] = nearestStepY(scene.nullLayer, dist);
        int finalStep = (dist > 0)
                ? MathUtil.min(candidates)
                : MathUtil.max(candidates);

        moveY(finalStep);
        // The result is true when any source shortened the move. updateAirState reads it through
        // blockedY as landing or ceiling contact.
        return finalStep != dist;
    }

    private int resolveY(int searchMode, int dist) {
        int result = 0;
        switch (searchMode) {
            case 1: result = searchYFlag(dist); break;
            case 2: result = searchYSmall(dist); break;
            case 3: result = searchYAlt(dist); break;
            default: result = 0; break;
        }
        return result;
    }

    protected byte getTileOffsetX(int sign) {
        // The first probe uses the cell just beyond the body's leading edge, one pixel below its
        // bottom. Result 1 requires the cell one row up to pass selectFlag mask 4 and the cell two
        // rows up to pass mask 1.
        Rect c = getTileBounds();
        int hDown = (sign > 0) ? (c.x + c.width + 1) : (c.x - 1);
        int vRow  = c.y + c.height + 1;

        int ix = map.toCellX(hDown);
        int iy = map.toCellY(vRow);

        if (map.selectFlag(ix, iy - 1, 4) == 4 && map.selectFlag(ix, iy - 2, 1) == 1) {
            return 1;
        }

        // The second probe uses the cell just inside the leading edge, below the body. Result 2
        // requires that cell to pass mask 1 and its neighbour on the trailing side to pass mask 4.
        // Otherwise the result is 0.
        int hDown2 = (sign > 0) ? (c.x + c.width - 1) : (c.x + 1);
        int vRow2  = c.y + c.height + 1;

        ix = map.toCellX(hDown2);
        iy = map.toCellY(vRow2);

        if (sign > 0) {
            if (map.selectFlag(ix, iy, 1) == 1 && map.selectFlag(ix - 1, iy, 4) == 4) return 2;
        } else {
            if (map.selectFlag(ix, iy, 1) == 1 && map.selectFlag(ix + 1, iy, 4) == 4) return 2;
        }
        return 0;
    }

    protected int searchX(int dist, int eSmall, int eLarge) {
        // Positive distances are searched with eLarge through searchLeft, negative ones with
        // eSmall through searchRight. Zero comes back unchanged.
        int result = dist;
        if (dist > 0) result = body.searchLeft(dist, map, eLarge);
        else if (dist < 0) result = body.searchRight(dist, map, eSmall);
        return result;
    }

    protected int searchY(int dist, int eSmall, int eLarge) {
        int result = dist;
        if (dist > 0) result = body.searchDown(dist, map, eLarge);
        else if (dist < 0) result = body.searchUp(dist, map, eSmall);
        return result;
    }

    protected int searchXDefault(int dist) {
        // Uses the same limit for both directions. getStepLimit is 70 unless a subclass overrides
        // it.
        int e = getStepLimit();
        return searchX(dist, e, e);
    }

    protected int searchYDefault(int dist) {
        int e = getStepLimit();
        return searchY(dist, e, e);
    }

    protected int searchXSmall(int dist) {
        int e = 6;
        return searchX(dist, e, e);
    }

    protected int searchYSmall(int dist) {
        int e = 6;
        return searchY(dist, e, e);
    }

    protected int searchYFlag(int dist) {
        // Only downward searches get the 0x20 bit added. With the default limit that is 70 | 0x20
        // = 102, the same value canPassTo passes as a literal.
        return searchY(dist, getStepLimit(), getStepLimit() | 0x20);
    }

    protected int searchYAlt(int dist) {
        int e = getStepLimit();
        return searchY(dist, e, e);
    }

    protected int scaleByWide(int dist) {
        // The limit is fixed at 128 whatever getStepLimit returns.
        int wideScale = 128;
        return searchY(dist, wideScale, wideScale);
    }

    /**
     * Uses the same 0x20-extended limit as downward searches in searchYFlag.
     */
    protected boolean hasGroundBelow() {
        return body.findFocus(map, getStepLimit() | 0x20) != 0;
    }

    protected int getStepLimit() { return 70; }

    protected void setSpeedAndAccel(int speed, int accel) { setSpeedX(speed); accelX = accel; }

    /**
     * Acts only while the acceleration opposes the speed. When speed and acceleration share a
     * sign, or either is zero, nothing moves.
     */
    protected void updateSlide() {
        boolean pastLeft  = (accelX > 0 && speedX < 0);
        boolean pastRight = (accelX < 0 && speedX > 0);
        if (pastLeft || pastRight) {
            tryMoveX(speedX, 1);
            int next = speedX + accelX;
            // The speed is kept only if it has not reached or crossed zero. Otherwise stopMoving
            // zeroes speed and acceleration so the slide cannot reverse. Speed 6 with accel -2
            // moves 6, 4 and 2 pixels, then stops, for 12 pixels in all.
            if ((pastLeft && next < 0) || (pastRight && next > 0)) {
                setSpeedX(next);
            } else {
                stopMoving();
            }
        }
    }

    protected void stopMoving() { accelX = 0; setSpeedX(0); }

    /**
     * The magnitude comes from v and the sign from dir: 3 gives negative, and every other value
     * gives positive. For example, (-5, 4) returns 5 and (5, 3) returns -5.
     */
    public static int signedByFacing(int v, byte dir) {
        int a = Math.abs(v);
        return (dir == 3) ? -a : a;
    }

    // ── 位置 ────────────────────────────────────────────────────────
    public void setPos(int x, int y) { setX(x); setY(y); }

    /**
     * xChanged and yChanged are only ever set here, when the value actually changes. Clearing them
     * is left to callers.
     */
    public void setX(int x) {
        if (posX != x) { applyX(x); xChanged = true; }
    }

    public void setY(int y) {
        if (posY != y) { applyY(y); yChanged = true; }
    }

    /**
     * Positions are stored as short, so map coordinates must stay within -32768..32767. The view
     * and body follow every change so drawing and collision stay in step.
     */
    protected void applyX(int x) {
        prevPosX = posX;
        posX = (short) x;
        if (view != null) view.setX(x);
        body.setOriginX(x);
    }

    protected void applyY(int y) {
        prevPosY = posY;
        posY = (short) y;
        if (view != null) view.setY(y);
        body.setOriginY(y);
    }

    protected void applyPos(int x, int y) {
        applyX(x);
        applyY(y);
    }

    // ── 完成狀態 ────────────────────────────────────────────────────────
    public boolean isFinished() { return finished; }
    public void setFinished(boolean finished) { this.finished = finished; }

    // ── 狀態變更（動畫最後一幀）──────────────────────────────────────
    public void setStateIfLast(byte newState) {
        // Switches state only when the view is on its last sub-index, which lets an animation play
        // through before the state changes.
        if (view.isLastSubIndex()) setState(newState);
    }

    // ── 尺寸/座標轉換 ───────────────────────────────────────────────────
    public void setPosByTile(int col, int row) {
        // X lands on the cell's horizontal centre and Y on the pixel where the next row starts, so
        // a body anchored at its bottom stands on that row.
        int px = tileToPixelX(col);
        int py = tileToPixelY(row);
        setPos(px, py);
    }

    public static int tileToPixelX(int col) { return centerPixel(col, map.getCellWidth()); }
    public static int tileToPixelY(int row) { return tileEndPixel(row, map.getCellHeight()); }

    /**
     * Half a block is added with integer division, so an odd size rounds down: blockSize 15 adds
     * 7.
     */
    public static int centerPixel(int block, int blockSize) {
        return CellGrid.product(block, blockSize) + blockSize / 2;
    }

    /**
     * Uses block + 1, so the result is the edge after the block. getCellY subtracts one to undo
     * this offset.
     */
    public static int tileEndPixel(int block, int blockSize) {
        return CellGrid.area(block + 1, blockSize);
    }

    public final int getX() { return posX; }
    public final int getY() { return posY; }
    public final short getPrevX() { return prevPosX; }
    public final short getPrevY() { return prevPosY; }

    // ── 相交/可視區 ─────────────────────────────────────────────────────
    public boolean isInView() {
        // Tests the collision body, not the view, against the current map viewport.
        Position vp = map.getPosition();
        return getBodyBounds().intersects(vp.getBounds());
    }

    public boolean isNearView() {
        Position vp = map.getPosition();
        Rect bounds = vp.getBounds();
        // The rectangle is twice the view's size and centred on it. For a view at (100, 40) sized
        // 240×320, it runs from (-20, -120) with size 480×640.
        Rect viewExtended = new Rect(
                bounds.x - (bounds.width >> 1),
                bounds.y - (bounds.height >> 1),
                bounds.width << 1,
                bounds.height << 1
        );
        return getBodyBounds().intersects(viewExtended);
    }

    // ── 繪製位置 ────────────────────────────────────────────────────────
    public void setScreenFixed(boolean screenFixed) { this.screenFixed = screenFixed; }

    /**
     * Screen-fixed entities treat posX/posY as screen pixels. All others are converted through the
     * map's current position.
     */
    public int getDrawX() {
        int tx = posX;
        if (!screenFixed) tx = map.getPosition().toLocalX(posX);
        return tx;
    }

    public int getDrawY() {
        int ty = posY;
        if (!screenFixed) ty = map.getPosition().toLocalY(posY);
        return ty;
    }

    // ── 所在格 ───────────────────────────────────────────────────────
    public int getCellX() { return map.toCellX(posX); }
    /**
     * One row is subtracted because tileToPixelY places Y at the start of the following row.
     */
    public int getCellY() { return map.toCellY(posY) - 1; }

    // ── 移動與變形 ──────────────────────────────────────────────────────
    public void moveXY(int x, int y) { moveX(x); moveY(y); }
    public void moveX(int x) { if (x != 0) setX(posX + x); }
    public void moveY(int y) { if (y != 0) setY(posY + y); }

    public byte getState() { return state; }
    public byte getPrevState() { return prevState; }
    public byte getFacing() { return facing; }

    public void turnTowards(Entity target) {
        int tx = getX();
        int ox = target.getX();
        // Facing 3 when the target is at the same X or to the left, otherwise facing 4, matching
        // the sign signedByFacing gives each.
        setFacing((ox <= tx) ? (byte) 3 : (byte) 4);
    }

    public void faceIntoView() {
        // The entity turns away from the nearer edge, toward the larger part of the view. A tie
        // leaves the facing unchanged.
        int cmp = nearerViewEdge();
        if      (cmp == -1) setFacing((byte) 4);
        else if (cmp ==  1) setFacing((byte) 3);
    }

    public int nearerViewEdge() {
        // Returns -1 when the left view edge is nearer, 1 when the right edge is nearer, and 0 on
        // a tie. With the view at x 0 and width 240, an entity at 60 measures 60 against 180 and
        // gets -1.
        int result = 0;
        Position vp = map.getPosition();
        int tx = getX();
        int left = vp.getX();
        int right = vp.getX() + vp.getWidth();
        int distL = Math.abs(tx - left);
        int distR = Math.abs(tx - right);
        if (distL < distR) result = -1;
        else if (distL > distR) result = 1;
        return result;
    }

    public static byte oppositeFacing(byte facing) {
        // Swaps 3 with 4 and 1 with 2. Any other value returns 0.
        int result = 0;
        if      (facing == 3) result = 4;
        else if (facing == 4) result = 3;
        else if (facing == 1) result = 2;
        else if (facing == 2) result = 1;
        return (byte) result;
    }

    // ── 邊界 ────────────────────────────────────────────────────────────
    public Rect getTileBounds() { return body.getCurrentRect(); }
    /**
     * Both bounds getters return the same body rectangle.
     */
    public Rect getBodyBounds() { return body.getCurrentRect(); }

    /**
     * Works on a copy: it applies the view's tile orientation when a view exists, then moves the
     * result to the entity's position. Null input returns null.
     */
    protected Rect adjustedRect(Rect base) {
        if (base != null) {
            Rect dst = new Rect(base);
            if (view != null) dst.transform(view.getTileOrientation());
            dst.translate(posX, posY);
            return dst;
        }
        return null;
    }

    // ── 與其他 Actor 碰撞 ────────────────────────────────────────────────
    protected int collisionStepX(Entity other, int dist) {
        // The result has the same sign convention as dist and is how far this body may travel
        // before meeting the other body.
        int result = dist;
        if (dist > 0) result = body.distanceLeft(other.body, dist);
        else if (dist < 0) result = body.distanceRight(other.body, dist);
        return result;
    }

    protected int collisionStepY(Entity other, int dist) {
        int result = dist;
        if (dist > 0) result = body.distanceDown(other.body, dist);
        else if (dist < 0) result = body.distanceUp(other.body, dist);
        return result;
    }

    protected int collisionGapY(Entity other, int dist) {
        // gapBelow is used for both directions, unlike collisionStepY.
        return body.gapBelow(other.body, dist);
    }

    protected int nearestGapY(Vector actors, int dist) {
        // Starts from dist and keeps the result with the smallest magnitude. A tie keeps the
        // earlier actor.
        int result = dist;

        for (int i = 0; i < actors.size(); i++) {
            Actor actor = (Actor) actors.elementAt(i);
            if (actor.isActive()) {
                short kind = actor.getKind();
                byte visibility = actor.getVisibility();
                boolean hiddenState = (visibility == 0);
                if (!hiddenState || actor.isInView()) {
                    // Actors are skipped when inactive, when hidden and out of view, when passable
                    // from below during an upward move, or when kind 1–3 and crumbling. Kinds 1–3
                    // must be AnimatedProp for the cast.
                    if ((dist >= 0 || !actor.isPassableFromBelow()) &&
                        (kind != 1 && kind != 2 && kind != 3 || !((AnimatedProp) actor).isCrumbling())) {
                        // Kind 9 must be a Walker. A breaking or finished one no longer blocks.
                        if (kind == 9) {
                            Walker walker = (Walker) actor;
                            if (walker.isBreaking() || walker.isFinished()) {
                                continue;
                            }
                        }

                        int d = collisionGapY(actor, dist);
                        if (Math.abs(d) < Math.abs(result)) {
                            result = d;
                        }
                    }
                }
            }
        }

        return result;
    }

    // ── 與牆（右/左）檢查 ────────────────────────────────────────────────
    protected int checkWallSide() {
        // Returns 3 if the right-hand probe finds a wall and 4 if only the left does. Right is
        // checked first. Returns -1 when neither side is blocked. The probe depth is always the
        // six rows of getTileRows.
        int tileRows = getTileRows();
        if (body.nearestRight(map, tileRows) != 0) return 3;
        if (body.nearestLeft(map, tileRows) != 0) return 4;
        return -1;
    }

    // ── 單步跳過行為 ────────────────────────────────────────────────────
    protected int nearestStepX(Vector actors, int dist) {
        // Uses the same filters as nearestGapY except the passable-from-below test, which only
        // applies to vertical motion.
        int result = dist;

        for (int i = 0; i < actors.size(); i++) {
            Actor actor = (Actor) actors.elementAt(i);
            if (actor.isActive()) {
                short kind = actor.getKind();
                byte visibility = actor.getVisibility();
                boolean hiddenState = (visibility == 0);
                if (!hiddenState || actor.isInView()) {
                    if (kind != 1 && kind != 2 && kind != 3 || !((AnimatedProp) actor).isCrumbling()) {
                        if (kind == 9) {
                            Walker walker = (Walker) actor;
                            if (walker.isBreaking() || walker.isFinished()) {
                                continue;
                            }
                        }

                        int d = collisionStepX(actor, dist);
                        if (Math.abs(d) < Math.abs(result)) {
                            result = d;
                        }
                    }
                }
            }
        }

        return result;
    }

    protected int nearestStepY(Vector actors, int dist) {
        // Unlike nearestGapY, this measures with collisionStepY, so upward moves use distanceUp.
        int result = dist;

        for (int i = 0; i < actors.size(); i++) {
            Actor actor = (Actor) actors.elementAt(i);
            if (actor.isActive()) {
                short kind = actor.getKind();
                byte visibility = actor.getVisibility();
                boolean hiddenState = (visibility == 0);
                if (!hiddenState || actor.isInView()) {
                    if ((dist >= 0 || !actor.isPassableFromBelow()) &&
                        (kind != 1 && kind != 2 && kind != 3 || !((AnimatedProp) actor).isCrumbling())) {
                        if (kind == 9) {
                            Walker walker = (Walker) actor;
                            if (walker.isBreaking() || walker.isFinished()) {
                                continue;
                            }
                        }

                        int d = collisionStepY(actor, dist);
                        if (Math.abs(d) < Math.abs(result)) {
                            result = d;
                        }
                    }
                }
            }
        }

        return result;
    }

    public Actor findFirstCollider(Vector actors) {
        for (int i = 0; i < actors.size(); i++) {
            Actor actor = (Actor) actors.elementAt(i);
            byte visibility = actor.getVisibility();
            short kind = actor.getKind();
            // Stricter than the step filters: an actor with visibility 0 is skipped even when it
            // is in view. The first match in list order wins.
            if (actor.isActive() && visibility != 0 &&
                (kind != 1 && kind != 2 && kind != 3 || !((AnimatedProp) actor).isCrumbling())) {
                if (kind == 9) {
                    Walker walker = (Walker) actor;
                    if (walker.isBreaking() || walker.isFinished()) {
                        continue;
                    }
                }

                if (collidesWith(actor)) {
                    return actor;
                }
            }
        }
        return null;
    }

    /**
     * collidesWith uses body intersection, while touchesBody uses the body's own touches test.
     */
    public boolean collidesWith(Entity other) { return body.intersects(other.body); }
    protected boolean touchesBody(Entity other) { return body.touches(other.body); }

    protected int getTileValue(int sx) {
        return body.findFocusAlt(map, sx);
    }

    // ── 與地圖格子相交判定 ──────────────────────────────────────────────
    protected static boolean isClearBetween(int x1, int y1, int x2, int y2) {
        // Viewport.findFirst with mask 2 must return 0 over the whole corner rectangle.
        Rect c = Rect.fromCorners(x1, y1, x2, y2);
        return Viewport.findFirst(c, map, 2) == 0;
    }

    // ── 站位與推開 ─────────────────────────────────────────────────────
    private int getTileRows() { return 6; }

    /** 檢查給定位移是否可通行（無碰撞） */
    protected boolean canPassTo(int sx) {
        // The body is probed at the shifted position and again one cell height lower. Both probes
        // must return 0 for the move to count as passable.
        Rect head = new Rect(getTileBounds());
        head.translate(sx, 0);
        int r1 = Viewport.nearestIn(head, map, 102);
        head.translate(0, map.getCellHeight());
        int r2 = Viewport.nearestIn(head, map, 102);
        boolean bad = (r1 != 0 || r2 != 0);
        return (bad == false);
    }

    // ── 反轉（視角/動畫）──────────────────────────────────────────────
    public void mirrorWhenFacingLeft(byte dir) {
        // Directions 3 and 5 set orientation 2 on both the view and the body, and anything else
        // sets 0. mirrorWhenFacingRight does the same for 4 and 6. Both need a non-null view.
        int h = 0;
        if (dir == 3 || dir == 5) h = 2;
        view.setTileOrientation(h);
        body.setTransform(h);
    }

    public void mirrorWhenFacingRight(byte dir) {
        int h = 0;
        if (dir == 4 || dir == 6) h = 2;
        view.setTileOrientation(h);
        body.setTransform(h);
    }

    // ── 繪製 ────────────────────────────────────────────────────────────
    public void draw(Graphics g) {
        // Finished or inactive entities are never drawn.
        if (finished) return;
        if (!active) return;
        if (view != null) {
            int dx = getDrawX();
            int dy = getDrawY();
            view.draw(g, dx, dy);
        }
    }

    // ── 框內/外判定 ─────────────────────────────────────────────────────
    public boolean overlapsBox(Rect box) {
        return box.intersects(body.getCurrentRect());
    }

    protected static boolean overlapsTile(Entity actor, Rect box) {
        return box.intersects(actor.body.getCurrentRect());
    }

    // ── 置於幀位置 ──────────────────────────────────────────────────────
    public void stepToTile(int frameIndex) {
        // Passing -1 uses the view's current board index. The body is one pixel shorter than the
        // frame rectangle, so a 24-pixel frame gives a 23-pixel body. moveToTile keeps the full
        // height.
        int idx = (frameIndex == -1) ? view.getBoardIndex() : frameIndex;
        Rect f = view.board.getFrameRect(idx, 0);
        f.height--;
        body.setRectTo(f);
    }

    public void moveToTile(int frameIndex) {
        int idx = (frameIndex == -1) ? view.getBoardIndex() : frameIndex;
        Rect f = view.board.getFrameRect(idx, 0);
        body.setRectTo(f);
    }

    protected void snapToTile() {
        // Uses board.getRect rather than the per-frame rectangle that stepToTile and moveToTile
        // use.
        int idx = view.getBoardIndex();
        body.setRectTo(view.board.getRect(idx));
    }

    protected void stepBack() { stepToTile(-1); }

    protected void snapFrame() { snapToTile(); }

    /**
     * takeDamage runs only when the two rectangles overlap, and the result reports whether it ran.
     */
    public boolean tryHit(CombatActor target, Rect box, Rect other, int code) {
        boolean hit = false;
        if (box.intersects(other)) {
            target.takeDamage(code);
            hit = true;
        }
        return hit;
    }

    public boolean tryHit(CombatActor target, Rect box, int code) {
        return tryHit(target, box, target.getTileBounds(), code);
    }

    // ── 面向與反作用 ────────────────────────────────────────────────────
    public void pushAway(Entity other, int push, boolean turnOther) {
        // Turning first matters: the other entity then faces this one, and the slide opposite that
        // facing pushes it away. Without the turn, the push goes opposite whatever way it already
        // faced. A push of zero or less only turns it.
        if (turnOther) turnTowardMe(other);
        if (push > 0) {
            other.slide(oppositeFacing(other.getFacing()), push, slideFriction);
        }
    }

    public void turnTowardMe(Entity other) {
        // The other entity is made to face this one. At equal X it faces 3.
        int tx = getX();
        int ox = other.getX();
        if (ox >= tx) other.setFacing((byte) 3);
        else         other.setFacing((byte) 4);
    }

    public void pushApart(CombatActor target, int targetPush, int selfPush) {
        byte friction = slideFriction;

        int targetFacing, targetDir, selfFacing, selfDir;

        // Each side faces the other and slides the opposite way with the shared slideFriction.
        // With the target on the left, the target faces 4 and slides toward 3, and this entity
        // faces 3 and slides toward 4.
        if (target.getX() < getX()) {
            targetFacing = 4;
            targetDir = 3;
            selfFacing = 3;
            selfDir = 4;
        } else {
            targetFacing = 3;
            targetDir = 4;
            selfFacing = 4;
            selfDir = 3;
        }

        target.setFacing((byte) targetFacing);
        target.slide((byte) targetDir, targetPush, friction);
        setFacing((byte) selfFacing);
        slide((byte) selfDir, selfPush, friction);
    }

    // ── 啟用 ────────────────────────────────────────────────────────────
    public void setActive(boolean value) { active = value; }
    public boolean isActive() { return active; }

    // ── 掉落物品 ────────────────────────────────────────────────────────
    public void dropItem(int itemId, int anchor) {
        // X is the body's centre and Y is measured up from the body's origin.
        int centerX = body.getCenterX();
        int baseY = body.getOriginY();
        Rect dim = body.getCurrentRect();
        int h = dim.height / 2;

        int dx = 0, dy = 0;
        int ymap  = 0;

        // Anchor 1 drops at the origin, and every other anchor drops half the body height above
        // it.
        switch (anchor) {
            case 0: dx = 0; dy = h; break;
            case 1: dx = 0; dy = 0; break;
            default: dx = 0; dy = h; break;
        }
        dy += Math.min(ymap, h);
        // The offset is never less than 18. A 30-pixel body with anchor 0 gives 15, which becomes
        // 18, so the drop lands at originY - 18.
        if (dy < 18) dy = 18;

        ItemData items = ItemData.getInstance();
        int x = centerX + dx;
        int y = baseY - dy;
        items.drop(itemId, x, y);
    }

    // ── 清單過濾 ────────────────────────────────────────────────────────
    public static void cullDead(Vector list) {
        // Walking from the end lets removeElementAt drop finished entities without shifting
        // entries not yet visited. Each entity updates once before it is tested.
        int i = list.size() - 1;
        while (i >= 0) {
            Entity a = (Entity) list.elementAt(i);
            a.update();
            if (a.isFinished()) list.removeElementAt(i);
            i--;
        }
    }

    public static void updateIfVisible(Vector list) {
        // Entities outside the doubled view rectangle are not updated at all, and finished ones
        // are not removed here.
        int count = list.size();
        int i = count - 1;
        while (i >= 0) {
            Entity a = (Entity) list.elementAt(i);
            if (a.isNearView()) a.update();
            i--;
        }
    }

    public static void updateEach(Vector list) {
        // Updates every entry from the end and removes none.
        int i = list.size() - 1;
        while (i >= 0) {
            Entity a = (Entity) list.elementAt(i);
            a.update();
            i--;
        }
    }

    // ── 清單繪製 ────────────────────────────────────────────────────────
    public static void drawEach(Graphics g, Vector list) {
        // Draws in list order, so later entries appear on top. The count is read once at the
        // start.
        int count = list.size();
        int i = 0;
        while (i < count) {
            Entity a = (Entity) list.elementAt(i);
            a.draw(g);
            i++;
        }
    }

    public static void drawVisible(Graphics g, Vector list) {
        // Screen-fixed entities skip the view test because their coordinates are already screen
        // pixels.
        int count = list.size();
        int idx = 0;
        while (idx < count) {
            Entity a = (Entity) list.elementAt(idx);
            if (a.screenFixed || a.isInView()) a.draw(g);
            idx++;
        }
    }

    // ── 狀態機 ──────────────────────────────────────────────────────────
    protected boolean advanceSlots(SlotList seq) {
        // Returns true when the sequence has ended, either because the current slot id is zero or
        // less or because the finished slot's nextIndex is out of range.
        boolean result = false;
        Slot slot = seq.getCurrent();
        if (slot.id <= 0) {
            result = true;
        } else {
            byte curState = seq.getState();
            // On the first call for a slot, onPacket runs once and the slot is marked ready.
            // Because curState was read before markReady, handlePacket first runs on the following
            // call.
            if (curState == 0) {
                onPacket(slot);
                seq.markReady();
            }

            boolean done = false;
            // State 1 asks handlePacket whether the slot is done. State 2 counts as done at once.
            if      (curState == 1) done = handlePacket(slot);
            else if (curState == 2) done = true;

            Slot current = seq.getCurrent();
            // The slot advances only if the hooks did not switch the current slot themselves.
            if (slot.id == current.id && done) {
                seq.markClosed();
                short nextId = slot.nextIndex;
                if (nextId >= 0 && nextId < seq.getSize()) {
                    seq.setCurrent(nextId);
                } else {
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * Both are hooks. The default handlePacket finishes a slot on the call after it starts.
     */
    public void onPacket(Slot item) { }

    public boolean handlePacket(Slot cmd) {
        return true;
    }

    protected void advanceSubIndex(boolean finished) {
        // The view is not stepped on the tick a state began, or once the caller reports the
        // animation finished.
        if (!isFrameReset() && !finished) {
            if (view != null) view.nextSubIndex();
        }
    }

    // ── 行為 Slot 工廠 ──────────────────────────────────────────────────
    public Slot makeSlot(short id, short count, short limit, short offset,
                               short state, short facing, short ticks) {
        // values holds the new state, the facing and the tick count, in the layout read by
        // applySlotAction and slotDone.
        Slot item = new Slot(id);
        item.targetKind = count;
        item.objectKind = limit;
        item.targetId = offset;
        int[] v = new int[3];
        v[0] = state;
        v[1] = facing;
        v[2] = ticks;
        item.values = v;
        return item;
    }

    protected void applySlotAction(Slot it) {
        // State 0 keeps the current state. Facing -1 keeps the current facing and -2 flips it.
        byte ns  = (byte) it.values[0];
        byte cur = getState();
        if (ns == 0) ns = cur;

        byte dir = (byte) it.values[1];
        byte curfacing = getFacing();
        if      (dir == -1) dir = curfacing;
        else if (dir == -2) dir = oppositeFacing(curfacing);

        setStateAndDir(ns, dir);
        // Resets the counter slotDone uses for timed slots.
        waitCount = 0;
    }

    protected boolean slotDone(Slot it) {
        // values[2] is -1 to wait for the view's last sub-index, 0 to finish at once, or n to
        // finish on the n-th call. With 3, the first two calls return false and the third returns
        // true.
        int end = it.values[2];

        if (end == -1) return view.isLastSubIndex();
        if (end == 0) return true;

        waitCount = (short) (waitCount + 1);
        return waitCount >= end;
    }

    // ── Script/事件單步 ────────────────────────────────────────────────
    public Slot makeSlotOne(short id, byte flag) {
        Slot step = new Slot(id);
        int[] v = new int[1];
        v[0] = flag;
        step.values = v;
        return step;
    }

    protected void startMoveToX(Slot step) {
        // values[0] is a variable id holding the target column, and [1] and [2] are the speed and
        // acceleration. A non-zero [3] signs both by direction, [4] enables collision, and [5] is
        // written here with the direction for moveToXDone.
        int curX = getX();
        boolean leftToRight = (varToPixelX(step.values[0], false) >= curX);
        setFacing(leftToRight ? (byte) 4 : (byte) 3);
        step.values[5] = Slot.toInt(leftToRight);

        int speed = (int) step.values[1];
        int accel = (int) step.values[2];
        boolean byDirection = Slot.toBool(step.values[3]);
        // With direction signing on, the magnitudes are kept and the direction alone sets the
        // sign. Without it, the stored signs are used as they are.
        if (byDirection) {
            speed = Math.abs(speed);
            accel = Math.abs(accel);
            if (!leftToRight) { speed = -speed; accel = -accel; }
        }
        setSpeedX(speed);
        setAccelX(accel);
    }

    protected boolean moveToXDone(Slot step) {
        // The target is recomputed from the variable on every call, so a change to the variable
        // moves the goal.
        int tx = varToPixelX(step.values[0], false);
        boolean collide = Slot.toBool(step.values[4]);
        boolean leftToRight = Slot.toBool(step.values[5]);
        return moveTowardX(tx, collide, leftToRight);
    }

    protected int varToPixelX(int varId, boolean isPixels) {
        // Without isPixels the variable is treated as a column and converted to that cell's centre
        // pixel.
        int v = GameplayController.resolveVar(varId);
        if (!isPixels) v = tileToPixelX(v);
        return v;
    }

    protected int varToPixelY(int varId, boolean isPixels) {
        int v = GameplayController.resolveVar(varId);
        if (!isPixels) v = tileToPixelY(v);
        return v;
    }

    public boolean moveTowardX(int targetX, boolean collide, boolean leftToRight) {
        // The entity moves by the current speed, then the next speed is the speed plus the
        // acceleration.
        int x = getSpeedX();
        int sx = getAccelX();
        if (collide) tryMoveX(x, 1);
        else         moveX(x);

        x += sx;
        int tx = getX();
        boolean reached = false;
        // Passing the target in the travel direction clamps X to it and reports arrival. With
        // target 100, x 96 and speed 6 moving right, the entity reaches 102 and is set back to
        // 100. The speed is still updated on arrival.
        if (leftToRight) {
            if (tx >= targetX) { tx = targetX; reached = true; }
        } else {
            if (tx <= targetX) { tx = targetX; reached = true; }
        }
        setX(tx);
        setSpeedX(x);
        return reached;
    }

    protected void startMoveToY(Slot step) {
        // values[0] is compared as a pixel Y directly, with the same field layout as startMoveToX.
        int curY = getY();
        boolean downward = (step.values[0] >= curY);
        step.values[5] = Slot.toInt(downward);
        int speed = (int) step.values[1];
        int accel = (int) step.values[2];
        boolean byDirection = Slot.toBool(step.values[3]);
        if (byDirection) {
            speed = Math.abs(speed);
            accel = Math.abs(accel);
            if (!downward) { speed = -speed; accel = -accel; }
        }
        setSpeedY(speed);
        setAccelY(accel);
    }

    protected boolean moveToYDone(Slot step) {
        int ty = (int) step.values[0];
        boolean collide = Slot.toBool(step.values[4]);
        boolean downward = Slot.toBool(step.values[5]);
        return moveTowardY(ty, collide, downward);
    }

    protected boolean moveTowardY(int targetY, boolean collide, boolean downward) {
        int y = getSpeedY();
        int sy = getAccelY();
        if (collide) {
            // When collision is on and the move is blocked, the call reports arrival at once,
            // skipping the clamp and the speed update.
            boolean blocked = tryMoveY(y, 1);
            if (blocked == false) blocked = false;
            else return blocked;
        }
        else moveY(y);

        y += sy;
        int ty = getY();
        boolean reached = false;
        if (downward) {
            if (ty >= targetY) { ty = targetY; reached = true; }
        } else {
            if (ty <= targetY) { ty = targetY; reached = true; }
        }
        setY(ty);
        setSpeedY(y);
        return reached;
    }

    protected void applyActiveFlag(Slot step) {
        // Any non-zero value activates the entity.
        boolean active = (step.values[0] != 0);
        setActive(active);
    }

    public Slot makeSlotThree(short id, byte actions, int startX, int endX) {
        // startRunToX reads these as the new state, the target X in pixels and the speed.
        Slot step = new Slot(id);
        int[] v = new int[3];
        v[0] = actions;
        v[1] = startX;
        v[2] = endX;
        step.values = v;
        return step;
    }

    protected void startRunToX(Slot step) {
        // The entity faces 4 when the target is at or beyond its X, then runs at a constant signed
        // speed with acceleration 0.
        byte newState = (byte) step.values[0];
        int curX = getX();
        int targetX = (int) step.values[1];
        int speed = (int) step.values[2];
        byte dir = (curX <= targetX) ? (byte) 4 : (byte) 3;
        int v = signedByFacing(speed, dir);
        setStateAndDir(newState, dir);
        setSpeedX(v);
        setAccelX(0);
    }

    protected boolean isReady(Slot cmd) {
        return true;
    }

    protected boolean runToXDone(Slot step) {
        // Always moves with collision and takes facing 4 as the travel direction.
        return moveTowardX(step.values[1], true, getFacing() == 4);
    }

    // ── 事件回合（地圖）─────────────────────────────────────────────────
    public void runScriptAction(int id) {
        // The spawn entry is looked up by this entity's objectId.
        Scene scene = Scene.getInstance();
        EntryData ev = scene.findSpawnPoint(objectId);

        // Flag 1 places the entity on the entry's tile and ends in mode 1, which clears speed and
        // acceleration. The entry's script runs for every flag.
        switch (ev.flags) {
            case 1:
                setPosByTile(ev.posX, ev.posY);
                setSpeedY(ev.layer);
                setMode((byte) 1);
                break;
            default:
                break;
        }

        scene.runEntry(ev.entryId);
    }

    // ── 攻擊判定 ─────────────────────────────────────────────────
    public static boolean runAction(CombatActor actor) {
        // A hit is tried only on the tick when the view's board index equals the frame's hitFrame.
        // Frame rectangle 0 is the hit box. Without an animator, or on any other frame, the result
        // is false.
        int hitFrame = -1;
        if (actor.animator != null) {
            Frame frame = actor.getFrame();
            hitFrame = frame.hitFrame;
            int shownFrame = actor.view.getBoardIndex();
            if (shownFrame == hitFrame) {
                Rect hitBox = actor.view.getFrameRect(0);
                Command cmd = frame.command;
                boolean shake = frame.shakes;
                return tryHitTargets(actor, hitBox, cmd, shake);
            }
            return false;
        }
        return false;
    }

    // ── 攻擊碰撞 ────────────────────────────────────────────────────────
    public static boolean tryHitTargets(Entity actor, Rect r, Command cmd, boolean shake) {
        // Each collector applies its effects as it finds targets, so the returned Vectors here
        // only tell whether anything was hit.
        boolean hit = false;

        int anyUnit = 0;
        int anyActiveUnit = 0;
        int anyCrate = 0;
        int anyPlayer = 0;
        int anyWall = 0;
        int anyGuardian = 0;

        Vector units = null;
        Vector activeUnits = null;
        Vector crates = null;
        Vector players = null;
        Vector walls = null;
        Vector guardians = null;

        // Kind 1 attackers test units, the active unit, crates, walls and guardians, and every
        // other kind tests only the player. collectLiveUnits casts the attacker to CombatActor, so
        // kind 1 attackers must be one.
        if (actor.getKind() == 1) {
            units = collectLiveUnits(actor, r, cmd, false);
            activeUnits = collectActiveUnit(actor, r, cmd, false);
            crates = collectCrates(actor, r, false);
            walls = collectWalls(actor, r, cmd, false);
            guardians = collectGuardians(actor, r, cmd, false);
        } else {
            players = collectPlayer(actor, r, cmd, false);
        }

        if (units != null) anyUnit = (units.size() > 0) ? 1 : 0;
        if (activeUnits != null) anyActiveUnit = (activeUnits.size() > 0) ? 1 : 0;
        if (crates != null) anyCrate = (crates.size() > 0) ? 1 : 0;
        if (players != null) anyPlayer = (players.size() > 0) ? 1 : 0;
        if (walls != null) anyWall = (walls.size() > 0) ? 1 : 0;
        if (guardians != null) anyGuardian = (guardians.size() > 0) ? 1 : 0;
        if (anyUnit != 0 || anyActiveUnit != 0 || anyCrate != 0 || anyPlayer != 0 || anyWall != 0 || anyGuardian != 0) hit = true;
        // The view shakes only when a unit or the active unit was hit, and only if the frame asks
        // for it.
        if ((anyUnit != 0 || anyActiveUnit != 0) && shake) {
            GameplayController controller = GameplayController.getInstance();
            controller.shakeView(1, false);
        }
        return hit;
    }

    public static Vector collectPlayer(Entity actor, Rect r, Command cmd, boolean firstOnly) {
        // There is no hit when the player is missing, not grounded, outside the box or invincible.
        Vector hit = new Vector(1);
        GameData data = GameData.getInstance();
        MatchScreen player = data.player;
        if (player == null || !player.isGrounded()) return hit;

        if (!intersectsRect(player, r)) return hit;
        if (player.isInvincible()) return hit;

        byte side = hitSide(actor, player);
        cmd.direction = side;
        // cmd is shared across targets, so its direction is set for each target just before that
        // target takes the hit.
        actor.pushAway(player, cmd.push, true);
        player.moveController.takeHit(cmd, actor);
        hit.addElement(player);
        if (!player.isAlive()) {
        }
        return hit;
    }

    public static Vector collectCrates(Entity actor, Rect area, boolean firstOnly) {
        // Every overlapping crate is smashed without any activity or visibility check. firstOnly
        // stops after the first one.
        Scene scene = Scene.getInstance();
        Vector crates = scene.crates;
        Vector hit = (firstOnly == true)
                ? new Vector(1)
                : new Vector(5);
        int i = 0;
        int n = crates.size();
        while (i < n) {
            Walker crate = (Walker) crates.elementAt(i);
            Rect bounds = crate.getTileBounds();
            if (area.intersects(bounds)) {
                hit.addElement(crate);
                crate.smash();
                if (firstOnly == true) return hit;

            }
            i++;
        }
        return hit;
    }

    public static Vector collectActiveUnit(Entity actor, Rect area, Command cmd, boolean firstOnly) {
        // Like collectPlayer, but with no invincibility check, and the push happens before the
        // direction is set.
        Vector hit = new Vector(1);
        GameData data = GameData.getInstance();
        CombatActor unit = data.activeUnit;
        if (unit == null || !unit.isGrounded()) return hit;

        if (!intersectsRect(unit, area)) return hit;

        byte side = hitSide(actor, unit);
        actor.pushAway(unit, cmd.push, true);
        cmd.direction = side;
        unit.moveController.takeHit(cmd, actor);
        hit.addElement(unit);
        if (!unit.isAlive()) {
        }
        return hit;
    }

    public static Vector collectLiveUnits(Entity actor, Rect area, Command cmd, boolean firstOnly) {
        GameData data = GameData.getInstance();
        Vector units = data.liveUnits;
        Vector hit = (firstOnly == true)
                ? new Vector(1)
                : new Vector(5);

        int i = 0;
        int n = units.size();

        while (i < n) {
            PatrolActor patrol = (PatrolActor) units.elementAt(i);
            // Units that are not grounded or that miss the box are skipped. Each unit hit gets
            // effect 43 at its map centre before it is pushed and damaged.
            if (!patrol.isGrounded() || !intersectsRect(patrol, area)) {
                i++;
                continue;
            }

            EffectPool effects = EffectPool.getInstance();
            effects.addEffect((byte) 43, patrol.getFacing(), patrol.getMapX(), patrol.getMapY());
            hit.addElement(patrol);

            byte side = hitSide(actor, patrol);
            cmd.direction = side;
            actor.pushAway(patrol, cmd.push, true);
            patrol.moveController.takeHit(cmd, (CombatActor) actor);

            if (!patrol.isAlive()) {
            }

            if (firstOnly == true) return hit;

            i++;
        }

        return hit;
    }

    public static Vector collectWalls(Entity actor, Rect area, Command cmd, boolean firstOnly) {
        Scene scene = Scene.getInstance();
        Vector walls = scene.walls;
        Vector hit = (firstOnly == true)
                ? new Vector(1)
                : new Vector(5);

        int i = 0;
        int n = walls.size();

        while (i < n) {
            TimedSpawner wall = (TimedSpawner) walls.elementAt(i);
            if (!wall.canHit() || !intersectsRect(wall, area)) {
                i++;
                continue;
            }

            // The effect is spawned only for kind 1 attackers, 20 pixels above the wall's Y. Walls
            // whose canHit is false are skipped.
            if (actor.kind == 1) {
                EffectPool effects = EffectPool.getInstance();
                effects.addEffect((byte) 43, actor.getFacing(), wall.getMapX(), wall.getY() - 20);
            }
            hit.addElement(wall);

            wall.onHit(cmd);
            if (wall.isFinished()) {
            }

            if (firstOnly == true) return hit;

            i++;
        }

        return hit;
    }

    public static Vector collectGuardians(Entity actor, Rect r, Command cmd, boolean firstOnly) {
        // Guardians are tested only for overlap, then handle the hit themselves through onHit.
        Scene scene = Scene.getInstance();
        Vector guardians = scene.guardians;
        Vector hit = (firstOnly == true)
                ? new Vector(1)
                : new Vector(5);

        int i = 0;
        int n = guardians.size();

        while (i < n) {
            Guardian guardian = (Guardian) guardians.elementAt(i);
            if (!intersectsRect(guardian, r)) {
                i++;
                continue;
            }

            hit.addElement(guardian);
            guardian.onHit(actor, cmd);
            if (guardian.isFinished()) {
            }

            if (firstOnly == true) return hit;

            i++;
        }

        return hit;
    }

    public static byte hitSide(Entity actor, Entity other) {
        // towardActor is the facing that points from other to actor, with 4 when the actor is at
        // the same X or to the right. The result is 1 when other faces the actor and 2 otherwise.
        // For example, actor at 100 and other at 80 facing 4 gives 1.
        byte towardActor = (actor.getX() >= other.getX()) ? (byte) 4 : (byte) 3;
        return (other.getFacing() == towardActor) ? (byte) 1 : (byte) 2;
    }

    public static boolean rectsOverlap(Rect r1, Rect r2) {
        boolean hit = false;
        if (r1.intersects(r2)) {
            hit = true;
        }
        return hit;
    }

    public static boolean intersectsRect(Entity actor, Rect r) {
        // Tests the target's collision body, not its view.
        Rect bounds = actor.getTileBounds();
        return rectsOverlap(r, bounds);
    }

    public static boolean interactWith(Entity actor, CombatActor target, Rect r, Command cmd, int selfPush) {
        // Needs both overlap and a grounded target. Both sides are pushed apart before the hit is
        // applied.
        if (!r.intersects(target.getTileBounds())) return false;
        if (!target.isGrounded()) return false;

        actor.pushApart(target, cmd.push, selfPush);
        target.moveController.takeHit(cmd, actor);
        return true;
    }

    /**
     * Facing codes: signedByFacing makes 3 negative and every other value positive, and
     * oppositeFacing pairs 3 with 4 and 1 with 2.
     */
    public byte facing;
    private byte prevFacing;
    public static byte gravity;
    /**
     * Shared by every entity. tileGap is subtracted from the acceleration of collidable entities
     * in moveHalfStep.
     */
    public static byte tileGap;
    public static byte maxFallSpeed;
    /**
     * Friction used by pushAway and pushApart for every push.
     */
    public static byte slideFriction;
    /**
     * Shared map used for tile probes, cell conversion and the viewport. It must be set before any
     * entity moves or converts tiles.
     */
    public static game.Viewport map;
    private byte state;
    private byte prevState;
    public TilePiece view;
    protected byte kind;
    protected short objectId;
    public short imageId;
    /**
     * Each entity owns its own body. applyX and applyY keep its origin in step with the position.
     */
    protected Viewport body = new Viewport();
    private short posX, posY;
    private short prevPosX, prevPosY;
    public boolean finished;
    public boolean xChanged;
    public boolean yChanged;
    private boolean frameReset;
    private int tick;
    private int speedX, speedY;
    private int prevSpeedX, prevSpeedY;
    private int accelX, accelY;
    /**
     * Only the non-collidable branch of moveHalfStep applies this cap.
     */
    private int speedLimitY;
    /**
     * Written by moveHalfStep and read by updateAirState on the same step.
     */
    protected boolean blockedX;
    protected boolean blockedY;
    private byte prevMode, mode;
    /**
     * When true, drawing treats the position as screen pixels and drawVisible skips the view test.
     */
    private boolean screenFixed;
    protected boolean active = true;
    /**
     * Counts calls to slotDone for timed slots. applySlotAction resets it to zero.
     */
    protected short waitCount;
}
