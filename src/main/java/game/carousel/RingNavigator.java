/*
 * Animates a value between 0 and ringSize with a TilePiece, using one piece index per move between
 * values. A table of (from, to, key) moves maps each change reported to moveTo onto a key, and the
 * key plus firstIndex picks the piece. paint then steps that piece's sub-frames and, once a rising
 * or falling move has shown its last one, switches to the resting piece for the current value.
 * setView must be called before moveTo or paint.
 */
package game.carousel;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import app.ui.TilePiece;

public class RingNavigator {
    private TilePiece view;
    private int firstIndex;
    private int transform;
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

    public void setView(TilePiece piece, int firstIndex, int transform) {
        this.view = new TilePiece(piece);
        this.firstIndex = firstIndex;
        this.transform = transform;
    }

    /**
     * A pair with no move in the table, such as a jump of two inside a larger ring, leaves the
     * view unchanged.
     */
    public void moveTo(int newIndex, int prevIndex) {
        this.currentIndex = newIndex;
        this.lastIndex = prevIndex;
        int key = findMove(newIndex, prevIndex);
        if (key != -1) {
            showFrame(toPieceIndex(key));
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

    /**
     * Keys are handed out in order: rests 0 to ringSize, single steps up, the wrap from 0 to
     * ringSize, single steps down, then the wrap back. With ringSize 2: rests 0, 1, 2; 0 to 1 is
     * key 3 and 1 to 2 is key 4; the wrap 0 to 2 is key 5; 1 to 0 is key 6 and 2 to 1 is key 7;
     * the wrap 2 to 0 is key 8.
     */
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

    private int findMove(int toIdx, int fromIdx) {
        int key = -1;
        int count = moveCount();
        for (int i = 0; i < count; i++) {
            int[] move = (int[]) this.moves.elementAt(i);
            if (move[0] == fromIdx && move[1] == toIdx) {
                key = move[2];
                break;
            }
        }
        return key;
    }

    /**
     * Direction follows the numeric values, so the wrap from 0 to ringSize counts as rising.
     * Returns -1 for a key not in the table.
     */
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
        this.view.setTileOrientation(this.transform);
    }

    public void paint(Graphics g, int centerX, int centerY) {
        this.view.draw(g, centerX, centerY);
        
        int idx = toMoveKey(this.view.getIndex());
        int dir = directionOf(idx);
        boolean rising = false;
        boolean falling = false;
        
        switch (dir) {
            case 1:
                rising = true;
                break;
            case 2:
                falling = true;
                break;
            default:
                break;
        }
        
        // Rest pieces keep cycling their sub-frames; moving pieces end on the rest piece.
        if ((rising || falling) && this.view.isLastSubIndex()) {
            int restKey = findMove(this.currentIndex, this.currentIndex);
            showFrame(toPieceIndex(restKey));
        } else {
            this.view.nextSubIndex();
        }
    }

    private int toPieceIndex(int key) {
        return key + this.firstIndex;
    }

    private int toMoveKey(int index) {
        return index - this.firstIndex;
    }
}
