package app.text;

/**
 * Token of type 1 carrying an amount and a kind.
 */
class SwayEffect extends Token {
    private int amount;
    private byte kind;

    public SwayEffect(String text, int amount, byte kind) {
        super(text, (byte) 1);
        this.amount = amount;
        this.kind = kind;
    }

    public int getAmount() {
        return amount;
    }

    public byte getKind() {
        return kind;
    }
}
