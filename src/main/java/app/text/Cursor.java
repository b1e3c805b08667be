/*
 * Moves a vertical text offset against a bounds rectangle: the move methods snap it to the top,
 * middle or bottom edge, shift nudges it, and isAboveBounds reports when the block has scrolled
 * past the top.
 */
package app.text;

import app.ui.Rect;

/**
 * Scrolling state: a bounds rectangle, the current text block and its
 * vertical offset.
 */
public class Cursor {
    private Rect bounds = new Rect();
    private TextLayout block;
    private int offset;

    public void setBounds(Rect rect) {
        this.bounds.copyFrom(rect);
    }

    public Rect getBounds() {
        return bounds;
    }

    public void setBlock(TextLayout block) {
        this.block = block;
    }

    public TextLayout getBlock() {
        return block;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int getOffset() {
        return offset;
    }

    public void moveToEnd() {
        offset = bounds.y + bounds.height;
    }

    public void moveToStart() {
        offset = bounds.y;
    }

    public void moveToCenter() {
        offset = bounds.y + bounds.height / 2;
    }

    public void shift(int shift) {
        offset += shift;
    }

    public boolean isAboveBounds() {
        // A block must be set first. The result is true only when the block's bottom, offset plus
        // total height, lies above bounds.y; for example, offset -50, height 40 and bounds.y 0
        // give -10 < 0.
        int blockHeight = block.getTotalHeight();
        if (offset + blockHeight < bounds.y) {
            return true;
        }
        return false;
    }
}
