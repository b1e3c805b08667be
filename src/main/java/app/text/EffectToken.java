/*
 * A token of type 2 that carries only a mode, read back through getMode.
 */
package app.text;

class EffectToken extends Token {
    private int mode;

    EffectToken(String text, int mode) {
        super(text, (byte) 2);
        this.mode = mode;
    }

    public int getMode() {
        return mode;
    }
}
