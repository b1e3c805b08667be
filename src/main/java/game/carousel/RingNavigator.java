package game.carousel;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import app.ui.TilePiece;

public class RingNavigator {
    private TilePiece view;
    private int originX;
    private int originY;
    private int currentIndex;
    private int lastIndex;
    private int ringSize;
    private Vector moves;

    public RingNavigator(int size, boolean autoInit) {
        this.ringSize = size;
        this.moves = new Vector();
        if (autoInit) {
            buildMoves();
        }
    }

    public void setView(TilePiece item, int x, int y) {
        this.view = new TilePiece(item);
        this.originX = x;
        this.originY = y;
    }

    public void moveTo(int newIndex, int prevIndex) {
        this.currentIndex = newIndex;
        this.lastIndex = prevIndex;
        int key = findMove(newIndex, prevIndex);
        if (key != -1) {
            showFrame(toScreen(key));
        }
    }

    public int moveCount() {
        return this.moves.size();
    }

    public void addMove(int fromIdx, int toIdx, int key) {
        int[] move = new int[3];
        move[0] = fromIdx;
        move[1] = toIdx;
        move[2] = key;
        this.moves.addElement(move);
    }

    private void buildMoves() {
        int key = 0;
        for (int i = 0; i <= this.ringSize; i++) {
            addMove(i, i, key);
            key++;
        }

        for (int i = 0; i <= this.ringSize - 1; i++) {
            addMove(i, i + 1, key);
            key++;
        }

        if (this.ringSize > 1) {
            addMove(0, this.ringSize, key);
            key++;
        }

        for (int i = 1; i <= this.ringSize; i++) {
            addMove(i, i - 1, key);
            key++;
        }

        if (this.ringSize > 1) {
            addMove(this.ringSize, 0, key);
        }
    }

    private int findMove(int fromIdx, int toIdx) {
        int swapKey = -1;
        int count = moveCount();
        for (int i = 0; i < count; i++) {
            int[] move = (int[]) this.moves.elementAt(i);
            if (move[0] == toIdx && move[1] == fromIdx) {
                swapKey = move[2];
                break;
            }
        }
        return swapKey;
    }

    private int directionOf(int moveKey) {
        int count = moveCount();
        int direction = -1;
        for (int i = 0; i < count; i++) {
            int[] move = (int[]) this.moves.elementAt(i);
            if (move[2] == moveKey) {
                if (move[1] > move[0]) {
                    direction = 1;
                } else if (move[1] < move[0]) {
                    direction = 2;
                } else {
                    direction = 0;
                }
                break;
            }
        }
        return direction;
    }

    private void showFrame(int index) {
        this.view.setIndex(index);
        this.view.setTileOrientation(this.originY);
    }

    public void paint(Graphics g, int centerX, int centerY) {
        this.view.draw(g, centerX, centerY);
        
        int idx = toLocal(this.view.getIndex());
        int dir = directionOf(idx);
        boolean isHorizontalStart = false;
        boolean isHorizontalEnd = false;
        
        switch (dir) {
            case 1:
                isHorizontalStart = true;
                break;
            case 2:
                isHorizontalEnd = true;
                break;
            default:
                break;
        }
        
        if ((isHorizontalStart || isHorizontalEnd) && this.view.isLastSubIndex()) {
            int returnIdx = findMove(this.currentIndex, this.currentIndex);
            showFrame(toScreen(returnIdx));
        } else {
            this.view.nextSubIndex();
        }
    }

    private int toScreen(int idx) {
        return idx + this.originX;
    }

    private int toLocal(int idx) {
        return idx - this.originX;
    }
}
