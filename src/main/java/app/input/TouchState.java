package app.input;

/**
 * Single-pointer counterpart of KeyState. Bit 0 stands for the touch, events set the working
 * masks, and advance() latches them.
 */
public class TouchState {

    // Position of the most recent touch event.
    private long pointerX;
    private long pointerY;
    // Latched flags set by advance(); only bit 0 is used.
    private long lastPressed;
    private long lastHeld;
    private long lastReleased;
    // Working masks during input events, consumed by advance().
    private long pressed;
    private long held;
    private long released;

    // --- Phase boundaries ---

    /**
     * Latch current cycle's press/release state into the latched flags, then clear working masks.
     */
    public void advance() {
        lastPressed = pressed;
        lastHeld = held;
        lastReleased = released;
        pressed = 0L;
        // held survives, so a long touch stays held across cycles.
        released = 0L;
    }

    // --- Touch input events ---

    /**
     * Record a touch press at screen coordinates (x, y). Sets the pressed edge if not already held.
     */
    public void press(int x, int y) {
        pointerX = x;
        pointerY = y;
        long before = held;
        held |= 1L;
        // Gives an edge only if not already held, so repeated press events without a release give
        // one edge.
        pressed |= (held ^ before) & ~before;
    }

    /**
     * Record a touch release at screen coordinates (x, y). Sets the released edge if currently
     * held.
     */
    public void release(int x, int y) {
        pointerX = x;
        pointerY = y;
        long before = held;
        held &= ~1L;
        // Gives an edge only if the touch was held.
        released |= (held ^ before) & before;
    }

    // --- Queries ---

    /**
     * True if the bit was newly pressed in the cycle latched by the last advance().
     */
    public boolean wasPressed(long bit) {
        if ((lastPressed & bit) != 0) {
            return true;
        } else {
            return false;
        }
    }

    // --- Reset ---

    public void reset() {
        // Only the latched flags are cleared. An event since the last advance() still latches next
        // time.
        lastPressed = 0L;
        lastHeld = 0L;
        lastReleased = 0L;
    }

    /**
     * True if a touch press was latched by the last advance().
     */
    public boolean isTouched() {
        return wasPressed(1L);
    }

    /**
     * True if the last pointer position lies inside the given rectangle.
     */
    public boolean inRect(int rectX, int rectY, int width, int height) {
        // The rectangle is half-open. With x 0 and width 10, it accepts 0 to 9.
        if ((pointerX >= rectX) && (pointerX < rectX + width) && (pointerY >= rectY)
                && (pointerY < rectY + height)) {
            return true;
        } else {
            return false;
        }
    }
}
