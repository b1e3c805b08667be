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
        switch (kind) {
            case 1:
                if(GameCanvas.enemyEffects.isPressed(mask)) {
                    flag = true;
                    break;
                }
            break;
            case 2:
                if(GameCanvas.enemyEffects.isHeld(mask)){
                    flag = true;
                    break;
                }
            break;

            case 3:
                if(GameCanvas.enemyEffects.isReleased(mask)){
                    flag = true;
                    break;
                }
            break;

            case 4:
                if(GameCanvas.enemyEffects.isRepeated(mask)) {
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
