/*
 * Text token of type 4 pointing into the parser's animation pieces; its rectangle's width is the
 * advance, and its height and offsets place the drawing.
 */
package app.text;

import app.ui.Rect;

class ImageToken extends Token {
    private int index;
    private Rect metrics;

    public ImageToken(String text, int index, Rect metrics) {
        super(text, (byte) 4);
        this.index = index;
        this.metrics = new Rect(metrics);
    }

    public int getIndex() {
        return index;
    }

    public Rect getMetrics() {
        return metrics;
    }
}
