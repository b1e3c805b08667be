package app.text;

/**
 * Token of type 1: sets the text colour (kind 0) or the outline colour (kind 1).
 */
class ColorToken extends Token {
    private int color;
    private byte kind;

    public ColorToken(String text, int color, byte kind) {
        // Type 1 tells colour tokens apart from the other tokens.
        super(text, (byte) 1);
        this.color = color;
        this.kind = kind;
    }

    public int getColor() {
        return color;
    }

    public byte getKind() {
        return kind;
    }
}
