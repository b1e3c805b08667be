/*
 * Moves a target Position's y in a short pattern, one step per tick while active. start picks mode
 * 1 and a scale but stays inactive until activate resets the step. In mode 1 each tick adds the
 * next table entry times the scale and stops after the last entry.
 */
package layout;

public class Oscillator {
    private Position target;
    private byte mode;
    private int amplitude;
    private int step;
    private int limit;
    private boolean active;
    private byte scale;

    private static final byte[] OFFSETS = new byte[] {
        -9, 11, -7, 7, -5, 5, -6, 4
    };

    public void setTarget(Position target) {
        this.target = target;
    }

    public void start(int scale) {
        mode = 1;
        active = false;
        // Stored as a byte, so scales outside -128 to 127 wrap.
        this.scale = (byte) scale;
    }
    
    public void activate() {
        step = 0;
        active = true;
    }

    public void stop() {
        step = 0;
        active = false;
    }

    public boolean isActive() {
        return active;
    }

    public void tick() {
        if (!active) {
            return;
        }
        if (mode == 1) {
            int offsetY = target.getY() + (OFFSETS[step] * scale);
            target.setY(offsetY);
            step++;
            if (step >= OFFSETS.length) {
               stop();
            }
            
        } else if (mode == 2) {
            int offset = 0;
            if ((step & 1) == 0) {
                offset = -amplitude;
            } else {
                offset = amplitude;
            }
            // After the first step the move is doubled. With amplitude 3, y moves -3, +6, -6, +6,
            // swinging between the start minus 3 and the start plus 3.
            if (step > 0) {
                offset *= 2;
            }

            int offsetY = target.getY() + offset;
            target.setY(offsetY);

            step++;
            if (step >= 2147483637) {
                step = 0;
            }
            if (limit > 0 && step >= limit) {
                stop();
            }
        }
    }

    public static int getOffsetCount() {
        return OFFSETS.length;
    }
}
