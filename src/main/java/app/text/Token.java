/*
 * Base for text tokens: holds the text matched after a backslash and a type code that layout and
 * rendering switch on.
 */
package app.text;

public abstract class Token {
    private String text;
    private byte type;

    public Token(String text, byte type) {
        this.text = text;
        this.type = type;
    }

    public String getText() {
        return text;
    }

    public int getLength() {
        return text.length();
    }

    public byte getType() {
        return type;
    }
}
