/*
 * Receives a new position together with the one it replaces.
 */
package game.carousel;

public interface PositionListener {
    void setPosition(int value, int previous);
}
