/*
 * Moves a sprite's drawn position along one axis with an ActionQueue while its logical x and y
 * stay fixed. moveTo, holdFor and moveAlongPath load the queue and store the action as the state.
 * The caller then calls advance each frame, which copies the ramp's current value to drawX or
 * drawY and sets endState once the queue stops. The slide and exit helpers build two-stage paths
 * from the logical x.
 */
package game.carousel;

import app.ui.GameConfig;

public class SpriteMover {
    private int x;
    private int y;
    private int drawX;
    private int drawY;
    private byte state;
    private ActionQueue animator = new ActionQueue();

    public void setX(int x) {
        this.x = x;
    }

    public void setY(int y) {
        this.y = y;
    }

    public void setPosition(int x, int y) {
        setX(x);
        setY(y);
    }

    public int getX() {
        return this.x;
    }

    public int getY() {
        return this.y;
    }

    public int getDrawX() {
        return this.drawX;
    }

    public int getDrawY() {
        return this.drawY;
    }

    public byte getState() {
        return this.state;
    }

    public void setState(byte state) {
        this.state = state;
    }

    /**
     * Also writes the ramp's current value, which advance copies back.
     */
    public void setDrawX(int drawX) {
        this.drawX = drawX;
        this.animator.getRamp().setCurrent(drawX);
    }

    public void advance(boolean horizontal, byte endState) {
        this.animator.update();
        int position = this.animator.getRamp().getCurrent();
        if (horizontal) {
            this.drawX = position;
        } else {
            this.drawY = position;
        }
        if (!this.animator.isRunning()) {
            setState(endState);
        }
    }

    /**
     * The axis that is not animated takes the logical coordinate.
     */
    private void startAt(int start, boolean horizontal) {
        if (horizontal) {
            this.drawX = start;
            this.drawY = this.y;
        } else {
            this.drawY = start;
            this.drawX = this.x;
        }
    }

    /**
     * Actions 2 to 5 move horizontally and 6 to 9 vertically; any other code, including holdFor's
     * 1, counts as horizontal.
     */
    public boolean isHorizontalMove(byte action) {
        boolean horizontal = false;
        switch (action) {
            case 2:
            case 3:
            case 4:
            case 5:
                horizontal = true;
                break;
            case 6:
            case 7:
            case 8:
            case 9:
                horizontal = false;
                break;
            default:
                horizontal = true;
                break;
        }
        return horizontal;
    }

    public void moveTo(int from, int to, int velocity, int acceleration, byte action) {
        boolean horizontal = isHorizontalMove(action);
        this.animator.begin(1);
        this.animator.enqueueRamp(from, to, velocity, acceleration);
        this.animator.run();
        startAt(from, horizontal);
        setState(action);
    }

    public void holdFor(int frames) {
        this.animator.begin(1);
        this.animator.enqueueWait(frames);
        this.animator.run();
        setState((byte) 1);
    }

    // Two-segment path through a midpoint 16 pixels from one of the ends
    public void moveAlongPath(int from, int to, int firstVelocity, int firstAcceleration, int secondVelocity, int secondAcceleration, byte action) {
        // Actions 2, 4, 6 and 8 put the midpoint 16 pixels past the target, so the sprite
        // overshoots and comes back. Actions 3, 5, 7 and 9 put it 16 pixels behind the start, a
        // backward step before the run. Any other action keeps the midpoint at from.
        int midpoint = from;
        switch (action) {
            case 2:
            case 4:
            case 6:
            case 8:
                int m = 0;
                if (to < from) {
                    m = -16;
                } else {
                    m = 16;
                }
                midpoint = to + m;
                break;
            case 3:
            case 5:
            case 7:
            case 9:
                int n = 0;
                if (to < from) {
                    n = 16;
                } else {
                    n = -16;
                }
                midpoint = from + n;
                break;
        }
        boolean horizontal = isHorizontalMove(action);
        this.animator.begin(2);
        this.animator.enqueueRamp(from, midpoint, firstVelocity, firstAcceleration);
        this.animator.enqueueRamp(midpoint, to, secondVelocity, secondAcceleration);
        this.animator.run();
        startAt(from, horizontal);
        setState(action);
    }

    public void slideOutRight(int toX) {
        // From x 50 to 290, the sprite first steps back to 34 at velocity -8, then runs out at
        // velocity 32.
        moveAlongPath(this.x, toX, -8, 2, 32, 48, (byte) 3);
    }

    public void slideInFromRight(int fromX) {
        // From 290 to x 50, it overshoots to 34 and settles back at velocity 8.
        moveAlongPath(fromX, this.x, -32, -48, 8, -2, (byte) 4);
    }

    public void slideOutLeft(int toX) {
        // From x 50 to -50, it steps back to 66 first.
        moveAlongPath(this.x, toX, 8, -2, -32, -48, (byte) 5);
    }

    public void exitRight() {
        // Targets one screen width right of x: 290 on a 240 pixel screen with x 50.
        slideOutRight(GameConfig.screenWidth + this.x);
    }

    public void enterFromRight() {
        slideInFromRight(GameConfig.screenWidth + this.x);
    }

    public void exitLeft() {
        slideOutLeft(-this.x);
    }
}
