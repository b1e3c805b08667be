/*
 * Centres a block of equally spaced rows in a rectangle and creates a CircularWindow sized to the
 * rows that fit.
 */
package game.carousel;

import app.ui.Rect;
import app.ui.Utils;

public class PageLayout {
    public CircularWindow cursor;
    public int rowHeight;
    public int rowGap;
    public int centerX;
    public int startY;
    private int listHeight;

    public PageLayout(Rect bounds, int count, int rowHeight, int rowGap) {
        this.rowHeight = rowHeight;
        this.rowGap = rowGap;
        // Counts the rows that fit, allowing for the last row having no gap, capped at count.
        // Height 100, row 20 and gap 4 give (100 + 4) / 24 = 4.
        int maxInScreen = Math.min((bounds.height + this.rowGap) / (this.rowHeight + this.rowGap), count);
        this.listHeight = Utils.totalTextHeight(this.rowHeight, this.rowGap, maxInScreen);
        this.centerX = bounds.x + bounds.width / 2;
        this.startY = bounds.y + (bounds.height - this.listHeight) / 2;
        this.cursor = new CircularWindow(count, maxInScreen);
    }

    public int getStartY() {
        return this.startY;
    }

    public CircularWindow getCursor() {
        return this.cursor;
    }
}
