/*
 * Animates effects that rise in fixed-point map coordinates and slow down under a shared gravity.
 * An effect changes frame each time its upward speed falls to the next value in frameSpeeds, and
 * it finishes once its speed reaches zero. The static frame settings are shared by all effects.
 * frameSpeeds must be set before any effect is constructed, because the constructor reads its
 * first entry. paint converts the map position to screen space through the map renderer's Position
 * and draws the current frame's layer.
 */
package game;

import layout.Position;
import app.ui.AnimationFrame;
import app.ui.Fixed;
import app.ui.PieceRenderer;
import app.ui.TileSheet;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class TimedEffect {
    private short effectType;
    private short frameIndex;
    private long x;
    private long y;
    private long speedY;
    private boolean finished;
    private static PieceRenderer[] frameSets;
    private static AnimationFrame[] frameSprites;
    private static TileSheet[] frameLayers;
    private static Image frameOverlay;
    private static Image[] frameImages;
    private static short frameScale;
    private static short[] frameSteps;
    private static long[] frameSpeeds;
    private static long gravity;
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

    public static void setFrameSpeeds(final long[] speeds) {
        frameSpeeds = speeds;
    }

    public static void setGravity(final long value) {
        gravity = value;
    }

    public static void setFrameScale(final int scale) {
        frameScale = (short) scale;
    }

    public static void setFrameSteps(final short[] steps) {
        frameSteps = steps;
    }

    public static void setOverlay(final Image overlay) {
        frameOverlay = overlay;
    }

    public TimedEffect(final int type, final int x, final int y, final boolean showOverlay) {
        this.effectType = (short) type;
        this.x = Fixed.fromInt(x);
        this.y = Fixed.fromInt(y);
        this.frameIndex = 0;
        // The speed is negative because y grows downward, so the effect starts moving up at the
        // speed of frame 0.
        this.speedY = -TimedEffect.frameSpeeds[this.frameIndex];
        this.showOverlay = showOverlay;
    }

    public void update() {
        if (this.finished) {
            return;
        }
        this.y += this.speedY;
        // Gravity must be positive for the speed ever to reach 0 and end the effect. For example,
        // speeds {6,3} and gravity 1 move speedY -6, -5, -4, -3, and at -3 the frame steps to 1.
        this.speedY += TimedEffect.gravity;
        if (this.speedY >= 0L) {
            this.finished = true;
            return;
        }
        // Step to the next frame once the speed has fallen to that frame's speed
        if (Fixed.abs(this.speedY) <= TimedEffect.frameSpeeds[this.frameIndex + 1]) {
            // At most one frame is advanced per update, even when the speed drops past several
            // thresholds at once.
            ++this.frameIndex;
        }
    }

    public void paint(final Graphics graphics) {
        if (this.finished) {
            return;
        }
        final Position position = GameplayController.getInstance().mapRenderer.getPosition();
        final int x = (int) Fixed.toInt(this.x);
        final int y = (int) Fixed.toInt(this.y);
        final int screenX = position.toLocalX(x);
        final int screenY = position.toLocalY(y);
        final TileSheet tileSheet = TimedEffect.frameLayers[this.frameIndex];
        if (tileSheet != null) {
            // effectType selects the tile within the current frame's layer, drawn bottom-centred
            // at the effect's screen position.
            final int frame = this.effectType;
            tileSheet.drawTile(graphics, frame, Sprite.TRANS_NONE, screenX, screenY, Graphics.BOTTOM | Graphics.HCENTER);
        }
        if (this.showOverlay && TimedEffect.frameOverlay != null) {
            // The overlay sits 16 pixels above the effect's anchor point.
            graphics.drawImage(TimedEffect.frameOverlay, screenX, screenY - 16, Graphics.BOTTOM | Graphics.HCENTER);
        }
    }

    public boolean isFinished() {
        return this.finished;
    }
}
