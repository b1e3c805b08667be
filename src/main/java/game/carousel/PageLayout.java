package game.carousel;

import app.ui.Rect;
import app.ui.Utils;

public class PageLayout {
    public CircularWindow grid;
    public int cellWidth;
    public int cellHeight;
    public int centerX;
    public int startY;
    private int gridWidth;

    public PageLayout(Rect bounds, int count, int width, int height) {
        this.cellWidth = width;
        this.cellHeight = height;
        int maxInScreen = Math.min((bounds.height + this.cellHeight) / (this.cellWidth + this.cellHeight), count);
        this.gridWidth = Utils.totalTextHeight(this.cellWidth, this.cellHeight, maxInScreen);
        this.centerX = bounds.x + bounds.width / 2;
        this.startY = bounds.y + (bounds.height - this.gridWidth) / 2;
        this.grid = new CircularWindow(count, maxInScreen);
    }

    public int getStartY() {
        return this.startY;
    }

    public CircularWindow getGrid() {
        return this.grid;
    }
}
