package app.text;

class PulseEffect extends Token {
    private int count;

    public int getCount() {
        return count;
    }
}
