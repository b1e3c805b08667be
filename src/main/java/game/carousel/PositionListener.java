package game.carousel;

public interface PositionListener {
    void setPosition(int scroll, int cursor);
}
