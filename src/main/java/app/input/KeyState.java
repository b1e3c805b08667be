package app.input;

import app.ui.MathUtil;

import javax.microedition.lcdui.Canvas;

/**
 * Collects key events as bit masks between advance() calls. Queries read only the copies latched
 * by the last advance(), so an event shows up in the cycle after it arrives.
 */
public class KeyState {

    // Current cycle flags (set by key event handlers).
    protected long pressed;
    protected long held;
    protected long released;
    // Latched copies taken by advance().
    private long lastPressed;
    private long lastReleased;
    private long lastHeld;
    // Maximum ms between two presses of a key to count as a repeat.
    private int debounceMs = 200;
    // 2-deep timestamps per action: [0] = previous press time, [1] = most recent. Survives advance.
    private long[][] timestamps;
    private Canvas canvas;
    private KeyMap keyMap;

    public KeyState(Canvas canvas, KeyMap keyMap) {
        setCanvas(canvas);
        setKeyMap(keyMap);
    }

    private void setCanvas(Canvas canvas) {
        this.canvas = canvas;
    }

    private void setKeyMap(KeyMap keyMap) {
        this.keyMap = keyMap;
        // Sized from the key count at this point, so every key must be registered before this
        // KeyState is built.
        timestamps = new long[2][keyMap.getKeyCount()];
    }

    // --- Phase boundaries ---

    /**
     * Latch current key state, then clear the pressed and released flags.
     */
    public void advance() {
        lastPressed = pressed;
        lastHeld = held;
        lastReleased = released;
        // held is kept, so a key stays held across cycles until its release event.
        pressed = 0L;
        released = 0L;
    }

    // --- Key events ---

    /**
     * Record a key press and stamp timestamps for any newly pressed bit.
     */
    public void keyPressed(int keyCode) {
        long previous = held;
        int keyCount = keyMap.getKeyCount();
        // The first matching binding wins. A code that matches nothing leaves held unchanged and
        // records no edge.
        for (int i = 0; i < keyCount; i++) {
            KeyBinding binding = keyMap.getKey(i);
            int testCode = keyCode;
            if (binding.repeat) testCode = canvas.getGameAction(keyCode);
            if (binding.keyCode == testCode) {
                held |= binding.mask;
                break;
            }
        }

        // Equals held & ~previous: only bits set by this event. A key that was already held, as on
        // an auto-repeat event, gives 0.
        long justPressed = (held ^ previous) & ~previous;
        pressed |= justPressed;

        // The loop sets at most one binding, so justPressed has a single bit.
        if (justPressed != 0) stampKey(justPressed);
    }

    /**
     * Record a key release.
     */
    public void keyReleased(int keyCode) {
        long previous = held;
        int keyCount = keyMap.getKeyCount();
        for (int i = 0; i < keyCount; i++) {
            KeyBinding binding = keyMap.getKey(i);
            int testCode = keyCode;
            if (binding.repeat) testCode = canvas.getGameAction(keyCode);
            if (binding.keyCode == testCode) {
                held &= ~binding.mask;
                break;
            }
        }

        // Bits that were held before this event and are now clear.
        released |= (held ^ previous) & previous;
    }

    // --- Queries on the latched state ---

    /**
     * True if the action mask group was pressed last cycle.
     */
    public boolean wasPressed(long action) {
        return (lastPressed & action) != 0;
    }

    /**
     * True if the action mask group was released last cycle.
     */
    public boolean wasReleased(long action) {
        return (lastReleased & action) != 0;
    }

    /**
     * True if the action mask group was held during last cycle.
     */
    public boolean wasHeld(long action) {
        return (lastHeld & action) != 0;
    }

    // --- Reset ---

    public void reset() {
        // Timestamps are kept, so repeat detection still sees presses from before the reset.
        pressed = 0L;
        held = 0L;
        released = 0L;
        lastPressed = 0L;
        lastHeld = 0L;
        lastReleased = 0L;
    }

    // --- Mask manipulation ---

    /**
     * Clear all flags for the given action bits (pressed, held, released, and latches).
     */
    public void clear(long action) {
        // Lets a consumer swallow a key. It reports nothing this cycle or after the next advance()
        // until it is pressed again.
        pressed &= ~action;
        held &= ~action;
        released &= ~action;
        lastPressed &= ~action;
        lastHeld &= ~action;
        lastReleased &= ~action;
    }

    // --- Derived queries ---

    /**
     * True if any key was pressed in the last cycle.
     */
    public boolean hasPressed() {
        return lastPressed != 0;
    }

    /**
     * True if the group was pressed OR held last cycle.
     */
    public boolean wasPressedOrHeld(long action) {
        return wasPressed(action) || wasHeld(action);
    }

    // --- Debounce / repeat logic ---

    /**
     * True if a key of the group was pressed last cycle within debounceMs of its previous press.
     */
    public boolean shouldRepeat(long action) {
        boolean result = false;
        if (wasPressed(action)) {
            // Iterate 2-deep timestamps; if any pressed bit has quick repeat, signal true.
            int timestampCount = timestamps[0].length;
            for (int i = 0; i < timestampCount; i++) {
                long mask = 1L << i;
                if ((action & mask) != 0) {
                    if (withinRepeatWindow(mask)) {
                        result = true;
                        break;
                    }
                }
            }
        }
        return result;
    }

    /**
     * True if the individual key mask was pressed AND re-pressed within debounceMs. Stricter
     * single-key variant of shouldRepeat.
     */
    private boolean withinRepeatWindow(long mask) {
        boolean result = false;
        if (wasPressed(mask)) {
            int bitIndex = MathUtil.log2(mask);
            long thisTimestamp = timestamps[0][bitIndex];
            long lastTimestamp = timestamps[1][bitIndex];
            // Gap between the latest press and the one before it. Example: presses at 1000 and
            // 1150 give 150, a repeat. On a first press the earlier slot is still 0, so the gap is
            // the whole clock value.
            if ((lastTimestamp - thisTimestamp) <= debounceMs) result = true;
        }
        return result;
    }

    /**
     * Stamp timestamps for a newly pressed key: shift current to [0] (previous), stamp now into
     * [1].
     */
    private void stampKey(long mask) {
        int bitIndex = MathUtil.log2(mask);
        // Shift first so that slot 0 keeps the press before this one.
        timestamps[0][bitIndex] = timestamps[1][bitIndex];
        timestamps[1][bitIndex] = System.currentTimeMillis();
    }
}
