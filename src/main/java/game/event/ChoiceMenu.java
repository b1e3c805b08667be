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
import game.combat.PlayerActor;
import game.combat.Callback;
import game.data.ModelData;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public class ChoiceMenu extends Actor implements Callback {

    /** 游标图标 */
    private static TilePiece cursorIcon;

    /** 进度条贴图 */
    private TilePiece meter;

    /** 数字字体贴图表 */
    private static TileSheet numberFont;

    /** 场景ID */
    public short sceneId;

    /** 世界坐标系数X */
    private short posX2;

    /** 世界坐标系数Y */
    private short posY2;

    /** 触发器ID */
    private short ownerId;

    /** 是否启用 */
    private boolean enabled;

    /** 最大间隔 */
    private short maxProgress;

    /** 目标ID */
    private short nextId;

    /** 当前间隔 */
    private short progress;

    /** X偏移 */
    private int anchorX;

    /** Y偏移 */
    private int anchorY;

    /** 动画播放器 */
    private AnimationPlayer choices;

    /** 单位贴图 */
    private Hitbox sprite;

    /** 内置触发脚本 */
    private ScriptEntry script2;

    /** 监听器对象 */
    private TriggerGroup listener;

    /** 是否显示提示 */
    public static boolean showHints;

    /** 模式 */
    private byte mode2;

    public ChoiceMenu() {
        this.kind2 = 0x32;
        this.type =  0x0;
    }

    public void load(DataInputStream dis) throws IOException {
        super.load(dis);
        this.sceneId = dis.readShort();
        this.posX2 = dis.readShort();
        this.posY2 = dis.readShort();
        this.ownerId = dis.readShort();
        this.enabled = dis.readBoolean();
        this.maxProgress = dis.readShort();
        this.nextId = dis.readShort();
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

    public void onBegin() {
        if (this.listener != null) {
            this.listener.onFirst(this);
        }
        this.setState((byte) 3);
    }

    public void onPause() {
        if (this.isActive2()) {
            this.setMode2((byte) 1);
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
        this.progress = this.maxProgress;

        this.placeAt(this.posX2, this.posY2);
        this.setState((byte) 1);
        this.initCamera();
        this.initAnchor();

        this.choices = new AnimationPlayer();
        ModelData model = GameData.getInstance().findEnemyFactory(this.sceneId);
        this.choices.setSequence(model);
        this.choices.setListener(this);

        Rect rect = Rect.fromCorners(this.points[0][0], this.points[0][1], this.points[1][0], this.points[1][1]);
        this.sprite = Scene.getInstance().copyLink(this.ownerId);
        this.sprite.setArea(rect);
        this.script2 = ScriptEntry.create((short) 0, this.kind2, this.getXOffset(), (byte) 1, (short) 1);

        // 进度条、游标图标和数字字体
        MediaResource[] parts = new ResourceLoader("/r12", false).loadBatch(
                new String[] { "ui53.png", "ui53.sprite", "ui46.png", "ui46.sprite", "ui47.png" });
        this.meter = new TilePiece(parts[0].createImage(), new AnimationFrame(parts[1]));
        this.meter.setVisible(false);
        cursorIcon = new TilePiece(parts[2].createImage(), new AnimationFrame(parts[3]));
        numberFont = TileSheet.ofTileCount(parts[4].createImage(), 1, 10);
    }

    private void initAnchor() {
        if (this.view == null) {
            int width = game.combat.Actor2.map.getCellWidth();
            game.combat.Actor2.map.getTileHeight();
            this.anchorX = this.getTargetX() + width / 2;
            this.anchorY = this.getTargetY();
        } else {
            Point point = this.view.getPoint(0);
            this.anchorX = point.x;
            this.anchorY = point.y;
        }
    }

    private void initCamera() {
        if (this.view == null) {
            int width = game.combat.Actor2.map.getCellWidth();
            int height = game.combat.Actor2.map.getCellHeight();
            this.body.setRect(0, -height, width, height);
        } else {
            this.snapFrame();
        }
    }

    protected void updateLogic() {
        byte state = this.getState();
        switch (state) {
            case 1:
                this.updateSelection();
                break;
            case 3:
                this.setStateIfLast(this.getNextState());
                break;
            case 4:
                if (this.view.isLastSubIndex()) {
                    Scene.getInstance().runEntry(this.nextId);
                    if (this.listener != null) {
                        this.listener.onSecond(this);
                    }
                    this.setFinished(true);
                }
                break;
        }

        if (state != 1 && state != 4 ) {
            this.choices.update();
            if (this.isActive2() && this.choices.isPlaying() && showHints) {
                this.updateMode();
            }
        }
    }

    private void updateSelection() {
        PlayerActor player = GameData.getInstance().player;
        if (!player.canInteract()) {
            return;
        }
        if (!this.enabled) {
            return;
        }

        if (this.sprite.collidesWith(player)) {
            this.sprite.disable();
            this.script2.run();
        } else if (this.sprite.isLeaving(player)) {
            this.sprite.enable();
        }
    }

    public void setStateAndFacing(byte state, byte facing) {
        if (this.view == null) {
            return;
        }
        switch (state) {
            case 1:
                this.view.setIndex(offsetX(0));
                break;
            case 2:
                this.view.setIndex(offsetX(1));
                break;
            case 3:
                this.view.setIndex(offsetX(2));
                break;
            case 4:
                this.meter.setVisible(false);
                this.view.setIndex(offsetX(3));
                break;
        }
    }

    public boolean handleAction(int actionIndex) {
        boolean handled = false;
        switch (actionIndex) {
            case 1:
                if (!this.hasChoices()) {
                    this.moveBack();
                    handled = true;
                }
                break;
            case 2:
                if (this.hasChoices()) {
                    this.moveForward();
                    handled = true;
                }
                break;
            case 3:
                if (this.hasChoices()) {
                    this.moveForward();
                } else {
                    this.moveBack();
                }
                handled = true;
                break;
        }


        return handled;
    }

    public boolean hasChoices() {
        return this.choices.isPlaying();
    }

    public void moveBack() {
        this.choices.start();
        this.setState((byte) 2);
    }

    public void moveForward() {
        this.choices.stop();
        this.setState((byte) 1);
    }

    private byte getMode2() {
        return mode2;
    }

    public void setMode2(byte mode) {
        switch (mode) {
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
        this.mode2 = mode;
    }

    private void updateMode() {
        switch (this.getMode2()) {
            case 1:
                if (this.meter.isLastSubIndex()) {
                    this.setMode2((byte) 2);
                }
                break;
            case 2:
                if (this.choices.getFrameIndex() >= this.choices.frame.count - 1) {
                    this.setMode2((byte) 3);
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

        if (this.progress <= 0 || !this.isActive2() || !showHints) {
            return;
        }

        int drawX;
        int drawY;
        {
            int x = this.getTargetX(), y = this.getTargetY();
            Position camera = game.combat.Actor2.map.getPosition();
            drawX = camera.toLocalX(x) + 25;
            drawY = camera.toLocalY(y) - (this.getTileBounds().height + 6) + 10;
        }

        this.drawProgress(g, drawX, drawY);
        if (this.hasChoices()) {
            this.drawChoices(g, drawX, drawY - 10);
        }
    }

    private void drawProgress(Graphics g, int drawX, int drawY) {
        cursorIcon.draw(g, drawX, drawY);
        if (this.maxProgress <= 0) {
            return;
        }

        // 进度条最长19像素
        int fillW = this.progress * 19 / this.maxProgress;
        if (fillW <= 0) {
            return;
        }

        int fillStartX = drawX - 9;
        int fillEndX = fillStartX + fillW - 2;
        int fillTopY = drawY - 1 - 5;

        int clrGreenI = 0x56B379;
        g.setColor(clrGreenI);
        g.drawLine(fillStartX, fillTopY, fillEndX, fillTopY);
        fillTopY++;

        int clrGreenII = 0xABFFCB;
        g.setColor(clrGreenII);
        g.drawLine(fillStartX, fillTopY, fillEndX, fillTopY);
        fillTopY++;

        int clrGreenIII = 0x3B8055;
        g.setColor(clrGreenIII);
        g.drawLine(fillStartX, fillTopY, fillEndX, fillTopY);
    }

    private void drawChoices(Graphics g, int drawX, int drawY) {
        if (!meter.isVisible() || !this.hasChoices()) {
            return;
        }

        meter.draw(g, drawX, drawY);
        meter.nextSubIndex();
        if (this.getMode2() == 2) {
            final int cap = 3;
            int remain = this.choices.frame.count - this.choices.getFrameIndex();
            if (remain % cap == 0) {
                int[] digits = Utils.digits(remain / cap);
                int y = drawY - meter.image.getHeight() + 16 + 5;
                numberFont.drawTileRow(g, digits, drawX, y, 0, 17);
            }
        }
    }

    private byte getNextState() {
        return 4;
    }
}
