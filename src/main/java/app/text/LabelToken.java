/*
 * Text token of type 5 that draws one of the parser's label strings and takes a fixed width as its
 * advance.
 */
package app.text;

class LabelToken extends Token {
    private int labelIndex;
    private int width;

    public LabelToken(String text, int labelIndex, int width) {
        super(text, (byte) 5);
        this.labelIndex = labelIndex;
        this.width = width;
    }

    public int getLabelIndex() {
        return labelIndex;
    }

    public int getWidth() {
        return width;
    }
}
