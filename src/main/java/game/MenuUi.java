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
    public Cursor mainBar;
    public TextRenderer sideMenu;
    public TextRenderer bottomMenu;
    private TokenParser mainList;
    public TextWrapper mainView;
    public TextLayout mainScroll;
    private TokenParser secondList;
    public TextWrapper secondView;
    public TextLayout secondScroll;
    private TokenParser thirdList;
    public TextWrapper thirdView;
    public TextLayout thirdScroll;
    public TokenParser fourthList;
    public TextWrapper fourthView;
    public TextLayout fourthScroll;
    private TokenParser emptyList;
    public TextWrapper fifthView;
    public TextLayout fifthScroll;
    private TokenParser sixthList;
    public TextWrapper sixthView;
    private TokenParser seventhList;
    public TextWrapper seventhView;
    private TokenParser eighthList;
    private TextWrapper eighthView;
    public TextLayout eighthScroll;
    private TokenParser fifthList;
    private TextWrapper tabView;
    public TextLayout tabScroll;
    public boolean isFocused;
    public boolean isActive;
    private int selectedIndex;
    private byte tickCounter;

    private MenuUi() {
        this.selectedIndex = -2;
    }

    public static MenuUi getInstance() {
        if (MenuUi.instance == null) {
            MenuUi.instance = new MenuUi();
        }
        return MenuUi.instance;
    }

    public void initMenus() {
        ResourceLoader loader = null;
        final String[] array = { "lj", "qzft" };
        final TilePiece[] array2 = new TilePiece[2];
        final Token[] array3 = new Token[array.length];
        if (GameConfig.touchScreen && GameConfig.phoneModel != 23) {
            loader = new ResourceLoader("/r12", false);
            final String[] array4 = { "ui48.png", "ui48.sprite", "ui49.png", "ui49.sprite" };
            MediaResource[] loadBatch = null;
            loadBatch = loader.loadBatch(array4);
            final TilePiece tilePiece = new TilePiece(loadBatch[0].createImage(), new AnimationFrame(loadBatch[1]));
            array2[0] = new TilePiece(tilePiece);
            final TilePiece tilePiece2 = new TilePiece(loadBatch[2].createImage(), new AnimationFrame(loadBatch[3]));
            array2[1] = new TilePiece(tilePiece2);
            for (int i = 0; i < array.length; ++i) {
                array2[i].setIndex(0);
                final Rect cellRect = array2[i].board.getRect(0);
                array3[i] = TokenParser.newImageToken(array[i], i, cellRect);
            }
        }
        final Token[] tokens = createTokens(new String[] { "y1", "y5", "y6", "y7" }, new int[] { 12895428, 16646037, 16754833, 7059810 }, (byte) 0);
        this.mainBar = new Cursor();
        this.sideMenu = new TextRenderer();
        this.bottomMenu = new TextRenderer();
        final byte[] textOffsets = { -1, -2 };
        this.bottomMenu.setOffsets(textOffsets);
        final Font font = GraphicsUtils.getFont();
        (this.mainList = new TokenParser()).addTokens(tokens);
        this.mainView = new TextWrapper(this.mainList, font, 0, 2);
        this.mainScroll = new TextLayout(this.mainView);
        (this.secondList = new TokenParser()).animations = array2;
        this.secondList.addTokens(tokens);
        this.secondList.addTokens(array3);
        this.secondView = new TextWrapper(this.secondList, font, 0, 2);
        this.secondScroll = new TextLayout(this.secondView);
        (this.thirdList = new TokenParser()).addTokens(tokens);
        this.thirdView = new TextWrapper(this.thirdList, font, 0, 2);
        this.thirdScroll = new TextLayout(this.thirdView);
        (this.fourthList = new TokenParser()).addTokens(tokens);
        this.fourthView = new TextWrapper(this.fourthList, font, 0, 2);
        this.fourthScroll = new TextLayout(this.fourthView);
        (this.fifthList = new TokenParser()).addTokens(tokens);
        this.tabView = new TextWrapper(this.fifthList, font, 0, 2);
        this.tabScroll = new TextLayout(this.tabView);
        this.emptyList = null;
        this.fifthView = new TextWrapper(this.emptyList, font, 0, 2);
        this.fifthScroll = new TextLayout(this.fifthView);
        (this.sixthList = new TokenParser()).addTokens(tokens);
        this.sixthList.animations = array2;
        this.sixthList.addTokens(array3);
        this.sixthView = new TextWrapper(this.sixthList, font, 0, 2);
        (this.seventhList = new TokenParser()).addTokens(tokens);
        this.seventhList.animations = array2;
        this.seventhList.addTokens(array3);
        this.seventhView = new TextWrapper(this.seventhList, font, 0, 2);
        (this.eighthList = new TokenParser()).addTokens(tokens);
        this.eighthList.animations = array2;
        this.eighthList.addTokens(array3);
        this.eighthView = new TextWrapper(this.eighthList, font, 0, 2);
        this.eighthScroll = new TextLayout(this.eighthView);
    }

    public static Token[] createTokens(final String[] array, final int[] array2, final byte b) {
        final int length = array.length;
        final Token[] array3 = new Token[length];
        for (int i = 0; i < length; ++i) {
            array3[i] = TokenParser.newColorToken(array[i], array2[i], b);
        }
        return array3;
    }

    public void setScrollRange(final int color, final int outlineColor, final byte effectMode) {
        this.sideMenu.setColor(color);
        this.sideMenu.setOutlineColor(outlineColor);
        this.sideMenu.setEffectMode(effectMode);
    }

    public void drawBar(final TextLayout block, final Rect bounds) {
        this.mainBar.setBlock(block);
        this.mainBar.setBounds(bounds);
        this.mainBar.moveToCenter();
    }

    public void centerBar(final TextLayout block, final Rect bounds) {
        this.mainBar.setBlock(block);
        this.mainBar.setBounds(bounds);
        final int totalHeight = block.getTotalHeight();
        if (totalHeight > bounds.height) {
            this.mainBar.moveToStart();
        }
        else {
            this.mainBar.setOffset(bounds.y + bounds.height / 2 - totalHeight / 2);
        }
    }

    public void alignBar(final TextLayout block, final Rect bounds) {
        final int offset = this.mainBar.getOffset();
        this.mainBar.setBlock(block);
        this.mainBar.setBounds(bounds);
        this.mainBar.setOffset(offset);
    }

    public void fillBar(final TextLayout block, final Rect bounds) {
        this.mainBar.setBlock(block);
        this.mainBar.setBounds(bounds);
        this.mainBar.moveToStart();
    }

    public void scrollTo(final int n) {
        this.mainBar.shift(n);
        if (this.mainBar.isAboveBounds()) {
            this.mainBar.moveToEnd();
        }
    }

    public void updateFocus() {
        this.isFocused = false;
        this.isActive = false;
        final Rect getBounds = this.mainBar.getBounds();
        if (this.mainBar.getOffset() >= getBounds.y) {
            this.isFocused = true;
        }
        if (this.mainBar.getOffset() + this.mainBar.getBlock().getTotalHeight() <= getBounds.y + getBounds.height) {
            this.isActive = true;
        }
        this.setSelected(0);
        final int n = -4;
        final int n2 = 4;
        // Only scroll while the text still extends past the visible bounds
        if (GameCanvas.keyState.wasHeld(KeyMap.downCombo)) {
            if (!this.isActive) {
                this.setSelected(n);
            }
        }
        else if (GameCanvas.keyState.wasHeld(KeyMap.upCombo) && !this.isFocused) {
            this.setSelected(n2);
        }
        this.scrollTo(this.selectedIndex);
    }

    public void setSelected(final int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public void moveSelection() {
        final int selectedIndex = 0;
        final int n = -4;
        final int n2 = 4;
        if (GameCanvas.keyState.wasHeld(KeyMap.downCombo)) {
            this.selectedIndex += n;
        }
        else if (GameCanvas.keyState.wasHeld(KeyMap.upCombo)) {
            this.selectedIndex += n2;
        }
        this.scrollTo(this.selectedIndex);
        // the step is this frame's only: a held key does not add up, nothing drifts once it is let go
        this.setSelected(selectedIndex);
    }

    public void paintMenu(final Graphics graphics) {
        paintTextFrame(graphics, this.sideMenu, this.mainBar);
    }

    private static void paintTextFrame(final Graphics graphics, final TextRenderer textRenderer, final Cursor cursor) {
        GraphicsUtils.pushClip(graphics);
        final Rect getBounds = cursor.getBounds();
        graphics.setClip(getBounds.x, getBounds.y, getBounds.width, getBounds.height);
        final int centerX = getBounds.getCenterX();
        final int offset = cursor.getOffset();
        final TextLayout getBlock = cursor.getBlock();
        if (textRenderer.getLayout() != getBlock) {
            textRenderer.setLayout(getBlock);
            textRenderer.markFinished();
        }
        textRenderer.paint(graphics, centerX, offset, 17);
        GraphicsUtils.popClip(graphics);
    }

    public static Rect createRect(final int x, final int n) {
        final Rect rect = new Rect();
        rect.x = x;
        rect.width = GameConfig.screenWidth - rect.x * 2;
        rect.y = n;
        rect.height = GameConfig.screenHeight - rect.y - getBarHeight();
        return rect;
    }

    public static int getBarHeight() {
        return 24;
    }

    public static void fillBackground(final Graphics graphics, final int n, final int n2) {
        fillRect(graphics, 0, 0, GameConfig.screenWidth, GameConfig.screenHeight, n, n2, true);
    }

    public static void fillRect(final Graphics graphics, final int n, final int n2, final int n3, final int n4, final int color, final int n5, final boolean b) {
        graphics.setColor(color);
        graphics.fillRect(n, n2, n3, n4);
    }

    public void drawFrame(final Graphics graphics, final int n, final int n2, final int n3, final int n4) {
        final int n5 = 14145461;
        final int n6 = 5658184;
        fillRect(graphics, n, n2, n3, n4, 0, 60, true);
        final int n7 = n + n3 - 1;
        final int n8 = n2 + n4 - 1;
        final int n9 = n2 + 2;
        final int n10 = n8 - 2;
        graphics.setColor(14145461);
        graphics.drawLine(n, n2, n7, n2);
        graphics.drawLine(n, n8, n7, n8);
        graphics.setColor(5578616 + 79568);
        graphics.drawLine(n, n9, n7, n9);
        graphics.drawLine(n, n10, n7, n10);
    }

    public void drawTitle(final Graphics graphics, final int n, final int n2, final int n3, final int n4) {
        final Size getSize = this.fifthScroll.getSize();
        final int n5 = n + n3 / 2;
        final int n6 = n2 + (n4 - getSize.height) / 2;
        this.sideMenu.setColor(12895428);
        this.sideMenu.setOutlineColor(3750201);
        this.sideMenu.setEffectMode((byte) 0);
        if (this.sideMenu.getLayout() != this.fifthScroll) {
            this.sideMenu.setLayout(this.fifthScroll);
            this.sideMenu.markFinished();
        }
        this.sideMenu.paint(graphics, n5, n6, 17);
    }

    public void paintFrame(final Graphics graphics) {
        final Rect layout = this.getLayout();
        this.drawFrame(graphics, layout.x, layout.y, layout.width, layout.height);
        this.drawTitle(graphics, layout.x, layout.y, layout.width, layout.height);
    }

    public Rect getLayout() {
        final int n = 50;
        return new Rect(0, this.getTopOffset(n), GameConfig.screenWidth, n);
    }

    public void setTitle(final String title) {
        final int titleWidth = getTitleWidth();
        this.fifthScroll = this.fifthView.wrap(title, titleWidth);
    }

    public static int getTitleWidth() {
        return GameConfig.screenWidth - GameConfig.screenWidth / 4;
    }

    public int getTopOffset(final int n) {
        return (GameConfig.screenHeight - 23 - 0 - n) / 2;
    }

    public void tickAnimation() {
        ++this.tickCounter;
        if (this.tickCounter >= 10) {
            this.tickCounter = 0;
        }
    }

    public boolean isAnimating() {
        boolean b = false;
        if (this.tickCounter > 0) {
            b = true;
        }
        return b;
    }

    public String joinLines(final String[] array) {
        final StringBuffer sb = new StringBuffer();
        final int length = array.length;
        for (int i = 0; i < length; ++i) {
            sb.append(new StringBuffer().append(array[i]).append("\n").toString());
        }
        return sb.toString();
    }
}
