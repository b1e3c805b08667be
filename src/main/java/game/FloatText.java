/*
 * Keeps two static lists of numbers drawn at map positions: plain texts from addText and
 * icon-prefixed texts from addFixedText. Each entry turns its value into an array of glyph frames
 * when it is built. On each updateAll call an entry moves up 2 units and loses one life, and it is
 * removed once its life of 10 runs out, so a text lasts 10 updates and rises 20 units. drawAll
 * converts map coordinates to screen space through the Position of GameplayController's
 * mapRenderer, so that renderer must be in place before drawing.
 */
package game;

import app.ui.TileSheet;
import app.ui.Utils;
import layout.Position;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class FloatText {
    private static Vector floatingTexts = new Vector();
    private static Vector fixedTexts = new Vector();
    private int value;
    private int x;
    private int y;
    private short life;
    private boolean dead;
    /**
     * Tile indices passed to TileSheet.drawTileRow, built once in the constructor.
     */
    private int[] frames;

    public static void addFixedText(int value, int posX, int posY) {
        FloatText text = new FloatText(value, posX, posY);
        fixedTexts.addElement(text);
    }

    /**
     * Both lists are emptied whatever the value of full.
     */
    public static void clearAll(boolean full) {
        floatingTexts.removeAllElements();
        fixedTexts.removeAllElements();
    }

    public static void addText(int value, int posX, int posY) {
        FloatText text = new FloatText(value, posX, posY);
        floatingTexts.addElement(text);
    }

    public static void updateAll() {
        for (int i = floatingTexts.size() - 1; i >= 0; --i) {
            FloatText text = (FloatText) floatingTexts.elementAt(i);
            text.tick();
            if (text.dead) {
                floatingTexts.removeElementAt(i);
            }
        }

        for (int i = fixedTexts.size() - 1; i >= 0; --i) {
            FloatText text = (FloatText) fixedTexts.elementAt(i);
            text.tick();
            if (text.dead) {
                fixedTexts.removeElementAt(i);
            }
        }
    }

    public static void drawAll(Graphics g, TileSheet digits) {
        for (int i = floatingTexts.size() - 1; i >= 0; --i) {
            FloatText text = (FloatText) floatingTexts.elementAt(i);
            text.drawText(g, digits);
        }

        for (int i = fixedTexts.size() - 1; i >= 0; --i) {
            FloatText text = (FloatText) fixedTexts.elementAt(i);
            text.drawWithIcon(g, HudOverlay.getInstance().bigHitDigits, HudOverlay.getInstance().bigHitIcon);
        }

    }

    public FloatText(int value, int posX, int posY) {
        this.value = value;
        this.x = posX;
        this.y = posY;
        this.dead = false;
        this.life = 10;
        int[] digits = Utils.digits(value);
        // One extra slot holds the sign glyph; if Utils.digits returns two entries for a value,
        // frames has length 3.
        this.frames = new int[digits.length + 1];

        for (int i = 0; i < digits.length; ++i) {
            this.frames[i] = digits[i];
        }

        // last frame is the sign glyph
        if (value >= 0) {
            // Zero counts as non-negative and gets glyph 10; only negative values get glyph 11.
            this.frames[digits.length] = 10;
        } else {
            this.frames[digits.length] = 11;
        }

    }

    private void tick() {
        if (this.dead) {
            return;
        }

        this.y -= 2;
        --this.life;
        // With life starting at 10, the tenth tick marks the text dead and updateAll removes it in
        // the same pass.
        if (this.life <= 0) {
            this.dead = true;
        }

    }

    private void drawWithIcon(Graphics g, TileSheet digits, Image icon) {
        if (this.dead || digits == null) {
            return;
        }

        Position position = GameplayController.getInstance().mapRenderer.getPosition();
        int width = this.frames.length;
        // Total width is the digit row measured by Utils.totalTextHeight plus the icon width; the
        // group is then centred on the text's x by shifting it left by half that width.
        width = Utils.totalTextHeight(digits.getTileWidth(), 0, width) + icon.getWidth();
        int screenX = position.toLocalX(this.x);
        int screenY = position.toLocalY(this.y);
        g.drawImage(icon, screenX - width / 2, screenY, Graphics.BOTTOM | Graphics.LEFT);
        if (digits != null) {
            // Digits start 2 pixels right of the icon's right edge and are bottom-aligned with it.
            digits.drawTileRow(g, this.frames, screenX - width / 2 + icon.getWidth() + 2, screenY, 0, Graphics.BOTTOM | Graphics.LEFT);
        }

    }

    private void drawText(Graphics g, TileSheet digits) {
        if (this.dead) {
            return;
        }
        Position position = GameplayController.getInstance().mapRenderer.getPosition();
        int screenX = position.toLocalX(this.x);
        int screenY = position.toLocalY(this.y);
        if (digits != null) {
            digits.drawTileRow(g, this.frames, screenX, screenY, 0, Graphics.BOTTOM | Graphics.HCENTER);
        } else {
            String label = null;
            // Without a tile sheet, positive values get a leading plus; zero and negatives print
            // as they are, negatives with their own minus.
            if (this.value > 0) {
                label = new StringBuffer().append("+").append(this.value).toString();
            } else {
                label = new StringBuffer().append("").append(this.value).toString();
            }

            g.drawString(label, screenX, screenY, Graphics.BOTTOM | Graphics.HCENTER);
        }

    }
}
