package game;

import layout.Position;
import app.ui.AnimationFrame;
import app.ui.Fixed;
import app.ui.PieceRenderer;
import app.ui.TileSheet;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TimedEffect {
    private short effectType;
    private short frameIndex;
    private long startTime;
    private long currentTime;
    private long timeLeft;
    private boolean finished;
    private static PieceRenderer[] frameSets;
    private static AnimationFrame[] frameSprites;
    private static TileSheet[] frameLayers;
    private static Image frameOverlay;
    private static Image[] frameImages;
    private static short frameScale;
    private static short[] frameSteps;
    private static long[] frameTimes;
    private static long frameSpeed;
    private boolean showOverlay;

    public static void setLayers(final TileSheet[] layers) {
        frameLayers = layers;
    }

    public static void clearFrames() {
        frameLayers = null;
        frameOverlay = null;
        frameImages = null;
        frameSets = null;
        frameSprites = null;
    }

    public static void setFrameTimes(final long[] array) {
        frameTimes = array;
    }

    public static void setFrameSpeed(final long n) {
        frameSpeed = n;
    }

    public static void setFrameScale(final int n) {
        frameScale = (short) n;
    }

    public static void setFrameSteps(final short[] array) {
        frameSteps = array;
    }

    public static void setOverlay(final Image overlay) {
        frameOverlay = overlay;
    }

    public TimedEffect(final int n, final int n2, final int n3, final boolean showOverlay) {
        this.effectType = (short) n;
        this.startTime = Fixed.fromInt(n2);
        this.currentTime = Fixed.fromInt(n3);
        this.frameIndex = 0;
        this.timeLeft = -TimedEffect.frameTimes[this.frameIndex];
        this.showOverlay = showOverlay;
    }

    public void update() {
        if (this.finished) {
            return;
        }
        this.currentTime += this.timeLeft;
        this.timeLeft += TimedEffect.frameSpeed;
        if (this.timeLeft >= 0L) {
            this.finished = true;
            return;
        }
        // Step to the next frame once the remaining value passes its threshold
        if (Fixed.abs(this.timeLeft) <= TimedEffect.frameTimes[this.frameIndex + 1]) {
            ++this.frameIndex;
        }
    }

    public void paint(final Graphics graphics) {
        if (this.finished) {
            return;
        }
        final Position position = GameplayController.getInstance().mapRenderer.getPosition();
        final int n = (int) Fixed.toInt(this.startTime);
        final int n2 = (int) Fixed.toInt(this.currentTime);
        final int toLocalX = position.toLocalX(n);
        final int toLocalY = position.toLocalY(n2);
        final TileSheet tileSheet = TimedEffect.frameLayers[this.frameIndex];
        if (tileSheet != null) {
            final int frame = this.effectType;
            tileSheet.drawTile(graphics, frame, 0, toLocalX, toLocalY, 33);
        }
        if (this.showOverlay && TimedEffect.frameOverlay != null) {
            graphics.drawImage(TimedEffect.frameOverlay, toLocalX, toLocalY - 16, 33);
        }
    }

    public boolean isFinished() {
        return this.finished;
    }
}
