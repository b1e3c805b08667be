package app.text;

class PulseEffect extends Token {
    private int count;

    PulseEffect(String text, int count) {
        super(text, (byte) 2);
        this.count = count;
    }

    public int getCount() {
        return count;
    }
}
