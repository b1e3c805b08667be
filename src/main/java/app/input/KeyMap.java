/*
 * Gives each registered key its own bit in a long and records its code in a binding table that
 * KeyState scans on every key event. defineAllKeys fixes the order: digits, game actions, device
 * codes, then combined masks built from the earlier bits, then a hook for subclasses. The masks
 * are static, so each call to defineAllKeys overwrites them for all users.
 */
package app.input;

import javax.microedition.lcdui.Canvas;

public abstract class KeyMap {

    // Bitmask constants assigned during key registration.
    public static long key0;
    public static long key1;
    public static long key2;
    public static long key3;
    public static long key4;
    public static long key5;
    public static long key6;
    public static long key7;
    public static long key8;
    public static long key9;
    public static long keyStar;
    public static long keyHash;

    // Direction and action masks.
    public static long up;
    public static long down;
    public static long left;
    public static long right;
    public static long fire;

    // Device code-specific key masks (set by subclasses via hardware codes).
    public static long codeKeyA;
    public static long codeKeyB;
    public static long codeKeyC;

    // Keypad digit masks combined with the matching game-action masks.
    public static long upCombo;
    public static long downCombo;
    public static long leftCombo;
    public static long rightCombo;
    public static long fireCombo;
    public static long codeCombo;

    /**
     * Holds at most 64 bindings, one for each bit of a long mask.
     */
    private KeyBinding[] keys = new KeyBinding[64];
    private int keyCount = 0;

    long addKey(int keyCode) {
        return registerKey(keyCode, false);
    }

    /**
     * KeyState matches repeat bindings against Canvas.getGameAction of the key code instead of the
     * raw code.
     */
    long addRepeatKey(int keyCode) {
        return registerKey(keyCode, true);
    }

    private long registerKey(int keyCode, boolean repeat) {
        // The next free bit index is the count so far, so the third key registered gets mask 1L <<
        // 2 = 4.
        long mask = 1L << keyCount;

        KeyBinding binding = new KeyBinding();
        binding.keyCode = keyCode;
        binding.mask = mask;
        binding.repeat = repeat;

        keys[keyCount] = binding;
        keyCount++;

        return mask;
    }

    int getKeyCount() {
        return keyCount;
    }

    KeyBinding getKey(int index) {
        return keys[index];
    }

    public void defineAllKeys() {
        defineDigitKeys();
        defineActionKeys();
        defineCodeKeys();
        defineCombinedKeys();
        defineLateKeys();
    }

    protected void defineDigitKeys() {
    }

    protected void defineActionKeys() {
        up = addRepeatKey(Canvas.UP);
        down = addRepeatKey(Canvas.DOWN);
        left = addRepeatKey(Canvas.LEFT);
        right = addRepeatKey(Canvas.RIGHT);
        fire = addRepeatKey(Canvas.FIRE);
    }

    protected void defineCodeKeys() {
    }

    /**
     * With GameKeys, key2 is bit 2 and up is bit 12, so upCombo is 4 | 4096 = 4100; with no digit
     * keys registered, key2 stays 0 and upCombo holds only the up bit.
     */
    protected void defineCombinedKeys() {
        upCombo = key2 | up;
        downCombo = key8 | down;
        leftCombo = key4 | left;
        rightCombo = key6 | right;
        fireCombo = key5 | fire | codeKeyA;
        codeCombo = codeKeyB | codeKeyC;
    }

    protected void defineLateKeys() {
    }
}
