/*
 * Binds the twelve keypad keys, and three device-specific key codes given at construction, into
 * the masks declared by KeyMap.
 */
package app.input;

import javax.microedition.lcdui.Canvas;

public class GameKeys extends KeyMap {
    private int firstCode;
    private int secondCode;
    private int thirdCode;

    public GameKeys(int firstCode, int secondCode, int thirdCode) {
        this.firstCode = firstCode;
        this.secondCode = secondCode;
        this.thirdCode = thirdCode;
    }

    /**
     * Runs first in defineAllKeys, so key0 through keyHash take bits 0 to 11 and the combined
     * masks built later can use them.
     */
    protected void defineDigitKeys() {
        key0 = addKey(Canvas.KEY_NUM0);
        key1 = addKey(Canvas.KEY_NUM1);
        key2 = addKey(Canvas.KEY_NUM2);
        key3 = addKey(Canvas.KEY_NUM3);
        key4 = addKey(Canvas.KEY_NUM4);
        key5 = addKey(Canvas.KEY_NUM5);
        key6 = addKey(Canvas.KEY_NUM6);
        key7 = addKey(Canvas.KEY_NUM7);
        key8 = addKey(Canvas.KEY_NUM8);
        key9 = addKey(Canvas.KEY_NUM9);
        keyStar = addKey(Canvas.KEY_STAR);
        keyHash = addKey(Canvas.KEY_POUND);
    }

    /**
     * These are registered without repeat, so KeyState matches them against the raw key code.
     */
    protected void defineCodeKeys() {
        codeKeyA = addKey(firstCode);
        codeKeyB = addKey(secondCode);
        codeKeyC = addKey(thirdCode);
    }
}
