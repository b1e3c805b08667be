package app.input;

public class TouchState {

    // Position of the most recent touch event.
    private long pointerX;
    private long pointerY;
    // Latched flags set by advance(); only bit 0 is used.
    private long active;
    private long previousActive;
    private long previousReleased;
    // Working masks during input events, consumed by advance().
    private long pressedMask;
    private long pendingMask;
    private long releasedMask;

    // --- Phase boundaries ---

    /**
     * Latch current cycle's press/release state into the latched flags, then clear working masks.
     */
    public void advance() {
        active = pressedMask;
        previousActive = pendingMask;
        previousReleased = releasedMask;
        pressedMask = 0L;
        releasedMask = 0L;
    }

    // --- Touch input events ---

    /**
     * Record a touch press at screen coordinates (x, y). Sets the pressed edge if not already held.
     */
    public void press(int x, int y) {
        pointerX = x;
        pointerY = y;
        long before = pendingMask;
        pendingMask |= 1L;
        pressedMask |= (pendingMask ^ before) & ~before;
    }

    /**
     * Record a touch release at screen coordinates (x, y). Sets the released edge if currently
     * held.
     */
    public void release(int x, int y) {
        pointerX = x;
        pointerY = y;
        long before = pendingMask;
        pendingMask &= ~1L;
        releasedMask |= (pendingMask ^ before) & before;
    }

    // --- Queries ---

    /**
     * True if the bit was newly pressed in the cycle latched by the last advance().
     */
    public boolean isActive(long bit) {
        if ((active & bit) != 0) {
            return true;
        } else {
            return false;
        }
    }

    // --- Reset ---

    public void reset() {
        active = 0L;
        previousActive = 0L;
        previousReleased = 0L;
    }

    /**
     * True if a touch press was latched by the last advance().
     */
    public boolean isTouched() {
        return isActive(1L);
    }

    /**
     * True if the last pointer position lies inside the given rectangle.
     */
    public boolean inRect(int rectX, int rectY, int width, int height) {
        if ((pointerX >= rectX) && (pointerX < rectX + width) && (pointerY >= rectY)
                && (pointerY < rectY + height)) {
            return true;
        } else {
            return false;
        }
    }
}
