package game.carousel;

import app.ui.GameConfig;

public class SpriteMover {
    private int x;
    private int y;
    private int targetX;
    private int targetY;
    private byte facing;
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

    public int getTargetX() {
        return this.targetX;
    }

    public int getTargetY() {
        return this.targetY;
    }

    public byte getFacing() {
        return this.facing;
    }

    public void setFacing(byte facing) {
        this.facing = facing;
    }

    public void setTargetX(int targetX) {
        this.targetX = targetX;
        this.animator.getRecorder().setCurrent(targetX);
    }

    public void advance(boolean isX, byte actionType) {
        this.animator.update();
        int tmp = this.animator.getRecorder().getCurrent();
        if (isX) {
            this.targetX = tmp;
        } else {
            this.targetY = tmp;
        }
        if (!this.animator.isRunning()) {
            setFacing(actionType);
        }
    }

    private void assignTarget(int targetCoord, boolean isX) {
        if (isX) {
            this.targetX = targetCoord;
            this.targetY = this.y;
        } else {
            this.targetY = targetCoord;
            this.targetX = this.x;
        }
    }

    public boolean isHorizontalMove(byte action) {
        boolean isX = false;
        switch (action) {
            case 2:
            case 3:
            case 4:
            case 5:
                isX = true;
                break;
            case 6:
            case 7:
            case 8:
            case 9:
                isX = false;
                break;
            default:
                isX = true;
                break;
        }
        return isX;
    }

    public void moveTo(int startX, int startY, int velX, int velY, byte action) {
        boolean isX = isHorizontalMove(action);
        this.animator.start(1);
        this.animator.enqueueOp4(startX, startY, velX, velY);
        this.animator.stop();
        assignTarget(startX, isX);
        setFacing(action);
    }

    public void moveToRow(int targetY) {
        this.animator.start(1);
        this.animator.enqueueWait(targetY);
        this.animator.stop();
        setFacing((byte) 1);
    }

    // Two-segment path through a midpoint 16 pixels from one of the ends
    public void moveAlongPath(int startX, int startY, int targetX, int targetY, int midX, int midY, byte action) {
        int midLine = startX;
        int to = startY;
        int from = startX;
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
                midLine = to + m;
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
                midLine = from + n;
                break;
        }
        boolean isX = isHorizontalMove(action);
        this.animator.start(2);
        this.animator.enqueueOp4(from, midLine, targetX, targetY);
        this.animator.enqueueOp4(midLine, to, midX, midY);
        this.animator.stop();
        assignTarget(startX, isX);
        setFacing(action);
    }

    public void slideToY(int targetY) {
        moveAlongPath(this.x, targetY, -8, 2, 32, 48, (byte) 3);
    }

    public void slideToX(int targetX) {
        moveAlongPath(targetX, this.x, -32, -48, 8, -2, (byte) 4);
    }

    public void slideToYFast(int targetY) {
        moveAlongPath(this.x, targetY, 8, -2, -32, -48, (byte) 5);
    }

    public void stepDown() {
        slideToY(GameConfig.screenWidth + this.x);
    }

    public void stepRight() {
        slideToX(GameConfig.screenWidth + this.x);
    }

    public void mirror() {
        slideToYFast(-this.x);
    }
}
