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

public abstract class Actor2 {

    // ── 複製資料 ─────────────────────────────────────────────────────────
    public void copyFrom(Actor2 other) {
        view       = new TilePiece(other.view);
        kind       = other.kind;
        xOffset    = other.xOffset;
        speed      = other.speed;
        mode       = other.mode;
        prevMode   = other.prevMode;
    }

    // ── 更新 ─────────────────────────────────────────────────────────────
    public abstract void update();
    public abstract void setStateAndFacing(byte newState, byte newFacing);

    // ── 顯示 View ───────────────────────────────────────────────────────
    public void setView(Image img, AnimationFrame seq) {
        view = new TilePiece(img, seq);
    }

    public void setView(PieceRenderer atlas, AnimationFrame seq) {
        view = new TilePiece(atlas, seq);
    }

    public void clearView() {
        view = null;
    }

    public void setViewVisible(boolean visible) {
        if (view != null) view.setVisible(visible);
    }

    // ── 資料欄位 ─────────────────────────────────────────────────────────
    public short getXOffset() { return xOffset; }
    public byte  getKind()    { return kind; }

    public void setXOffset(int xoffset) { xOffset = (short) xoffset; }
    public short getSpeed() { return speed; }

    // ── 座標 ────────────────────────────────────────────────────────────
    public int getMapX() { return body.getCenterX(); }
    public int getMapY() { return body.getCenterY(); }

    // ── 狀態與朝向 ──────────────────────────────────────────────────────
    public void setFacing(byte dir) { setStateAndDir(state, dir); }
    public void setState(byte newState)  { setStateAndDir(newState, facing); }

    public void setStateAndDir(byte newState, byte newFacing) {
        if (state == newState && facing == newFacing) return;
        changeState(newState, newFacing);
    }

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
        frameReset = v;
        if (frameReset) tick = 0;
    }

    protected void advanceTick() {
        tick++;
        if (tick >= Integer.MAX_VALUE - 10) tick = 0;
    }

    protected boolean isFrameReset() { return frameReset; }
    protected int getTick() { return tick; }

    // ── 位置向量 ────────────────────────────────────────────────────────
    public void setPosXY(int x, int y) { setPosX(x); setPosY(y); }
    public void setPosX(int x) { prevPosX = posX; posX = x; }
    public void setPosY(int y) { prevPosY = posY; posY = y; }

    public final int getPosX()     { return posX; }
    public final int getPosY()     { return posY; }
    public int getPrevPosY() { return prevPosY; }

    public void setVelX(int v) { velX = v; }
    public void setVelY(int v) { velY = v; }

    public final int getVelX() { return velX; }
    public final int getVelY() { return velY; }

    // ── 模式 ────────────────────────────────────────────────────────────
    public void setMode(byte m) {
        switch (m) {
            case 1:
                setPosXY(0, 0);
                velX = 0; velY = 0;
                break;
            case 2:
                velX = 0;
                break;
            default:
                break;
        }
        prevMode = mode;
        mode = m;
    }

    public byte getMode() { return mode; }

    public boolean isBlocked() { return false; }

    // ── 一格移動 ────────────────────────────────────────────────────────
    public void moveByTiles(int tiles, int factor) {
        int v = signedByFacing(tiles, getFacing());
        int limit = -factor;
        setModeAndPos(v, limit);
    }

    protected void moveRelative(int dist, int step) {
        if (dist <= 0) return;
        int v = signedByFacing(dist, getFacing());
        int limit = (v > 0) ? -step : step;
        setPosAndVel(v, limit);
    }

    public void moveSteps(byte dir, int dist, int step) {
        if (dist <= 0) return;
        int v = signedByFacing(dist, dir);
        int limit = (v > 0) ? -step : step;
        setPosAndVel(v, limit);
    }

    protected void stepForward() {
        setTargetY(targetY + 1);
        setModeAndPos(0, 0);
    }

    // ── 跳躍方向規則 ────────────────────────────────────────────────────
    protected void applyDirectionRules(byte upState, byte leftState, byte rightState) {
        byte curState = getState();

        if (getPrevPosY() < 0) {
            if (canMoveY) setPosY(0);
            if (getPosY() >= 0 && curState == upState) setState(leftState);
            return;
        }

        if (canMoveX) {
            setPosX(0);
            if (!isWaiting() && curState != leftState) setState(leftState);
        }

        if (canMoveY) {
            setMode((byte) 1);
            if (!isWaiting()) setState(rightState);
            afterMove();
        }
    }

    protected void afterMove() {
        if (canFinish()) return;
        onFinish();
    }

    protected boolean canFinish() { return true; }
    protected void onFinish() { }
    protected boolean isWaiting() { return false; }

    protected void setLimits(int v, int limit) {
        velY = v;
        this.limit = limit;
    }

    protected void setModeAndPos(int x, int y) {
        setMode((byte) 2);
        setPosXY(x, y);
    }

    // ── 半步移動 ────────────────────────────────────────────────────────
    protected void moveHalfStep() {
        int py = getPosY();
        int px = getPosX();
        int h  = py + (velY >> 1);

        if (isCollidable()) {
            setPosY(getPosY() + (velY - tileGap));
        } else {
            int next = py + velY;
            if (next > limit) next = limit;
            setPosY(next);
        }

        canMoveX = tryMoveX(px, 1);
        canMoveY = tryMoveY(h, 1);
    }

    protected boolean isCollidable() { return false; }

    // ── X 移動判定 ──────────────────────────────────────────────────────
    public boolean tryMoveX(int dist, int searchMode) {
        if (dist == 0) return false;

        if (searchMode == 1 && getMode() == 1) {
            byte side = getTileOffsetX(dist);
            switch (side) {
                case 1: moveXY(0, -map.getCellHeight()); break;
                case 2: moveXY( 0,  map.getCellHeight()); break;
                default: break;
            }
        }

        Scene scene = Scene.getInstance();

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
        int finalStep = (dist > 0)
                ? MathUtil.min(candidates)
                : MathUtil.max(candidates);

        moveX(finalStep);
        return finalStep != dist;
    }

    private int resolveX(int searchMode, int dist) {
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
        if (dist == 0) return false;

        Scene scene = Scene.getInstance();

        int[] candidates = new int[15];
        candidates[0] = dist;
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
        if (searchMode == 3) {
            if (dist > 0) candidates[12] = 2147483637;
            else if (dist < 0) candidates[12] = -2147483638;
            candidates[13] = candidates[12];
        } else {
            candidates[12] = nearestDistX(scene.foregroundA, dist);
            candidates[13] = nearestDistX(scene.foregroundB, dist);
        }
        candidates[14] = nearestStepY(scene.nullLayer, dist);
        int finalStep = (dist > 0)
                ? MathUtil.min(candidates)
                : MathUtil.max(candidates);

        moveY(finalStep);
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
        Rect c = getTileBounds();
        int hDown = (sign > 0) ? (c.x + c.width + 1) : (c.x - 1);
        int vRow  = c.y + c.height + 1;

        int ix = map.toCellX(hDown);
        int iy = map.toCellY(vRow);

        if (map.selectFlag(ix, iy - 1, 4) == 4 && map.selectFlag(ix, iy - 2, 1) == 1) {
            return 1;
        }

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
        return searchY(dist, getStepLimit(), getStepLimit() | 0x20);
    }

    protected int searchYAlt(int dist) {
        int e = getStepLimit();
        return searchY(dist, e, e);
    }

    protected int scaleByWide(int dist) {
        int wideScale = 128;
        return searchY(dist, wideScale, wideScale);
    }

    protected boolean hasSolidAbove() {
        return body.findFocus(map, getStepLimit() | 0x20) != 0;
    }

    protected int getStepLimit() { return 70; }

    protected void setPosAndVel(int pos, int vel) { setPosX(pos); velX = vel; }

    protected void resolveOverlap() {
        boolean pastLeft  = (velX > 0 && posX < 0);
        boolean pastRight = (velX < 0 && posX > 0);
        if (pastLeft || pastRight) {
            tryMoveX(posX, 1);
            int next = posX + velX;
            if ((pastLeft && next < 0) || (pastRight && next > 0)) {
                setPosX(next);
            } else {
                stopMoving();
            }
        }
    }

    protected void stopMoving() { velX = 0; setPosX(0); }

    public static int signedByFacing(int v, byte dir) {
        int a = Math.abs(v);
        return (dir == 3) ? -a : a;
    }

    // ── 目標座標 ────────────────────────────────────────────────────────
    public void setTargetPos(int x, int y) { setTargetX(x); setTargetY(y); }

    public void setTargetX(int x) {
        if (targetX != x) { applyTargetX(x); xChanged = true; }
    }

    public void setTargetY(int y) {
        if (targetY != y) { applyTargetY(y); yChanged = true; }
    }

    protected void applyTargetX(int x) {
        prevTargetX = targetX;
        targetX = (short) x;
        if (view != null) view.setX(x);
        body.setOriginX(x);
    }

    protected void applyTargetY(int y) {
        prevTargetY = targetY;
        targetY = (short) y;
        if (view != null) view.setY(y);
        body.setOriginY(y);
    }

    protected void setTargetXY(int x, int y) {
        applyTargetX(x);
        applyTargetY(y);
    }

    // ── 完成狀態 ────────────────────────────────────────────────────────
    public boolean isFinished() { return finished; }
    public void setFinished(boolean finished) { this.finished = finished; }

    // ── 狀態變更（動畫最後一幀）──────────────────────────────────────
    public void setStateIfLast(byte newState) {
        if (view.isLastSubIndex()) setState(newState);
    }

    // ── 尺寸/座標轉換 ───────────────────────────────────────────────────
    public void setTargetByTile(int col, int row) {
        int px = tileToPixelX(col);
        int py = tileToPixelY(row);
        setTargetPos(px, py);
    }

    public static int tileToPixelX(int col) { return centerPixel(col, map.getCellWidth()); }
    public static int tileToPixelY(int row) { return tileEndPixel(row, map.getCellHeight()); }

    public static int centerPixel(int block, int blockSize) {
        return CellGrid.product(block, blockSize) + blockSize / 2;
    }

    public static int tileEndPixel(int block, int blockSize) {
        return CellGrid.area(block + 1, blockSize);
    }

    public final int getTargetX() { return targetX; }
    public final int getTargetY() { return targetY; }
    public final short getPrevTargetX() { return prevTargetX; }
    public final short getPrevTargetY() { return prevTargetY; }

    // ── 相交/可視區 ─────────────────────────────────────────────────────
    public boolean isInView() {
        Position vp = map.getPosition();
        return getBodyBounds().intersects(vp.getBounds());
    }

    public boolean isOverlappingView() {
        Position vp = map.getPosition();
        Rect bounds = vp.getBounds();
        Rect viewExtended = new Rect(
                bounds.x - (bounds.width >> 1),
                bounds.y - (bounds.height >> 1),
                bounds.width << 1,
                bounds.height << 1
        );
        return getBodyBounds().intersects(viewExtended);
    }

    // ── 繪製位置 ────────────────────────────────────────────────────────
    public void setFixedDir(boolean fixedDir) { this.fixedDir = fixedDir; }

    public int getDrawX() {
        int tx = targetX;
        if (!fixedDir) tx = map.getPosition().toLocalX(targetX);
        return tx;
    }

    public int getDrawY() {
        int ty = targetY;
        if (!fixedDir) ty = map.getPosition().toLocalY(targetY);
        return ty;
    }

    // ── 目標 Tile ───────────────────────────────────────────────────────
    public int getTargetTileX() { return map.toCellX(targetX); }
    public int getTargetTileY() { return map.toCellY(targetY) - 1; }

    // ── 移動與變形 ──────────────────────────────────────────────────────
    public void moveXY(int x, int y) { moveX(x); moveY(y); }
    public void moveX(int x) { if (x != 0) setTargetX(targetX + x); }
    public void moveY(int y) { if (y != 0) setTargetY(targetY + y); }

    public byte getState() { return state; }
    public byte getPrevState() { return prevState; }
    public byte getFacing() { return facing; }

    public void turnTowards(Actor2 target) {
        int tx = getTargetX();
        int ox = target.getTargetX();
        setFacing((ox <= tx) ? (byte) 3 : (byte) 4);
    }

    public void turnAroundIfNeeded() {
        int cmp = comparePosToTarget();
        if      (cmp == -1) setFacing((byte) 4);
        else if (cmp ==  1) setFacing((byte) 3);
    }

    public int comparePosToTarget() {
        int result = 0;
        Position vp = map.getPosition();
        int tx = getTargetX();
        int left = vp.getX();
        int right = vp.getX() + vp.getWidth();
        int distL = Math.abs(tx - left);
        int distR = Math.abs(tx - right);
        if (distL < distR) result = -1;
        else if (distL > distR) result = 1;
        return result;
    }

    public static byte oppositeFacing(byte facing) {
        int result = 0;
        if      (facing == 3) result = 4;
        else if (facing == 4) result = 3;
        else if (facing == 1) result = 2;
        else if (facing == 2) result = 1;
        return (byte) result;
    }

    // ── 邊界 ────────────────────────────────────────────────────────────
    public Rect getTileBounds() { return body.getCurrentRect(); }
    public Rect getBodyBounds() { return body.getCurrentRect(); }

    protected Rect adjustedRect(Rect base) {
        if (base != null) {
            Rect dst = new Rect(base);
            if (view != null) dst.transform(view.getTileOrientation());
            dst.translate(targetX, targetY);
            return dst;
        }
        return null;
    }

    // ── 與其他 Actor 碰撞 ────────────────────────────────────────────────
    protected int collisionStepX(Actor2 other, int dist) {
        int result = dist;
        if (dist > 0) result = body.distanceLeft(other.body, dist);
        else if (dist < 0) result = body.distanceRight(other.body, dist);
        return result;
    }

    protected int collisionStepY(Actor2 other, int dist) {
        int result = dist;
        if (dist > 0) result = body.distanceDown(other.body, dist);
        else if (dist < 0) result = body.distanceUp(other.body, dist);
        return result;
    }

    protected int collisionDistX(Actor2 other, int dist) {
        return body.gapBelow(other.body, dist);
    }

    protected int nearestDistX(Vector actors, int dist) {
        int result = dist;

        for (int i = 0; i < actors.size(); i++) {
            Actor actor = (Actor) actors.elementAt(i);
            if (actor.isActive()) {
                short kind = actor.getKind();
                byte visibility = actor.getVisibility();
                boolean hiddenState = (visibility == 0);
                if (!hiddenState || actor.isInView()) {
                    if ((dist >= 0 || !actor.isPassableFromBelow()) &&
                        (kind != 1 && kind != 2 && kind != 3 || !((AnimatedProp) actor).isPlaying())) {
                        if (kind == 9) {
                            Walker walker = (Walker) actor;
                            if (walker.isWaiting2() || walker.isFinished()) {
                                continue;
                            }
                        }

                        int d = collisionDistX(actor, dist);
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
        int tileRows = getTileRows();
        if (body.nearestRight(map, tileRows) != 0) return 3;
        if (body.nearestLeft(map, tileRows) != 0) return 4;
        return -1;
    }

    // ── 單步跳過行為 ────────────────────────────────────────────────────
    protected int nearestStepX(Vector actors, int dist) {
        int result = dist;

        for (int i = 0; i < actors.size(); i++) {
            Actor actor = (Actor) actors.elementAt(i);
            if (actor.isActive()) {
                short kind = actor.getKind();
                byte visibility = actor.getVisibility();
                boolean hiddenState = (visibility == 0);
                if (!hiddenState || actor.isInView()) {
                    if (kind != 1 && kind != 2 && kind != 3 || !((AnimatedProp) actor).isPlaying()) {
                        if (kind == 9) {
                            Walker walker = (Walker) actor;
                            if (walker.isWaiting2() || walker.isFinished()) {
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
        int result = dist;

        for (int i = 0; i < actors.size(); i++) {
            Actor actor = (Actor) actors.elementAt(i);
            if (actor.isActive()) {
                short kind = actor.getKind();
                byte visibility = actor.getVisibility();
                boolean hiddenState = (visibility == 0);
                if (!hiddenState || actor.isInView()) {
                    if ((dist >= 0 || !actor.isPassableFromBelow()) &&
                        (kind != 1 && kind != 2 && kind != 3 || !((AnimatedProp) actor).isPlaying())) {
                        if (kind == 9) {
                            Walker walker = (Walker) actor;
                            if (walker.isWaiting2() || walker.isFinished()) {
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
            if (actor.isActive() && visibility != 0 &&
                (kind != 1 && kind != 2 && kind != 3 || !((AnimatedProp) actor).isPlaying())) {
                if (kind == 9) {
                    Walker walker = (Walker) actor;
                    if (walker.isWaiting2() || walker.isFinished()) {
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

    public boolean collidesWith(Actor2 other) { return body.intersects(other.body); }
    protected boolean touchesBody(Actor2 other) { return body.touches(other.body); }

    protected int getTileValue(int sx) {
        return body.findFocusAlt(map, sx);
    }

    // ── 與地圖格子相交判定 ──────────────────────────────────────────────
    protected static boolean isInRect(int x1, int y1, int x2, int y2) {
        Rect c = Rect.fromCorners(x1, y1, x2, y2);
        return Viewport.findFirst(c, map, 2) == 0;
    }

    // ── 站位與推開 ─────────────────────────────────────────────────────
    private int getTileRows() { return 6; }

    /** 檢查給定位移是否可通行（無碰撞） */
    protected boolean canPassTo(int sx) {
        Rect head = new Rect(getTileBounds());
        head.translate(sx, 0);
        int r1 = Viewport.nearestIn(head, map, 102);
        head.translate(0, map.getCellHeight());
        int r2 = Viewport.nearestIn(head, map, 102);
        boolean bad = (r1 != 0 || r2 != 0);
        return (bad == false);
    }

    // ── 反轉（視角/動畫）──────────────────────────────────────────────
    public void setPlayerAnim(byte dir) {
        int h = 0;
        if (dir == 3 || dir == 5) h = 2;
        view.setTileOrientation(h);
        body.setInsetValue(h);
    }

    public void setOtherAnim(byte dir) {
        int h = 0;
        if (dir == 4 || dir == 6) h = 2;
        view.setTileOrientation(h);
        body.setInsetValue(h);
    }

    // ── 繪製 ────────────────────────────────────────────────────────────
    public void draw(Graphics g) {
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

    protected static boolean overlapsTile(Actor2 actor, Rect box) {
        return box.intersects(actor.body.getCurrentRect());
    }

    // ── 置於幀位置 ──────────────────────────────────────────────────────
    public void stepToTile(int frameIndex) {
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
        int idx = view.getBoardIndex();
        body.setRectTo(view.board.getRect(idx));
    }

    protected void stepBack() { stepToTile(-1); }

    protected void snapFrame() { snapToTile(); }

    public boolean tryHit(CombatActor target, Rect box, Rect other, int code) {
        boolean hit = false;
        if (box.intersects(other)) {
            target.moveByStep(code);
            hit = true;
        }
        return hit;
    }

    public boolean tryHit(CombatActor target, Rect box, int code) {
        return tryHit(target, box, target.getTileBounds(), code);
    }

    // ── 面向與反作用 ────────────────────────────────────────────────────
    public void pushAway(Actor2 other, int dist, boolean faceTarget) {
        if (faceTarget) faceTarget(other);
        if (dist > 0) {
            other.moveSteps(oppositeFacing(other.getFacing()), dist, speedMode);
        }
    }

    public void faceTarget(Actor2 other) {
        int tx = getTargetX();
        int ox = other.getTargetX();
        if (ox >= tx) other.setFacing((byte) 3);
        else         other.setFacing((byte) 4);
    }

    public void interactFacing(CombatActor target, int targetStep, int selfStep) {
        byte mode = speedMode;

        int opp, me, meStep, tgtStep;

        // opp：對手朝向；me：對手移動方向；meStep：自己朝向；tgtStep：自己移動方向
        if (target.getTargetX() < getTargetX()) {
            opp = 4;
            me = 3;
            meStep = 3;
            tgtStep = 4;
        } else {
            opp = 3;
            me = 4;
            meStep = 4;
            tgtStep = 3;
        }

        target.setFacing((byte) opp);
        target.moveSteps((byte) me, targetStep, mode);
        setFacing((byte) meStep);
        moveSteps((byte) tgtStep, selfStep, mode);
    }

    // ── 啟用 ────────────────────────────────────────────────────────────
    public void setActive(boolean value) { active = value; }
    public boolean isActive() { return active; }

    // ── 中心對齊 ────────────────────────────────────────────────────────
    public void centerOnTile(int itemId, int anchor) {
        int r = body.getCenterX();
        int b = body.getOriginY();
        Rect dim = body.getCurrentRect();
        int w = dim.width / 2;
        int h = dim.height / 2;

        int xself = 0, yself = 0;
        int xmap  = 0, ymap  = 0;

        switch (anchor) {
            case 0: xself = 0; yself = h; break;
            case 1: xself = 0; yself = 0; break;
            default: xself = 0; yself = h; break;
        }
        yself += Math.min(ymap, h);
        if (yself < 18) yself = 18;

        ItemData slave = ItemData.getInstance();
        int base = r + xself;
        int bottom = b - yself;
        slave.drop(itemId, base, bottom);
    }

    // ── 清單過濾 ────────────────────────────────────────────────────────
    public static void cullDead(Vector list) {
        int i = list.size() - 1;
        while (i >= 0) {
            Actor2 a = (Actor2) list.elementAt(i);
            a.update();
            if (a.isFinished()) list.removeElementAt(i);
            i--;
        }
    }

    public static void updateIfVisible(Vector list) {
        int count = list.size();
        int i = count - 1;
        while (i >= 0) {
            Actor2 a = (Actor2) list.elementAt(i);
            if (a.isOverlappingView()) a.update();
            i--;
        }
    }

    public static void updateEach(Vector list) {
        int i = list.size() - 1;
        while (i >= 0) {
            Actor2 a = (Actor2) list.elementAt(i);
            a.update();
            i--;
        }
    }

    // ── 清單繪製 ────────────────────────────────────────────────────────
    public static void drawEach(Graphics g, Vector list) {
        int count = list.size();
        int i = 0;
        while (i < count) {
            Actor2 a = (Actor2) list.elementAt(i);
            a.draw(g);
            i++;
        }
    }

    public static void drawVisible(Graphics g, Vector list) {
        int count = list.size();
        int idx = 0;
        while (idx < count) {
            Actor2 a = (Actor2) list.elementAt(idx);
            if (a.fixedDir || a.isInView()) a.draw(g);
            idx++;
        }
    }

    // ── 狀態機 ──────────────────────────────────────────────────────────
    protected boolean advanceSlots(SlotList seq) {
        boolean result = false;
        Slot it = seq.getCurrent();
        if (it.id <= 0) {
            result = true;
        } else {
            byte curState = seq.getState();
            if (curState == 0) {
                onPacket(it);
                seq.markReady();
            }

            boolean hit = false;
            if      (curState == 1) hit = handlePacket(it);
            else if (curState == 2) hit = true;

            Slot cur = seq.getCurrent();
            if (it.id == cur.id && hit) {
                seq.markClosed();
                short nextId = it.tag;
                if (nextId >= 0 && nextId < seq.getSize()) {
                    seq.setCurrent(nextId);
                } else {
                    result = true;
                }
            }
        }
        return result;
    }

    public void onPacket(Slot item) { }

    public boolean handlePacket(Slot cmd) {
        return true;
    }

    protected void advanceSubIndex(boolean finished) {
        if (!isFrameReset() && !finished) {
            if (view != null) view.nextSubIndex();
        }
    }

    // ── 行為 Slot 工廠 ──────────────────────────────────────────────────
    public Slot makeSlot(short id, short duration, short moveX, short moveY,
                               short mode, short state, short dir) {
        Slot item = new Slot(id);
        item.count = duration;
        item.limit = moveX;
        item.offset = moveY;
        int[] v = new int[3];
        v[0] = mode;
        v[1] = state;
        v[2] = dir;
        item.values = v;
        return item;
    }

    protected void applySlotAction(Slot it) {
        byte ns  = (byte) it.values[0];
        byte cur = getState();
        if (ns == 0) ns = cur;

        byte dir = (byte) it.values[1];
        byte curfacing = getFacing();
        if      (dir == -1) dir = curfacing;
        else if (dir == -2) dir = oppositeFacing(curfacing);

        setStateAndDir(ns, dir);
        waitCount = 0;
    }

    protected boolean slotDone(Slot it) {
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

    protected void runJumpAction(Slot step) {
        int curX = getTargetX();
        boolean leftToRight = (resolveStateVar(step.values[0], false) >= curX);
        setFacing(leftToRight ? (byte) 4 : (byte) 3);
        step.values[5] = Slot.toInt(leftToRight);

        int dx = (int) step.values[1];
        int dtx = (int) step.values[2];
        boolean isTile = Slot.toBool(step.values[3]);
        if (isTile) {
            dx = Math.abs(dx);
            dtx = Math.abs(dtx);
            if (!leftToRight) { dx = -dx; dtx = -dtx; }
        }
        setPosX(dx);
        setVelX(dtx);
    }

    protected boolean checkJumpDone(Slot step) {
        int tx = resolveStateVar(step.values[0], false);
        boolean verifyTile = Slot.toBool(step.values[4]);
        boolean leftToRight = Slot.toBool(step.values[5]);
        return moveBounded(tx, verifyTile, leftToRight);
    }

    protected int resolveStateVar(int vi, boolean isPx) {
        int v = GameplayController.resolveVar(vi);
        if (!isPx) v = tileToPixelX(v);
        return v;
    }

    protected int tileOrPixel(int val, boolean isPx) {
        int v = GameplayController.resolveVar(val);
        if (!isPx) v = tileToPixelY(v);
        return v;
    }

    public boolean moveBounded(int targetX, boolean useMove, boolean leftToRight) {
        int x = getPosX();
        int sx = getVelX();
        if (useMove) tryMoveX(x, 1);
        else         moveX(x);

        x += sx;
        int tx = getTargetX();
        boolean reached = false;
        if (leftToRight) {
            if (tx >= targetX) { tx = targetX; reached = true; }
        } else {
            if (tx <= targetX) { tx = targetX; reached = true; }
        }
        setTargetX(tx);
        setPosX(x);
        return reached;
    }

    protected void applyTargetStep(Slot step) {
        int curY = getTargetY();
        boolean leftToRight = (step.values[0] >= curY);
        step.values[5] = Slot.toInt(leftToRight);
        int dx = (int) step.values[1];
        int dtx = (int) step.values[2];
        boolean isTile = Slot.toBool(step.values[3]);
        if (isTile) {
            dx = Math.abs(dx);
            dtx = Math.abs(dtx);
            if (!leftToRight) { dx = -dx; dtx = -dtx; }
        }
        setPosY(dx);
        setVelY(dtx);
    }

    protected boolean runMoveAction(Slot step) {
        int ty = (int) step.values[0];
        boolean verifyTile = Slot.toBool(step.values[4]);
        boolean leftToRight = Slot.toBool(step.values[5]);
        return moveTowardTarget(ty, verifyTile, leftToRight);
    }

    protected boolean moveTowardTarget(int targetY, boolean useMove, boolean leftToRight) {
        int y = getPosY();
        int sy = getVelY();
        if (useMove) {
            boolean blocked = tryMoveY(y, 1);
            if (blocked == false) blocked = false;
            else return blocked;
        }
        else moveY(y);

        y += sy;
        int ty = getTargetY();
        boolean reached = false;
        if (leftToRight) {
            if (ty >= targetY) { ty = targetY; reached = true; }
        } else {
            if (ty <= targetY) { ty = targetY; reached = true; }
        }
        setTargetY(ty);
        setPosY(y);
        return reached;
    }

    protected void applyActiveFlag(Slot step) {
        boolean active = (step.values[0] != 0);
        setActive(active);
    }

    public Slot makeSlotThree(short id, byte actions, int startX, int endX) {
        Slot step = new Slot(id);
        int[] v = new int[3];
        v[0] = actions;
        v[1] = startX;
        v[2] = endX;
        step.values = v;
        return step;
    }

    protected void applyTileTarget(Slot step) {
        byte ns = (byte) step.values[0];
        int curX = getTargetX();
        int edgeX = (int) step.values[1];
        int dist = (int) step.values[2];
        byte dir = (curX <= edgeX) ? (byte) 4 : (byte) 3;
        int v = signedByFacing(dist, dir);
        setStateAndDir(ns, dir);
        setPosX(v);
        setVelX(0);
    }

    protected boolean isReady(Slot cmd) {
        return true;
    }

    protected boolean runWaitAction(Slot step) {
        return moveBounded(step.values[1], true, getFacing() == 4);
    }

    // ── 事件回合（地圖）─────────────────────────────────────────────────
    public void runScriptAction(int id) {
        Scene scene = Scene.getInstance();
        EntryData ev = scene.findSpawnPoint(xOffset);

        switch (ev.flags) {
            case 1:
                setTargetByTile(ev.posX, ev.posY);
                setPosY(ev.layer);
                setMode((byte) 1);
                break;
            default:
                break;
        }

        scene.runEntry(ev.zone);
    }

    // ── 攻擊判定 ─────────────────────────────────────────────────
    public static boolean runAction(CombatActor actor) {
        int index = -1;
        if (actor.animator != null) {
            Action specs = actor.getFrame();
            index = specs.hitFrame;
            int current = actor.view.getBoardIndex();
            if (current == index) {
                Rect e = actor.view.getFrameRect(0);
                Command cmd = specs.command;
                boolean flag = specs.shakes;
                return tryHitTargets(actor, e, cmd, flag);
            }
            return false;
        }
        return false;
    }

    // ── 攻擊碰撞 ────────────────────────────────────────────────────────
    public static boolean tryHitTargets(Actor2 actor, Rect r, Command cmd, boolean collect) {
        boolean hit = false;

        int flars = 0;
        int liveUnits = 0;
        int water = 0;
        int walkers = 0;
        int cutscene = 0;
        int activeUnit = 0;

        Vector vl = null;
        Vector vau = null;
        Vector vwk = null;
        Vector vpl = null;
        Vector vwt = null;
        Vector vcs = null;

        if (actor.getKind() == 1) {
            vl = collectLiveUnits(actor, r, cmd, false);
            vau = collectActiveUnit(actor, r, cmd, false);
            vwk = collectWalkers(actor, r, false);
            vwt = collectWaters(actor, r, cmd, false);
            vcs = collectCutscenes(actor, r, cmd, false);
        } else {
            vpl = collectPlayer(actor, r, cmd, false);
        }

        if (vl != null) flars = (vl.size() > 0) ? 1 : 0;
        if (vau != null) liveUnits = (vau.size() > 0) ? 1 : 0;
        if (vwk != null) water = (vwk.size() > 0) ? 1 : 0;
        if (vpl != null) walkers = (vpl.size() > 0) ? 1 : 0;
        if (vwt != null) cutscene = (vwt.size() > 0) ? 1 : 0;
        if (vcs != null) activeUnit = (vcs.size() > 0) ? 1 : 0;
        if (flars != 0 || liveUnits != 0 || water != 0 || walkers != 0 || cutscene != 0 || activeUnit != 0) hit = true;
        if ((flars != 0 || liveUnits != 0) && collect) {
            GameplayController slave = GameplayController.getInstance();
            slave.shakeView(1, false);
        }
        return hit;
    }

    public static Vector collectPlayer(Actor2 actor, Rect r, Command cmd, boolean breakdown) {
        Vector vl = new Vector(1);
        GameData slave = GameData.getInstance();
        PlayerActor la = slave.player;
        if (la == null || !la.isGrounded()) return vl;

        if (!intersectsRect(la, r)) return vl;
        if (la.isInvincible()) return vl;

        byte dst = directionBetween(actor, la);
        cmd.direction = dst;
        actor.pushAway(la, cmd.push, true);
        la.moveController.takeHit(cmd, actor);
        vl.addElement(la);
        if (!la.isAlive()) {
        }
        return vl;
    }

    public static Vector collectWalkers(Actor2 actor, Rect area, boolean twice) {
        Scene scene = Scene.getInstance();
        Vector vScene = scene.crates;
        Vector vl = (twice == true)
                ? new Vector(1)
                : new Vector(5);
        int i = 0;
        int n = vScene.size();
        while (i < n) {
            Walker wk = (Walker) vScene.elementAt(i);
            Rect b3 = wk.getTileBounds();
            if (area.intersects(b3)) {
                vl.addElement(wk);
                wk.startIdle();
                if (twice == true) return vl;

            }
            i++;
        }
        return vl;
    }

    public static Vector collectActiveUnit(Actor2 actor, Rect area, Command cmd, boolean twice) {
        Vector vl = new Vector(1);
        GameData slave = GameData.getInstance();
        CombatActor la = slave.activeUnit;
        if (la == null || !la.isGrounded()) return vl;

        if (!intersectsRect(la, area)) return vl;

        byte direction = directionBetween(actor, la);
        actor.pushAway(la, cmd.push, true);
        cmd.direction = direction;
        la.moveController.takeHit(cmd, actor);
        vl.addElement(la);
        if (!la.isAlive()) {
        }
        return vl;
    }

    public static Vector collectLiveUnits(Actor2 actor, Rect area, Command cmd, boolean breakdown) {
        GameData slave = GameData.getInstance();
        Vector vScene = slave.liveUnits;
        Vector vl = (breakdown == true)
                ? new Vector(1)
                : new Vector(5);

        int i = 0;
        int n = vScene.size();

        while (i < n) {
            PatrolActor patrol = (PatrolActor) vScene.elementAt(i);
            if (!patrol.isGrounded() || !intersectsRect(patrol, area)) {
                i++;
                continue;
            }

            EffectPool slaveEffect = EffectPool.getInstance();
            slaveEffect.addEffect((byte) 43, patrol.getFacing(), patrol.getMapX(), patrol.getMapY());
            vl.addElement(patrol);

            byte direction = directionBetween(actor, patrol);
            cmd.direction = direction;
            actor.pushAway(patrol, cmd.push, true);
            patrol.moveController.takeHit(cmd, (CombatActor) actor);

            if (!patrol.isAlive()) {
            }

            if (breakdown == true) return vl;

            i++;
        }

        return vl;
    }

    public static Vector collectWaters(Actor2 actor, Rect area, Command cmd, boolean breakdown) {
        Scene scene = Scene.getInstance();
        Vector vScene = scene.walls;
        Vector vl = (breakdown == true)
                ? new Vector(1)
                : new Vector(5);

        int i = 0;
        int n = vScene.size();

        while (i < n) {
            TimedSpawner triggered = (TimedSpawner) vScene.elementAt(i);
            if (!triggered.canHit() || !intersectsRect(triggered, area)) {
                i++;
                continue;
            }

            if (actor.kind == 1) {
                short offset = 10;
                if (actor.getFacing() == 3) offset = -10;
                EffectPool slaveEffect = EffectPool.getInstance();
                slaveEffect.addEffect((byte) 43, actor.getFacing(), triggered.getMapX(), triggered.getTargetY() - 20);
            }
            vl.addElement(triggered);

            triggered.onHit(cmd);
            if (triggered.isFinished()) {
            }

            if (breakdown == true) return vl;

            i++;
        }

        return vl;
    }

    public static Vector collectCutscenes(Actor2 actor, Rect r, Command cmd, boolean collect) {
        Scene scene = Scene.getInstance();
        Vector vScene = scene.guardians;
        Vector vl = (collect == true)
                ? new Vector(1)
                : new Vector(5);

        int i = 0;
        int n = vScene.size();

        while (i < n) {
            Guardian guardian = (Guardian) vScene.elementAt(i);
            if (!intersectsRect(guardian, r)) {
                i++;
                continue;
            }

            vl.addElement(guardian);
            guardian.onHit(actor, cmd);
            if (guardian.isFinished()) {
            }

            if (collect == true) return vl;

            i++;
        }

        return vl;
    }

    public static byte directionBetween(Actor2 actor, Actor2 other) {
        byte right = (actor.getTargetX() >= other.getTargetX()) ? (byte) 4 : (byte) 3;
        return (other.getFacing() == right) ? (byte) 1 : (byte) 2;
    }

    public static boolean rectContains(Rect r1, Rect r2) {
        boolean hit = false;
        if (r1.intersects(r2)) {
            hit = true;
        }
        return hit;
    }

    public static boolean intersectsRect(Actor2 actor, Rect r) {
        Rect bounds = actor.getTileBounds();
        return rectContains(r, bounds);
    }

    public static boolean interactWith(Actor2 actor, CombatActor target, Rect r, Command cmd, int flar) {
        if (!r.intersects(target.getTileBounds())) return false;
        if (!target.isGrounded()) return false;

        actor.interactFacing(target, cmd.push, flar);
        target.moveController.takeHit(cmd, actor);
        return true;
    }

    public byte facing;
    private byte prevFacing;
    public static byte dirFlag;
    public static byte tileGap;
    public static byte flipDir;
    public static byte speedMode;
    public static game.Viewport map;
    private byte state;
    private byte prevState;
    public TilePiece view;
    protected byte kind;
    protected short xOffset;
    public short speed;
    protected Viewport body = new Viewport();
    private short targetX, targetY;
    private short prevTargetX, prevTargetY;
    public boolean finished;
    public boolean xChanged;
    public boolean yChanged;
    private boolean frameReset;
    private int tick;
    private int posX, posY;
    private int prevPosX, prevPosY;
    private int velX, velY;
    private int limit;
    protected boolean canMoveX;
    protected boolean canMoveY;
    private byte prevMode, mode;
    private boolean fixedDir;
    protected boolean active = true;
    protected short waitCount;
}
