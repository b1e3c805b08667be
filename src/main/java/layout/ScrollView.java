/*
 * Draws the part of a tiled grid that a Position looks at and keeps that Position inside set
 * limits. paint and paintAt turn the viewed rectangle into a range of cells through the subclass's
 * conversion methods and call paintTile once per visible cell. clamp and wrap adjust the
 * Position's x and y, which notifies its followers. setPosition must be called before painting or
 * adjusting.
 */
package layout;

import javax.microedition.lcdui.Graphics;

public abstract class ScrollView {
    protected int columnCount;
    protected int rowCount;
    protected int tileWidth;
    protected int tileHeight;
    protected int minX;
    protected int maxX;
    protected int minY;
    protected int maxY;
    protected Position position;

    protected abstract void paintTile(Graphics graphics, int column, int row, int pixelX, int pixelY);

    protected void paintRegion(Graphics graphics, int x, int y, int width, int height, int offsetX, int offsetY) {
        int startColumn = toCellX(x);
        int startRow = toCellY(y);
        int endColumn = toCellX(x + width - 1);
        // The last visible pixel is x + width - 1, so with 16-pixel cells, x 20 and width 40,
        // columns 1 to 3 are drawn.
        int endRow = toCellY(y + height - 1);

        if (startColumn < 0) {
            startColumn = 0;
        }

        if (startRow < 0) {
            startRow = 0;
        }

        if (endColumn > columnCount - 1) {
            endColumn = columnCount - 1;
        }

        if (endRow > rowCount - 1) {
            endRow = rowCount - 1;
        }

        int offsetYRender = -y + offsetY;
        // Subtracting the view origin puts tiles in screen space; in that example, column 1 is
        // drawn at offsetX - 4.
        int offsetXRender = -x + offsetX;

        for (int row = startRow; row <= endRow; row++) {
            int pixelY = toPixelY(row) + offsetYRender;
            for (int column = startColumn; column <= endColumn; column++) {
                int pixelX = toPixelX(column) + offsetXRender;
                paintTile(graphics, column, row, pixelX, pixelY);
            }
        }
    }

    public void paint(Graphics graphics) {
        paintRegion(graphics, position.getX(), position.getY(), position.getWidth(), position.getHeight(), position.getOffsetX(), position.getOffsetY());
    }

    public void paintAt(Graphics graphics, int x, int y) {
        // Same region as paint, drawn with its top-left at the given screen point instead of the
        // position's offset.
        paintRegion(graphics, position.getX(), position.getY(), position.getWidth(), position.getHeight(), x, y);
    }

    public void setDimensions(int columns, int rows) {
        this.columnCount = columns;
        this.rowCount = rows;
    }

    public int getRowCount() {
        return rowCount;
    }

    protected void setTileSize(int width, int height) {
        this.tileWidth = width;
        this.tileHeight = height;
        // Setting the tile size also resets the bounds to 0..width and 0..height, replacing
        // earlier setBounds values.
        resetBounds();
    }

    public int getTileHeight() {
        return tileHeight;
    }

    public void setBounds(int minX, int minY, int maxX, int maxY) {
        this.minX = minX;
        this.maxX = maxX;
        this.minY = minY;
        this.maxY = maxY;
    }

    public void resetBounds() {
        setBounds(0, 0, tileWidth, tileHeight);
    }

    public int getMinX() {
        return minX;
    }

    public int getMaxX() {
        return maxX;
    }

    public int getMinY() {
        return minY;
    }

    public int getMaxY() {
        return maxY;
    }

    public void setPosition(Position position) {
        this.position = position;
    }

    public Position getPosition() {
        return position;
    }

    public void clamp() {
        clampX();
        clampY();
    }

    public void clampX() {
        // When the view is wider than the bounds range, x is left unchanged; clampY has no such
        // check.
        if (!fitsX()) {
            return;
        }

        int x = position.getX();
        int viewWidth = position.getWidth();
        if (x < minX) {
            x = minX;
        } else if (viewWidth <= maxX && x + viewWidth > maxX) {
            x = maxX - viewWidth;
        }
        position.setX(x);
    }

    public boolean fitsX() {
        if (position.getWidth() > maxX - minX) {
            return false;
        }
        return true;
    }

    public void clampY() {
        int y = position.getY();
        int viewHeight = position.getHeight();
        if (y < minY) {
            y = minY;
        } else if (viewHeight <= maxY && y + viewHeight > maxY) {
            y = maxY - viewHeight;
        }
        position.setY(y);
    }

    public void wrap() {
        wrapX();
        wrapY();
    }

    public void wrapX() {
        int x = position.getX() % tileWidth;
        if (x < 0) {
            // Java's % keeps the sign of the dividend, so x -5 with tile width 100 gives -5, which
            // is corrected to 95.
            x += tileWidth;
        }
        position.setX(x);
    }

    public void wrapY() {
        int y = position.getY() % tileHeight;
        if (y < 0) {
            y += tileHeight;
        }
        position.setY(y);
    }

    public abstract int toPixelX(int cellX);

    public abstract int toPixelY(int cellY);

    public abstract int toCellX(int pixelX);

    public abstract int toCellY(int pixelY);
}
