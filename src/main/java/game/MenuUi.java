/*
 * Sets up and drives menu text for the game's screens. initMenus creates a shared cursor, two
 * renderers, and several parser, wrapper and layout chains for tips, help, about, story, tabs,
 * title and talk text. It has to run before any other instance method uses those fields. The place
 * methods attach a layout and bounds to the cursor and choose its vertical offset. The scroll
 * methods shift that offset from held keys, and paintText clips to the bounds and draws. Static
 * helpers size rectangles and fill areas, and paintFrame draws a banner around the title layout
 * set by setTitle.
 */
package game;

import app.input.KeyMap;
import app.text.Cursor;
import app.text.TextLayout;
import app.text.TextRenderer;
import app.text.TextWrapper;
import app.text.Token;
import app.text.TokenParser;
import app.ui.AnimationFrame;
import app.ui.GameCanvas;
import app.ui.GameConfig;
import app.ui.GraphicsUtils;
import app.ui.MediaResource;
import app.ui.Rect;
import app.ui.ResourceLoader;
import app.ui.Size;
import app.ui.TilePiece;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MenuUi {
    private static MenuUi instance;
    /**
     * Shared by every place, scroll and paint method, so each place call replaces the layout and
     * bounds the previous screen used.
     */
    public Cursor textCursor;
    public TextRenderer textRenderer;
    public TextRenderer talkRenderer;
    private TokenParser tipParser;
    public TextWrapper tipWrapper;
    public TextLayout tipLayout;
    private TokenParser helpParser;
    public TextWrapper helpWrapper;
    public TextLayout helpLayout;
    private TokenParser aboutParser;
    public TextWrapper aboutWrapper;
    public TextLayout aboutLayout;
    public TokenParser storyParser;
    public TextWrapper storyWrapper;
    public TextLayout storyLayout;
    private TokenParser titleParser;
    public TextWrapper titleWrapper;
    public TextLayout titleLayout;
    private TokenParser talkParser;
    public TextWrapper talkWrapper;
    private TokenParser seventhParser;
    public TextWrapper seventhWrapper;
    private TokenParser eighthParser;
    private TextWrapper eighthWrapper;
    public TextLayout eighthLayout;
    private TokenParser tabParser;
    private TextWrapper tabWrapper;
    public TextLayout tabLayout;
    public boolean topShown;
    public boolean bottomShown;
    /**
     * Vertical pixels the cursor moves on the next scrollBy. Negative values move the text up.
     */
    private int scrollStep;
    private byte tickCounter;

    private MenuUi() {
        // The first scrollWithKeys call adds its key step to this starting value. Each call after
        // that resets it to 0 first.
        this.scrollStep = -2;
    }

    public static MenuUi getInstance() {
        if (MenuUi.instance == null) {
            MenuUi.instance = new MenuUi();
        }
        return MenuUi.instance;
    }

    public void initMenus() {
        final String[] iconNames = { "lj", "qzft" };
        final TilePiece[] iconPieces = new TilePiece[2];
        final Token[] iconTokens = new Token[iconNames.length];
        // Icon tokens and their pieces are built only on touch screens other than phone model 23.
        // Otherwise both arrays keep null entries, and those arrays are still handed to the help,
        // talk, seventh and eighth parsers.
        if (GameConfig.touchScreen && GameConfig.phoneModel != 23) {
            final ResourceLoader loader = new ResourceLoader("/r12", false);
            final String[] files = { "ui48.png", "ui48.sprite", "ui49.png", "ui49.sprite" };
            final MediaResource[] resources = loader.loadBatch(files);
            iconPieces[0] = new TilePiece(resources[0].createImage(), new AnimationFrame(resources[1]));
            iconPieces[1] = new TilePiece(resources[2].createImage(), new AnimationFrame(resources[3]));
            for (int i = 0; i < iconNames.length; ++i) {
                // Index 0 is selected before the cell rectangle is read, so each image token gets
                // the size of the piece's first cell.
                iconPieces[i].setIndex(0);
                final Rect cellRect = iconPieces[i].board.getRect(0);
                iconTokens[i] = TokenParser.newImageToken(iconNames[i], i, cellRect);
            }
        }
        // Four colour tokens, paired by position with the four colours and all of kind 0, are
        // shared by every parser built below.
        final Token[] tokens = createTokens(new String[] { "y1", "y5", "y6", "y7" }, new int[] { 12895428, 16646037, 16754833, 7059810 }, (byte) 0);
        this.textCursor = new Cursor();
        this.textRenderer = new TextRenderer();
        this.talkRenderer = new TextRenderer();
        final byte[] textOffsets = { -1, -2 };
        // Only the talk renderer receives these offsets. The main renderer keeps its defaults.
        this.talkRenderer.setOffsets(textOffsets);
        final Font font = GraphicsUtils.getFont();
        (this.tipParser = new TokenParser()).addTokens(tokens);
        this.tipWrapper = new TextWrapper(this.tipParser, font, 0, 2);
        this.tipLayout = new TextLayout(this.tipWrapper);
        (this.helpParser = new TokenParser()).animations = iconPieces;
        this.helpParser.addTokens(tokens);
        this.helpParser.addTokens(iconTokens);
        this.helpWrapper = new TextWrapper(this.helpParser, font, 0, 2);
        this.helpLayout = new TextLayout(this.helpWrapper);
        (this.aboutParser = new TokenParser()).addTokens(tokens);
        this.aboutWrapper = new TextWrapper(this.aboutParser, font, 0, 2);
        this.aboutLayout = new TextLayout(this.aboutWrapper);
        (this.storyParser = new TokenParser()).addTokens(tokens);
        this.storyWrapper = new TextWrapper(this.storyParser, font, 0, 2);
        this.storyLayout = new TextLayout(this.storyWrapper);
        (this.tabParser = new TokenParser()).addTokens(tokens);
        this.tabWrapper = new TextWrapper(this.tabParser, font, 0, 2);
        this.tabLayout = new TextLayout(this.tabWrapper);
        this.titleParser = null;
        this.titleWrapper = new TextWrapper(this.titleParser, font, 0, 2);
        this.titleLayout = new TextLayout(this.titleWrapper);
        (this.talkParser = new TokenParser()).addTokens(tokens);
        this.talkParser.animations = iconPieces;
        this.talkParser.addTokens(iconTokens);
        this.talkWrapper = new TextWrapper(this.talkParser, font, 0, 2);
        (this.seventhParser = new TokenParser()).addTokens(tokens);
        this.seventhParser.animations = iconPieces;
        this.seventhParser.addTokens(iconTokens);
        this.seventhWrapper = new TextWrapper(this.seventhParser, font, 0, 2);
        (this.eighthParser = new TokenParser()).addTokens(tokens);
        this.eighthParser.animations = iconPieces;
        this.eighthParser.addTokens(iconTokens);
        this.eighthWrapper = new TextWrapper(this.eighthParser, font, 0, 2);
        this.eighthLayout = new TextLayout(this.eighthWrapper);
    }

    /**
     * colors must be at least as long as names, or the loop throws ArrayIndexOutOfBoundsException.
     * Each token pairs names[i] with colors[i].
     */
    public static Token[] createTokens(final String[] names, final int[] colors, final byte kind) {
        final int length = names.length;
        final Token[] tokens = new Token[length];
        for (int i = 0; i < length; ++i) {
            tokens[i] = TokenParser.newColorToken(names[i], colors[i], kind);
        }
        return tokens;
    }

    public void setTextColors(final int color, final int outlineColor, final byte effectMode) {
        this.textRenderer.setColor(color);
        this.textRenderer.setOutlineColor(outlineColor);
        this.textRenderer.setEffectMode(effectMode);
    }

    public void placeTextAtMiddle(final TextLayout block, final Rect bounds) {
        this.textCursor.setBlock(block);
        this.textCursor.setBounds(bounds);
        this.textCursor.moveToCenter();
    }

    /**
     * Centres the block vertically when it fits. For example, bounds y=40 and height 200 with 120
     * pixels of text gives an offset of 40 + 100 - 60 = 80. Text taller than the bounds starts
     * from the top instead.
     */
    public void placeTextCentered(final TextLayout block, final Rect bounds) {
        this.textCursor.setBlock(block);
        this.textCursor.setBounds(bounds);
        final int totalHeight = block.getTotalHeight();
        if (totalHeight > bounds.height) {
            this.textCursor.moveToStart();
        }
        else {
            this.textCursor.setOffset(bounds.y + bounds.height / 2 - totalHeight / 2);
        }
    }

    /**
     * The old offset is read before the block is swapped, so the new content keeps the scroll
     * position of the previous one.
     */
    public void placeTextAtSameOffset(final TextLayout block, final Rect bounds) {
        final int offset = this.textCursor.getOffset();
        this.textCursor.setBlock(block);
        this.textCursor.setBounds(bounds);
        this.textCursor.setOffset(offset);
    }

    public void placeTextAtTop(final TextLayout block, final Rect bounds) {
        this.textCursor.setBlock(block);
        this.textCursor.setBounds(bounds);
        this.textCursor.moveToStart();
    }

    /**
     * After shifting, a cursor that reports it is above its bounds is snapped to its end position.
     */
    public void scrollBy(final int step) {
        this.textCursor.shift(step);
        if (this.textCursor.isAboveBounds()) {
            this.textCursor.moveToEnd();
        }
    }

    public void scrollWithKeysWithinText() {
        // topShown means the first line is at or below the top edge. bottomShown means the last
        // line is at or above the bottom edge. Both are recomputed each call.
        this.topShown = false;
        this.bottomShown = false;
        final Rect bounds = this.textCursor.getBounds();
        if (this.textCursor.getOffset() >= bounds.y) {
            this.topShown = true;
        }
        if (this.textCursor.getOffset() + this.textCursor.getBlock().getTotalHeight() <= bounds.y + bounds.height) {
            this.bottomShown = true;
        }
        // The step is cleared first, so with no key held this call scrolls by 0. A chosen step
        // stays stored until the next call clears it.
        this.setScrollStep(0);
        final int downStep = -4;
        final int upStep = 4;
        // Only scroll while the text still extends past the visible bounds
        if (GameCanvas.keyState.wasHeld(KeyMap.downCombo)) {
            if (!this.bottomShown) {
                this.setScrollStep(downStep);
            }
        }
        else if (GameCanvas.keyState.wasHeld(KeyMap.upCombo) && !this.topShown) {
            this.setScrollStep(upStep);
        }
        this.scrollBy(this.scrollStep);
    }

    public void setScrollStep(final int scrollStep) {
        this.scrollStep = scrollStep;
    }

    public void scrollWithKeys() {
        final int downStep = -4;
        final int upStep = 4;
        if (GameCanvas.keyState.wasHeld(KeyMap.downCombo)) {
            // Held keys add ±4 to the stored step, which is zero here except on the first call.
            this.scrollStep += downStep;
        }
        else if (GameCanvas.keyState.wasHeld(KeyMap.upCombo)) {
            this.scrollStep += upStep;
        }
        this.scrollBy(this.scrollStep);
        // the step is this frame's only: a held key does not add up, nothing drifts once it is let go
        this.setScrollStep(0);
    }

    public void paintText(final Graphics graphics) {
        paintTextFrame(graphics, this.textRenderer, this.textCursor);
    }

    private static void paintTextFrame(final Graphics graphics, final TextRenderer textRenderer, final Cursor cursor) {
        // The previous clip is saved and restored around the drawing, so the clip to the cursor
        // bounds does not leak into later painting.
        GraphicsUtils.pushClip(graphics);
        final Rect bounds = cursor.getBounds();
        graphics.setClip(bounds.x, bounds.y, bounds.width, bounds.height);
        final int centerX = bounds.getCenterX();
        final int offset = cursor.getOffset();
        final TextLayout block = cursor.getBlock();
        // A renderer switched to a different layout is marked finished. A renderer already on that
        // layout keeps its own state between frames.
        if (textRenderer.getLayout() != block) {
            textRenderer.setLayout(block);
            textRenderer.markFinished();
        }
        // The text is anchored at the top centre: horizontal centre of the bounds, vertical
        // position from the cursor offset.
        textRenderer.paint(graphics, centerX, offset, Graphics.TOP | Graphics.HCENTER);
        GraphicsUtils.popClip(graphics);
    }

    /**
     * The x margin applies on both sides, and the bottom bar height is left free. For example, on
     * a 240x320 screen, x=10 and y=30 give a width of 220 and a height of 320 - 30 - 24 = 266.
     */
    public static Rect createRect(final int x, final int y) {
        final Rect rect = new Rect();
        rect.x = x;
        rect.width = GameConfig.screenWidth - rect.x * 2;
        rect.y = y;
        rect.height = GameConfig.screenHeight - rect.y - getBarHeight();
        return rect;
    }

    public static int getBarHeight() {
        return 24;
    }

    public static void fillBackground(final Graphics graphics, final int color, final int alpha) {
        fillRect(graphics, 0, 0, GameConfig.screenWidth, GameConfig.screenHeight, color, alpha, true);
    }

    public static void fillRect(final Graphics graphics, final int x, final int y, final int width, final int height, final int color, final int alpha, final boolean b) {
        graphics.setColor(color);
        graphics.fillRect(x, y, width, height);
    }

    public void drawFrame(final Graphics graphics, final int x, final int y, final int width, final int height) {
        fillRect(graphics, x, y, width, height, 0, 60, true);
        final int right = x + width - 1;
        final int bottom = y + height - 1;
        final int innerTop = y + 2;
        final int innerBottom = bottom - 2;
        graphics.setColor(14145461);
        graphics.drawLine(x, y, right, y);
        graphics.drawLine(x, bottom, right, bottom);
        graphics.setColor(5578616 + 79568);
        graphics.drawLine(x, innerTop, right, innerTop);
        graphics.drawLine(x, innerBottom, right, innerBottom);
    }

    public void drawTitle(final Graphics graphics, final int x, final int y, final int width, final int height) {
        final Size size = this.titleLayout.getSize();
        final int centerX = x + width / 2;
        // Centres the title layout vertically in the box. For example, height 50 and text height
        // 20 put the text 15 pixels below y.
        final int textY = y + (height - size.height) / 2;
        this.textRenderer.setColor(12895428);
        this.textRenderer.setOutlineColor(3750201);
        this.textRenderer.setEffectMode(0);
        if (this.textRenderer.getLayout() != this.titleLayout) {
            this.textRenderer.setLayout(this.titleLayout);
            this.textRenderer.markFinished();
        }
        this.textRenderer.paint(graphics, centerX, textY, Graphics.TOP | Graphics.HCENTER);
    }

    public void paintFrame(final Graphics graphics) {
        final Rect bounds = this.getFrameBounds();
        this.drawFrame(graphics, bounds.x, bounds.y, bounds.width, bounds.height);
        this.drawTitle(graphics, bounds.x, bounds.y, bounds.width, bounds.height);
    }

    public Rect getFrameBounds() {
        final int height = 50;
        // A full-width band 50 pixels high, placed vertically by getTopOffset.
        return new Rect(0, this.getTopOffset(height), GameConfig.screenWidth, height);
    }

    public void setTitle(final String title) {
        final int titleWidth = getTitleWidth();
        // Replaces titleLayout, so the next drawTitle shows the new text.
        this.titleLayout = this.titleWrapper.wrap(title, titleWidth);
    }

    public static int getTitleWidth() {
        // Three quarters of the screen width. For example, 240 gives 180.
        return GameConfig.screenWidth - GameConfig.screenWidth / 4;
    }

    public int getTopOffset(final int height) {
        // Centres the height in the screen minus 23 pixels. For example, screen height 320 and
        // height 50 give (320 - 23 - 50) / 2 = 123.
        return (GameConfig.screenHeight - 23 - 0 - height) / 2;
    }

    public void tickAnimation() {
        // Cycles 0 through 9. isAnimating is true on nine ticks out of each ten, all but the tick
        // where the counter wraps to 0.
        ++this.tickCounter;
        if (this.tickCounter >= 10) {
            this.tickCounter = 0;
        }
    }

    public boolean isAnimating() {
        boolean animating = false;
        if (this.tickCounter > 0) {
            animating = true;
        }
        return animating;
    }

    public String joinLines(final String[] lines) {
        final StringBuffer sb = new StringBuffer();
        final int length = lines.length;
        for (int i = 0; i < length; ++i) {
            // Every line, including the last, is followed by a newline. An empty array gives an
            // empty string.
            sb.append(new StringBuffer().append(lines[i]).append("\n").toString());
        }
        return sb.toString();
    }
}
