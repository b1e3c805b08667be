package game;

import layout.Position;
import app.ui.GameConfig;
import app.ui.Rect;
import app.ui.TilePiece;
import game.carousel.SpriteMover;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameView {
    public SpriteMover controller = new SpriteMover();
    private static GameView instance;
    public static PopupFrame view;
    public int drawX;
    public int drawY;

    public static GameView getInstance() {
        if (GameView.instance == null) {
            GameView.instance = new GameView();
        }
        return GameView.instance;
    }

    private GameView() {
        final int nX = GameConfig.halfWidth;
        final int nY = GameConfig.halfHeight;
        this.controller.setPosition(nX, nY);
    }

    public static void init(final Image image1, final Image image2) {
        GameView.view = new PopupFrame(image1, image2);
        int n = 40;
        int n2 = 60;
        if (GameConfig.resolutionIndex == 11) {
            n = 70;
            n2 = 100;
        }
        GameView.view.setup(GameConfig.halfWidth, GameConfig.halfHeight, GameConfig.screenWidth - n, GameConfig.screenHeight - n2, -5, 32, false);
    }

    public byte getState() {
        return this.controller.getFacing();
    }

    public void reset() {
        this.controller.stepRight();
    }

    public void advance() {
        this.controller.mirror();
    }

    public void setActive(final boolean nY) {
        this.controller.advance(nY, (byte) 1);
    }

    public void setPaused(final boolean nY) {
        this.controller.advance(nY, (byte) 0);
    }

    public boolean isRunning() {
        return this.controller.getFacing() != 1;
    }

    public Rect getPageData(final Position position) {
        this.updatePosition(position);
        GameView.view.moveTo(this.drawX, this.drawY);
        return GameView.view.pageRect;
    }

    public void updatePosition(final Position position) {
        final int posX = this.controller.getTargetX();
        final int posY = this.controller.getTargetY();
        this.drawX = position.toLocalX(posX);
        this.drawY = position.toLocalY(posY);
    }

    public void paint(final Graphics graphics) {
        GameView.view.moveTo(this.drawX, this.drawY);
        GameView.view.paint(graphics, 1515304);
    }

    public void paintLayer(final Graphics graphics, final int delta) {
        if (delta != 0) {
            MainGameCanvas.menuFont.drawCells(graphics, delta + 2, 0, this.drawX, GameView.view.frameRect.y + 8);
        }
        else {
            MainGameCanvas.menuFont.drawCells(graphics, delta + 2, 0, this.drawX, GameView.view.frameRect.y + 8);
        }
    }

    public void paintAt(final Graphics graphics, final int delta, final int n) {
        MainGameCanvas.iconFont.drawCells(graphics, delta, n, this.drawX, GameView.view.frameRect.y + GameView.view.frameRect.height - 19);
    }

    public void paintItem(final Graphics graphics, final TilePiece tilePiece, final boolean b) {
        this.paintItemParts(graphics, tilePiece, b, true, true);
    }

    public void paintItemParts(final Graphics graphics, final TilePiece tilePiece, final boolean b, final boolean b2, final boolean b3) {
        if (b2) {
            tilePiece.draw(graphics, this.drawX, GameView.view.pageRect.y - 3);
        }
        if (b3) {
            final int n = tilePiece.getBoardIndex();
            if (b) {
                tilePiece.drawCells(graphics, n, 3, this.drawX, GameView.view.pageRect.y + GameView.view.pageRect.height + 3);
            }
            else {
                tilePiece.drawCells(graphics, n, 3, this.drawX, GameView.view.pageRect.y + GameView.view.pageRect.height + 8);
            }
        }
        tilePiece.nextSubIndex();
    }
}
