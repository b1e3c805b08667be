package game;

import app.ui.GraphicsUtils;
import app.ui.Rect;
import app.ui.TileSheet;
import app.layout.Container;
import app.layout.Renderer;

import javax.microedition.lcdui.Graphics;

/**
 * Tile layer that, once a renderer is set, paints three bands: plain tiles above the renderer's
 * row range, the renderer inside it, and plain tiles below it.
 */
public class Viewport extends Container {
    private Renderer renderer;
    private int top;
    private int bottom;
    public long paintMillis;
    public long lastUpdateMillis;
    public long totalMillis;
    public boolean showTop;
    public boolean showMiddle;
    public boolean showBottom;
    /** The level's tiles, one per cell code; while none is set, no cell is painted. */
    public TileSheet tiles;

    public Viewport(int width, int height) {
        super(width, height);
        resetFlags();
    }

    public void setRenderer(Renderer renderer) {
        this.renderer = renderer;
    }

    /**
     * Rows start to end are inclusive. With start 2, end 4 and a cell height of 16, top is 32 and
     * bottom is 80.
     */
    public void setRange(int start, int end) {
        top = start * cellHeight;
        bottom = (end + 1) * cellHeight;
    }

    private void resetFlags() {
        showTop = true;
        showMiddle = true;
        showBottom = true;
    }

    public void tick() {
        if (renderer != null) {
            renderer.update();
        }
    }

    public void paint(Graphics graphics) {
        int x = position.getX();
        int y = position.getY();
        int width = position.getWidth();
        int height = position.getHeight();
        int offsetX = position.getOffsetX();
        int offsetY = position.getOffsetY();
        if (renderer != null) {
            // Band above the renderer's range is painted as plain region
            int topHeight = top - y;
            if (showTop && topHeight > 0) {
                paintRegion(graphics, x, y, width, topHeight, offsetX, offsetY);
            }
            // Band inside the range is painted by the renderer, clipped
            int middleY = Math.max(y, top);
            // This is the full range height, whatever part is on screen. The clip keeps the
            // renderer inside it. When topHeight is negative, the clip starts above offsetY.
            int middleHeight = bottom - top;
            int middleOffsetY = offsetY + topHeight;
            if (showMiddle) {
                GraphicsUtils.pushClip(graphics);
                graphics.clipRect(offsetX, middleOffsetY, width, middleHeight);
                renderer.paintView(graphics, this, x, middleY);
                GraphicsUtils.popClip(graphics);
            }
            // Band below the range is painted as plain region
            int bottomY = bottom - y;
            // The bottom band exists only while the range ends above the view's bottom edge.
            int bottomStart = y + bottomY;
            int bottomHeightLeft = height - bottomY;
            int bottomOffsetY = offsetY + bottomY;
            if (showBottom && bottomHeightLeft > 0) {
                paintRegion(graphics, x, bottomStart, width, bottomHeightLeft, offsetX, bottomOffsetY);
            }
        } else {
            // Timing is measured only on the plain path, and the other counters are zeroed.
            long startMillis = System.currentTimeMillis();
            paintRegion(graphics, x, y, width, height, offsetX, offsetY);
            paintMillis = System.currentTimeMillis() - startMillis;
            lastUpdateMillis = 0L;
            totalMillis = 0L;
        }
    }

    public void release() {
        super.release();
        renderer = null;
    }

    // Returns the flag bit matching the index at the given position, if that bit is set in flags
    public int selectFlag(int column, int row, int flags) {
        // Indexes 0 to 5 map to 1 << index, but index 6 gives 128 and index 7 gives 64.
        int index = flagIndex(column, row);
        if ((flags & 1) != 0 && index == 0) {
            return 1;
        }
        if ((flags & 2) != 0 && index == 1) {
            return 2;
        }
        if ((flags & 4) != 0 && index == 2) {
            return 4;
        }
        if ((flags & 16) != 0 && index == 4) {
            return 16;
        }
        if ((flags & 32) != 0 && index == 5) {
            return 32;
        }
        if ((flags & 8) != 0 && index == 3) {
            return 8;
        }
        if ((flags & 64) != 0 && index == 7) {
            return 64;
        }
        if ((flags & 128) != 0 && index == 6) {
            return 128;
        }
        return 0;
    }

    protected void paintTile(Graphics graphics, int column, int row, int pixelX, int pixelY) {
        if (tiles != null) {
            tiles.drawTile(graphics, flagIndex(column, row), 0, pixelX, pixelY, Graphics.TOP | Graphics.LEFT);
        }
    }

    public void setTile(int column, int row, int code) {
        // Codes are stored as bytes, so 200 is kept as -56.
        codes[column][row] = (byte) code;
    }

    // Column of a pixel x
    public int columnAt(int x) {
        return toCellX(x);
    }

    // Row of a pixel y
    public int rowAt(int y) {
        return toCellY(y);
    }

    // The cell's right edge: what a body moving left runs into
    public Rect rightEdge(int column, int row) {
        return rightCellRect(column, row);
    }

    // The cell's left edge: what a body moving right runs into
    public Rect leftEdge(int column, int row) {
        return leftCellRect(column, row);
    }

    // The cell's bottom edge: what a body moving up runs into
    public Rect bottomEdge(int column, int row) {
        return bottomCellRect(column, row);
    }

    // The cell's top edge: what a body moving down lands on
    public Rect topEdge(int column, int row) {
        return topCellRect(column, row);
    }
}
