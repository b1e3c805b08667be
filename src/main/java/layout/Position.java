/*
 * Tracks a viewport's x and y, the previous value of each, a size and a screen offset. setX and
 * setY record the old value and, only on a real change, notify every registered follower. Each
 * follower moves by the leader's change scaled by the ratio of their smoothing factors, and a
 * follower with its own followers passes the move on. smoothY averages new y values over eight
 * entries, and reset fills both histories so averaging starts from the given point.
 */
package layout;

import java.util.Vector;

import app.ui.Rect;

/**
 * Mutable viewport position with size and screen offset. It can smooth
 * vertical movement over a short history and moves registered followers
 * along with it.
 */
public class Position {
    protected int x;
    protected int y;
    protected int lastX;
    protected int lastY;
    protected int width;
    protected int height;
    protected int offsetX;
    protected int offsetY;

    /**
     * Eight-slot windows for the rolling average; they hold zeros until reset fills them.
     */
    private int[] historyX = new int[8];
    private int[] historyY = new int[8];

    /**
     * These are the divisors in followX and followY, so a value of zero makes following throw
     * ArithmeticException.
     */
    protected int smoothingX = 1;
    protected int smoothingY = 1;

    private boolean trackingX = true;
    private boolean trackingY = true;

    private Vector listeners = new Vector();

    public Position() {
    }

    public Position(int offsetX, int offsetY, int width, int height) {
        setOffset(offsetX, offsetY);
        setSize(width, height);
    }

    public Rect getBounds() {
        return new Rect(this.x, this.y, this.width, this.height);
    }

    public void setX(int x) {
        // Skipping equal values keeps lastX at the last different value and avoids notifying
        // followers of a zero move.
        if (this.x != x) {
            this.lastX = this.x;
            this.x = x;
            notifyXChanged();
        }
    }

    public void setY(int y) {
        if (this.y != y) {
            this.lastY = this.y;
            this.y = y;
            notifyYChanged();
        }
    }

    public void setPosition(int x, int y) {
        setX(x);
        setY(y);
    }

    public void moveX(int baseX) {
        setX(x + baseX);
    }

    public void moveY(int baseY) {
        setY(y + baseY);
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getLastX() {
        return lastX;
    }

    public int getLastY() {
        return lastY;
    }

    public void setOffsetX(int offset) {
        this.offsetX = offset;
    }

    public void setOffsetY(int offset) {
        this.offsetY = offset;
    }

    public void setOffset(int offsetX, int offsetY) {
        setOffsetX(offsetX);
        setOffsetY(offsetY);
    }

    public int getOffsetX() {
        return offsetX;
    }

    public int getOffsetY() {
        return offsetY;
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public final int toLocalX(int globalX) {
        // Converts a global x to screen space; with x 100 and offsetX 8, global 130 maps to 38.
        return globalX - x + offsetX;
    }

    public final int toLocalY(int globalY) {
        return globalY - y + offsetY;
    }

    /**
     * Applies the new Y position only after pushing it through the rolling
     * average window.
     */
    public void smoothY(int y) {
        // Without a prior reset the window averages in zeros: pushing 80 into a zero window gives
        // 10, while after a reset to 100, pushing 180 gives (7 × 100 + 180) / 8 = 110.
        int smoothedY = pushAndAverage(historyY, y);
        setY(smoothedY);
    }

    private int pushAndAverage(int[] history, int value) {
        int i = 0;
        int count = history.length;
        int sum = 0;

        // shifting all entries left to drop the first,
        // then placing the new entry at the last index
        for (int idx = 1; idx < count; idx++) {
            history[idx - 1] = history[idx];
        }
        history[count - 1] = value;

        // summing all
        for (i = 0; i < count; i++) {
            sum += history[i];
        }

        return sum / count;
    }

    private void resetXHistory(int value) {
        for (int idx = 0; idx < historyX.length; idx++) {
            historyX[idx] = value;
        }
    }

    private void resetYHistory(int value) {
        for (int idx = 0; idx < historyY.length; idx++) {
            historyY[idx] = value;
        }
    }

    public void reset(int x, int y) {
        // Moves first so followers receive the jump, then fills the windows so the next smoothY
        // averages from here.
        setPosition(x, y);
        resetXHistory(x);
        resetYHistory(y);
    }

    public void addListener(Position listener) {
        // Followers are kept in order, and a follower added twice moves twice.
        listeners.addElement(listener);
    }

    public void clearListeners() {
        listeners.removeAllElements();
    }

    protected void notifyXChanged() {
        int listenerCount = getListenerCount();
        for (int i = 0; i < listenerCount; i++) {
            Position s = (Position) listeners.elementAt(i);
            s.followX(this);
        }
    }

    protected void notifyYChanged() {
        int listenerCount = getListenerCount();
        for (int i = 0; i < listenerCount; i++) {
            Position s = (Position) listeners.elementAt(i);
            s.followY(this);
        }
    }

    public int getListenerCount() {
        return listeners.size();
    }

    public void setTrackingX(boolean tracking) {
        this.trackingX = tracking;
    }

    public void setTrackingY(boolean tracking) {
        this.trackingY = tracking;
    }

    protected void followX(Position s) {
        if (trackingX) {
            int distX = s.getX() - s.getLastX();
            // Scales the leader's move by its smoothing over this one's: a move of 10 with leader
            // smoothing 1 and follower smoothing 2 gives 5, truncated toward zero.
            distX = (distX * s.getSmoothingX()) / smoothingX;
            moveX(distX);            
        }
    }

    protected void followY(Position s) {
        if (trackingY) {
            int distY = s.getY() - s.getLastY();
            distY = (distY * s.getSmoothingY()) / smoothingY;
            moveY(distY);
        }
    }
    
    public void setSmoothingX(int smoothing) {
        this.smoothingX = smoothing;
    }

    public void setSmoothingY(int smoothing) {
        this.smoothingY = smoothing;
    }

    public int getSmoothingX() {
        return smoothingX;
    }

    public int getSmoothingY() {
        return smoothingY;
    }
}
