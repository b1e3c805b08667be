/*
 * Supplies ScrollView's conversions between cell and pixel coordinates by multiplying or dividing
 * by a fixed cell size, and builds per-cell rectangles from them. setCellSize must give nonzero
 * sizes before any conversion, because toCellX and toCellY divide by them.
 */
package layout;

import app.ui.Rect;

/**
 * Scroll view over a grid of cells with a fixed pixel size. Subclasses provide
 * tile rendering; this class provides cell and pixel coordinate conversion.
 */
public abstract class CellGrid extends ScrollView {
    protected int cellWidth;
    protected int cellHeight;

    public void setCellSize(int width, int height) {
        this.cellWidth = width;
        this.cellHeight = height;
    }

    public int getCellWidth() {
        return cellWidth;
    }

    public int getCellHeight() {
        return cellHeight;
    }

    public Rect cellRect(int cellX, int cellY) {
        int pixelX = toPixelX(cellX);
        int pixelY = toPixelY(cellY);
        // Width and height are one less than the cell size; for example, a 16 by 16 cell at (2, 1)
        // gives x 32, y 16 and a size of 15 by 15.
        return new Rect(pixelX, pixelY, cellWidth - 1, cellHeight - 1);
    }

    public Rect topCellRect(int cellX, int cellY) {
        return cellRect(cellX, cellY).topSide();
    }

    public Rect bottomCellRect(int cellX, int cellY) {
        return cellRect(cellX, cellY).bottomSide();
    }

    public Rect leftCellRect(int cellX, int cellY) {
        return cellRect(cellX, cellY).leftSide();
    }

    public Rect rightCellRect(int cellX, int cellY) {
        return cellRect(cellX, cellY).rightSide();
    }

    public final int toPixelX(int cellX) {
        return cellX * cellWidth;
    }

    public final int toPixelY(int cellY) {
        return cellY * cellHeight;
    }

    public final int toCellX(int pixelX) {
        // Integer division truncates toward zero, so pixels -1 to -(cellWidth - 1) also map to
        // cell 0.
        return pixelX / cellWidth;
    }

    public final int toCellY(int pixelY) {
        return pixelY / cellHeight;
    }

    public static int product(int x, int y) {
        return x * y;
    }

    public static int area(int x, int y) {
        return x * y;
    }
}
