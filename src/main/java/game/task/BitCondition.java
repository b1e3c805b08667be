/*
 * Condition that tests the shared key state against a fixed key mask, with a kind code set at
 * construction choosing which key event to test.
 */
package game.task;

import app.tree.Condition;
import app.ui.GameCanvas;

public class BitCondition extends Condition {
    private long mask;
    private byte kind;

    public BitCondition(byte kind, long mask) {
        this.mask = mask;
        this.kind = kind;
    }

    public boolean isMet() {
        boolean flag = false;
        // Kind 1 tests a press, 2 a hold, 3 a release and 4 a repeat of the masked keys; any other
        // kind is never met.
        switch (kind) {
            case 1:
                if(GameCanvas.keyState.wasPressed(mask)) {
                    flag = true;
                    break;
                }
            break;
            case 2:
                if(GameCanvas.keyState.wasHeld(mask)){
                    flag = true;
                    break;
                }
            break;

            case 3:
                if(GameCanvas.keyState.wasReleased(mask)){
                    flag = true;
                    break;
                }
            break;

            case 4:
                if(GameCanvas.keyState.shouldRepeat(mask)) {
                    flag = true;
                    break;
                }
            break;

            default:
            break;
        }
        return flag;
    }
}
