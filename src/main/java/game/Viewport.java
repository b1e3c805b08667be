package game;

import app.ui.GraphicsUtils;
import app.layout.Container;
import app.layout.Renderer;

import javax.microedition.lcdui.Graphics;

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

    public Viewport(int width, int height) {
        super(width, height);
        resetFlags();
    }

    public void setRenderer(Renderer renderer) {
        this.renderer = renderer;
    }

    public void setRange(int start, int end) {
        top = start * cellSize;
        bottom = (end + 1) * cellSize;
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
        int x = bounds.getX();
        int y = bounds.getY();
        int width = bounds.getWidth();
        int height = bounds.getHeight();
        int offsetX = bounds.getOffsetX();
        int offsetY = bounds.getOffsetY();
        if (renderer != null) {
            // Band above the renderer's range is painted as plain region
            int topHeight = top - y;
            if (showTop && topHeight > 0) {
                paintRegion(graphics, x, y, width, topHeight, offsetX, offsetY);
            }
            // Band inside the range is painted by the renderer, clipped
            int middleY = Math.max(y, top);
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
            int bottomStart = y + bottomY;
            int bottomHeightLeft = height - bottomY;
            int bottomOffsetY = offsetY + bottomY;
            if (showBottom && bottomHeightLeft > 0) {
                paintRegion(graphics, x, bottomStart, width, bottomHeightLeft, offsetX, bottomOffsetY);
            }
        } else {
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
    public int selectFlag(int first, int second, int flags) {
        int index = flagIndex(first, second);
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
}
