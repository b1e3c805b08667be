package game.shop;

import app.ui.TilePiece;
import app.ui.Utils;

public class ItemSlot {
    private int itemId = 0;
    private int count = 0;
    public int[] frameIndices;
    public TilePiece icon;

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    public int getItemId() {
        return itemId;
    }

    public void setCount(int count) {
        this.count = count;
        updateFrames();
    }

    public void addCount(int i) {
        count += i;
        updateFrames();
    }

    public void reduceCount(int i) {
        if (count != -1) {
            count -= i;
        }
        updateFrames();
    }

    public int getCount() {
        return count;
    }

    public void updateFrames() {
        frameIndices = Utils.digits(count);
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
