/*
 * Positions and paints a popup panel whose movement is animated by a SpriteMover held in a
 * singleton. The panel itself is one static PopupFrame created by init, which has to run before
 * getPageData or any paint call. updatePosition turns the mover's position into local coordinates
 * through a Position and stores them in drawX/drawY. The paint methods then draw the frame, its
 * title, its icons and tile pieces at that stored spot. The open and close steps only drive the
 * mover, so the caller has to call updatePosition again to see the movement.
 */
package game;

import layout.Position;
import app.ui.GameConfig;
import app.ui.Rect;
import app.ui.TilePiece;
import game.carousel.SpriteMover;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class GameView {
    public SpriteMover controller = new SpriteMover();
    private static GameView instance;
    public static PopupFrame view;
    /**
     * Both coordinates are valid only after updatePosition. paint reuses whatever was last stored
     * there.
     */
    public int drawX;
    public int drawY;

    public static GameView getInstance() {
        if (GameView.instance == null) {
            GameView.instance = new GameView();
        }
        return GameView.instance;
    }

    private GameView() {
        // The mover starts at the screen centre.
        this.controller.setPosition(GameConfig.halfWidth, GameConfig.halfHeight);
    }

    public static void init(final Image edgeImage, final Image cornerImage) {
        GameView.view = new PopupFrame(edgeImage, cornerImage);
        // The frame is the screen minus these margins. For example, a 240x320 screen gives a
        // 200x260 frame, and resolution index 11 uses the wider 70/100 margins.
        int marginX = 40;
        int marginY = 60;
        if (GameConfig.resolutionIndex == 11) {
            marginX = 70;
            marginY = 100;
        }
        GameView.view.setup(GameConfig.halfWidth, GameConfig.halfHeight, GameConfig.screenWidth - marginX, GameConfig.screenHeight - marginY, -5, 32, false);
    }

    public byte getState() {
        return this.controller.getState();
    }

    public void reset() {
        this.controller.enterFromRight();
    }

    public void advance() {
        this.controller.exitLeft();
    }

    public void stepOpening(final boolean horizontal) {
        this.controller.advance(horizontal, (byte) 1);
    }

    public void stepClosing(final boolean horizontal) {
        this.controller.advance(horizontal, (byte) 0);
    }

    /**
     * Any mover state other than 1 counts as running.
     */
    public boolean isRunning() {
        return this.controller.getState() != 1;
    }

    /**
     * Moves the shared frame to the current draw position before handing back its page rectangle,
     * so the rectangle matches this frame's layout.
     */
    public Rect getPageData(final Position position) {
        this.updatePosition(position);
        GameView.view.moveTo(this.drawX, this.drawY);
        return GameView.view.pageRect;
    }

    public void updatePosition(final Position position) {
        final int posX = this.controller.getDrawX();
        final int posY = this.controller.getDrawY();
        this.drawX = position.toLocalX(posX);
        this.drawY = position.toLocalY(posY);
    }

    public void paint(final Graphics graphics) {
        GameView.view.moveTo(this.drawX, this.drawY);
        GameView.view.paint(graphics, 1515304);
    }

    public void paintTitle(final Graphics graphics, final int titleIndex) {
        if (titleIndex != 0) {
            MainGameCanvas.menuFont.drawCells(graphics, titleIndex + 2, Sprite.TRANS_NONE, this.drawX, GameView.view.frameRect.y + 8);
        }
        else {
            MainGameCanvas.menuFont.drawCells(graphics, titleIndex + 2, Sprite.TRANS_NONE, this.drawX, GameView.view.frameRect.y + 8);
        }
    }

    public void paintAt(final Graphics graphics, final int index, final int orientation) {
        // The icon cell sits 19 pixels above the bottom of the frame rectangle.
        MainGameCanvas.iconFont.drawCells(graphics, index, orientation, this.drawX, GameView.view.frameRect.y + GameView.view.frameRect.height - 19);
    }

    public void paintItem(final Graphics graphics, final TilePiece tilePiece, final boolean b) {
        this.paintItemParts(graphics, tilePiece, b, true, true);
    }

    /**
     * The piece is drawn 3 pixels above the page and its cells just below it: 3 pixels down when b
     * is true, 8 when false. nextSubIndex runs on every call, even when neither part is drawn.
     */
    public void paintItemParts(final Graphics graphics, final TilePiece tilePiece, final boolean b, final boolean drawPiece, final boolean drawCells) {
        if (drawPiece) {
            tilePiece.draw(graphics, this.drawX, GameView.view.pageRect.y - 3);
        }
        if (drawCells) {
            final int boardIndex = tilePiece.getBoardIndex();
            if (b) {
                tilePiece.drawCells(graphics, boardIndex, Sprite.TRANS_ROT180, this.drawX, GameView.view.pageRect.y + GameView.view.pageRect.height + 3);
            }
            else {
                tilePiece.drawCells(graphics, boardIndex, Sprite.TRANS_ROT180, this.drawX, GameView.view.pageRect.y + GameView.view.pageRect.height + 8);
            }
        }
        tilePiece.nextSubIndex();
    }
}
