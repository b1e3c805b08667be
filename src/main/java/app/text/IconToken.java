/*
 * Text token of type 3 naming a frame of one of the parser's icon sheets; TextLayout takes its
 * advance and height for line metrics, and TextRenderer draws the frame centred within the
 * advance.
 */
package app.text;

class IconToken extends Token {
    private int spriteIndex;
    private int frame;
    private int advance;
    private int height;

    public IconToken(String text, int spriteIndex, int frame, int advance, int height) {
        super(text, (byte) 3);
        this.spriteIndex = spriteIndex;
        this.frame = frame;
        this.advance = advance;
        this.height = height;
    }

    public int getFrame() {
        return frame;
    }

    public int getAdvance() {
        return advance;
    }

    public int getHeight() {
        return height;
    }

    public int getSpriteIndex() {
        return spriteIndex;
    }
}
