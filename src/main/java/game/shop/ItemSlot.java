/*
 * Keeps one grid cell's item id and count, and recomputes the digit array through Utils.digits on
 * every count change made by its own methods. It also switches the cell icon between frame 0 and
 * frame 1.
 */
package game.shop;

import app.ui.TilePiece;
import app.ui.Utils;

public class ItemSlot {
    private int itemId = 0;
    private int count = 0;
    public int[] digits;
    public TilePiece icon;

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    public int getItemId() {
        return itemId;
    }

    public void setCount(int count) {
        this.count = count;
        updateDigits();
    }

    public void addCount(int amount) {
        count += amount;
        updateDigits();
    }

    /**
     * A count of -1 is never decremented, so such a slot does not run out; its digits are still
     * recomputed.
     */
    public void reduceCount(int amount) {
        if (count != -1) {
            count -= amount;
        }
        updateDigits();
    }

    public int getCount() {
        return count;
    }

    public void updateDigits() {
        digits = Utils.digits(count);
    }

    public void selectNormalFrame() {
        if (icon != null) {
            icon.setIndex(0);
        }
    }

    public void selectHighlightFrame() {
        if (icon != null) {
            icon.setIndex(1);
        }
    }

    /**
     * A count of 0 or an id of 0 marks the slot as empty, while a count of -1 still passes.
     */
    public boolean isValid() {
        if (count == 0) {
            return false;
        }
        if (itemId == 0) {
            return false;
        }
        return true;
    }
}
