/*
 * An actor that runs a wave sequence through an AnimationPlayer and draws a progress bar and a
 * meter above itself. In init it places itself, builds its body and anchor, and sets up the player
 * with itself as the callback. It also copies a link hitbox over the rectangle between its two
 * points and builds a one-use ScriptEntry aimed at itself. In state 1 the player walking into the
 * link runs that entry. ScriptEntry.run then finds this object by kind 0x32 and its ID and calls
 * handleAction(1), which starts the waves and enters state 2. onBegin then reports to the listener
 * and enters state 3, which moves to 4. When the view's last sub-index is reached in state 4,
 * entryAfter runs, the listener gets onGone and the actor finishes.
 */
package game.event;

import layout.Position;
import app.ui.AnimationFrame;
import app.ui.MediaResource;
import app.ui.Point;
import app.ui.Rect;
import app.ui.ResourceLoader;
import app.ui.TilePiece;
import app.ui.TileSheet;
import app.ui.Utils;
import game.GameData;
import game.Scene;
import game.combat.AnimationPlayer;
import game.combat.MatchScreen;
import game.combat.Callback;
import game.data.ModelData;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public class ChoiceMenu extends Actor implements Callback {

    /** 标记 */
    private static TilePiece mark;

    /** 进度条贴图 */
    private TilePiece meter;

    /** 数字字体贴图表 */
    private static TileSheet numberFont;

    /** 敌人波次ID */
    public short wavesId;

    /** 所在位置X */
    private short placeX;

    /** 所在位置Y */
    private short placeY;

    /** 链接ID */
    private short linkId;

    /** 是否启用 */
    private boolean enabled;

    /** 最大间隔 */
    private short maxProgress;

    /** 消失后运行的脚本条目 */
    private short entryAfter;

    /** 当前间隔 */
    private short progress;

    /** X偏移 */
    private int anchorX;

    /** Y偏移 */
    private int anchorY;

    /** 敌人波次 */
    private AnimationPlayer waves;

    /** 链接 */
    private Hitbox link;

    /** 内置触发脚本 */
    private ScriptEntry startEntry;

    /** 监听器对象 */
    private TriggerGroup listener;

    /** 是否显示提示 */
    public static boolean showHints;

    /** 进度条的阶段 */
    private byte meterStep;

    public ChoiceMenu() {
        this.objectKind = 0x32;
        this.type =  0x0;
    }

    public void load(DataInputStream dis) throws IOException {
        super.load(dis);
        this.wavesId = dis.readShort();
        this.placeX = dis.readShort();
        this.placeY = dis.readShort();
        this.linkId = dis.readShort();
        this.enabled = dis.readBoolean();
        this.maxProgress = dis.readShort();
        this.entryAfter = dis.readShort();
    }

    public int getOffsetX() {
        return this.anchorX;
    }

    public int getOffsetY() {
        return this.anchorY;
    }

    public void onStart() {
    }

    public void onStop() {
    }

    /**
     * Tells the listener that the waves ended, if a listener is set, then enters state 3, which
     * updateLogic moves on to state 4.
     */
    public void onBegin() {
        if (this.listener != null) {
            this.listener.onWavesEnded(this);
        }
        this.setState((byte) 3);
    }

    public void onPause() {
        // The meter starts its intro step only while the actor is switched on.
        if (this.isSwitchedOn()) {
            this.setMeterStep((byte) 1);
        }
    }

    public void onAdvance() {
    }

    public void onTick() {
    }

    public void onCheck() {
    }

    public void setListener(TriggerGroup listener) {
        this.listener = listener;
    }

    public void init() {
        // Progress starts full, so the bar is drawn at its full 19 pixels when progress equals
        // maxProgress.
        this.progress = this.maxProgress;

        this.placeAt(this.placeX, this.placeY);
        this.setState((byte) 1);
        this.initBody();
        this.initAnchor();

        this.waves = new AnimationPlayer();
        ModelData model = GameData.getInstance().findEnemyFactory(this.wavesId);
        this.waves.setSequence(model);
        this.waves.setListener(this);

        // The link area is the rectangle with corners points[0] and points[1].
        Rect rect = Rect.fromCorners(this.points[0][0], this.points[0][1], this.points[1][0], this.points[1][1]);
        this.link = Scene.getInstance().copyLink(this.linkId);
        this.link.setArea(rect);
        // Example: the op code is this kind (0x32), the arg is this object's ID, the flag is 1 and
        // remaining is 1. ScriptEntry.run therefore calls this.handleAction(1). Once a start
        // succeeds, remaining drops to 0 and later runs do nothing. Because this entry is built
        // with create, it has no conditions.
        this.startEntry = ScriptEntry.create((short) 0, this.objectKind, this.getObjectId(), (byte) 1, (short) 1);

        // 进度条、标记和数字字体
        MediaResource[] parts = new ResourceLoader("/r12", false).loadBatch(
                new String[] { "ui53.png", "ui53.sprite", "ui46.png", "ui46.sprite", "ui47.png" });
        this.meter = new TilePiece(parts[0].createImage(), new AnimationFrame(parts[1]));
        this.meter.setVisible(false);
        mark = new TilePiece(parts[2].createImage(), new AnimationFrame(parts[3]));
        // The font image is split into a 1-by-10 tile sheet for the digit row drawn in drawMeter.
        numberFont = TileSheet.ofTileCount(parts[4].createImage(), 1, 10);
    }

    private void initAnchor() {
        if (this.view == null) {
            int width = game.combat.Entity.map.getCellWidth();
            game.combat.Entity.map.getTileHeight();
            // Without a view the anchor is the top-middle of one cell: x 64 with a cell width of
            // 16 gives 72.
            this.anchorX = this.getX() + width / 2;
            this.anchorY = this.getY();
        } else {
            Point point = this.view.getPoint(0);
            this.anchorX = point.x;
            this.anchorY = point.y;
        }
    }

    private void initBody() {
        if (this.view == null) {
            int width = game.combat.Entity.map.getCellWidth();
            int height = game.combat.Entity.map.getCellHeight();
            // The body spans one cell and extends upward from the origin, because its top is at
            // -height.
            this.body.setRect(0, -height, width, height);
        } else {
            this.snapFrame();
        }
    }

    protected void updateLogic() {
        byte state = this.getState();
        switch (state) {
            case 1:
                this.checkEntered();
                break;
            case 3:
                // getNextState always returns 4, so state 3 always moves on to the closing state.
                this.setStateIfLast(this.getNextState());
                break;
            case 4:
                // Waits for the closing animation's last sub-index, so entryAfter and onGone
                // happen once, just before finishing.
                if (this.view.isLastSubIndex()) {
                    Scene.getInstance().runEntry(this.entryAfter);
                    if (this.listener != null) {
                        this.listener.onGone(this);
                    }
                    this.setFinished(true);
                }
                break;
        }

        // The waves keep ticking in every state except idle 1 and closing 4.
        if (state != 1 && state != 4 ) {
            this.waves.update();
            if (this.isSwitchedOn() && this.waves.isPlaying() && showHints) {
                this.updateMeter();
            }
        }
    }

    private void checkEntered() {
        MatchScreen player = GameData.getInstance().player;
        if (!player.canInteract()) {
            return;
        }
        if (!this.enabled) {
            return;
        }

        // Disabling the link on contact stops it from firing every frame, and it is re-enabled
        // only once the player leaves. Even so, startEntry fires handleAction only until its
        // single use is consumed.
        if (this.link.collidesWith(player)) {
            this.link.disable();
            this.startEntry.run();
        } else if (this.link.isLeaving(player)) {
            this.link.enable();
        }
    }

    public void setStateAndFacing(byte state, byte facing) {
        if (this.view == null) {
            return;
        }
        switch (state) {
            case 1:
                this.view.setIndex(sequence(0));
                break;
            case 2:
                this.view.setIndex(sequence(1));
                break;
            case 3:
                this.view.setIndex(sequence(2));
                break;
            case 4:
                this.meter.setVisible(false);
                this.view.setIndex(sequence(3));
                break;
        }
    }

    /**
     * 1 starts only when idle, and 2 stops only when running; each returns false when it does
     * nothing. 3 toggles and always returns true. Any other value returns false.
     */
    public boolean handleAction(int actionIndex) {
        boolean handled = false;
        switch (actionIndex) {
            case 1:
                if (!this.wavesRunning()) {
                    this.startWaves();
                    handled = true;
                }
                break;
            case 2:
                if (this.wavesRunning()) {
                    this.stopWaves();
                    handled = true;
                }
                break;
            case 3:
                if (this.wavesRunning()) {
                    this.stopWaves();
                } else {
                    this.startWaves();
                }
                handled = true;
                break;
        }


        return handled;
    }

    public boolean wavesRunning() {
        return this.waves.isPlaying();
    }

    public void startWaves() {
        this.waves.start();
        this.setState((byte) 2);
    }

    public void stopWaves() {
        this.waves.stop();
        this.setState((byte) 1);
    }

    private byte getMeterStep() {
        return meterStep;
    }

    public void setMeterStep(byte step) {
        // Step 1 makes the meter visible and restarts it at frame 0, and steps 2 and 3 select
        // frames 1 and 2. Any other value is only stored.
        switch (step) {
            case 1:
                this.meter.setVisible(true);
                this.meter.setIndex(0);
                break;
            case 2:
                this.meter.setIndex(1);
                break;
            case 3:
                this.meter.setIndex(2);
                break;
        }
        this.meterStep = step;
    }

    private void updateMeter() {
        // Step 1 moves to 2 when the intro frame ends. Step 2 moves to 3 when delay ticks reach
        // group.count - 1: with a count of 10, that is at tick 9. Step 3 hides the meter at its
        // last sub-index.
        switch (this.getMeterStep()) {
            case 1:
                if (this.meter.isLastSubIndex()) {
                    this.setMeterStep((byte) 2);
                }
                break;
            case 2:
                if (this.waves.getDelayTicks() >= this.waves.group.count - 1) {
                    this.setMeterStep((byte) 3);
                }
                break;
            case 3:
                if (this.meter.isLastSubIndex()) {
                    this.meter.setVisible(false);
                }
                break;
        }
    }

    public void draw(Graphics g) {
        super.draw(g);

        // Nothing beyond the base sprite is drawn when progress is empty, the actor is switched
        // off or hints are off.
        if (this.progress <= 0 || !this.isSwitchedOn() || !showHints) {
            return;
        }

        int drawX;
        int drawY;
        {
            int x = this.getX(), y = this.getY();
            Position camera = game.combat.Entity.map.getPosition();
            drawX = camera.toLocalX(x) + 25;
            // Net offset from the screen position: 25 right and (tile height - 4) up. A tile 32
            // high puts drawY 28 above the actor's y.
            drawY = camera.toLocalY(y) - (this.getTileBounds().height + 6) + 10;
        }

        this.drawProgress(g, drawX, drawY);
        if (this.wavesRunning()) {
            this.drawMeter(g, drawX, drawY - 10);
        }
    }

    private void drawProgress(Graphics g, int drawX, int drawY) {
        mark.draw(g, drawX, drawY);
        if (this.maxProgress <= 0) {
            return;
        }

        // 进度条最长19像素
        int fillW = this.progress * 19 / this.maxProgress;
        if (fillW <= 0) {
            return;
        }

        int fillStartX = drawX - 9;
        // The bar begins 9 pixels left of drawX. drawLine includes both ends, so each line is
        // fillW - 1 pixels long: 18 for a full bar.
        int fillEndX = fillStartX + fillW - 2;
        // The bar is three one-pixel rows, from drawY - 6 to drawY - 4, each in its own colour.
        int fillTopY = drawY - 1 - 5;

        g.setColor(0x56B379);
        g.drawLine(fillStartX, fillTopY, fillEndX, fillTopY);
        fillTopY++;

        g.setColor(0xABFFCB);
        g.drawLine(fillStartX, fillTopY, fillEndX, fillTopY);
        fillTopY++;

        g.setColor(0x3B8055);
        g.drawLine(fillStartX, fillTopY, fillEndX, fillTopY);
    }

    private void drawMeter(Graphics g, int drawX, int drawY) {
        if (!meter.isVisible() || !this.wavesRunning()) {
            return;
        }

        meter.draw(g, drawX, drawY);
        // The meter animation advances once per draw call, not per logic update.
        meter.nextSubIndex();
        if (this.getMeterStep() == 2) {
            final int cap = 3;
            int remain = this.waves.group.count - this.waves.getDelayTicks();
            // The number is shown only when the remaining count is a multiple of 3, and shows
            // remain / 3. A count of 10 with 4 ticks leaves 6 and draws "2"; with 5 ticks, 5
            // remain and nothing is drawn.
            if (remain % cap == 0) {
                int[] digits = Utils.digits(remain / cap);
                int y = drawY - meter.image.getHeight() + 16 + 5;
                numberFont.drawTileRow(g, digits, drawX, y, 0, Graphics.TOP | Graphics.HCENTER);
            }
        }
    }

    private byte getNextState() {
        return 4;
    }
}
