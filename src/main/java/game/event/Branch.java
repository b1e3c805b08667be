/*
 * A lever actor with two modes. One-way mode rests in state 1, goes to 2 on a pull and returns to
 * 1 through setStateIfLast. Two-way mode cycles 1→2→3 on one pull and 3→4→1 on the next. A pull is
 * accepted only from a resting state (1, or 1 and 3 in two-way mode). It runs the script entry and
 * shows the prompt, and the lever moves only if either of them reports success. setStateAndFacing
 * maps each state to a sequence index for the view.
 */
package game.event;

import game.GameplayController;
import game.Scene;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public class Branch extends Actor {

    /** 开和关两个位置（否则拉下后弹回） */
    private boolean twoWay;

    /** 初始状态选择 */
    private short startPosition;

    /** 提示文字ID */
    private short textId;

    /** 脚本条目ID */
    private short entryId;

    /** 构造函数 */
    public Branch() {
        this.objectKind = 0xD;
        this.type = 0;
    }

    /** 读取数据 */
    public void load(DataInputStream dis) throws IOException {
        super.load(dis);
        this.twoWay = dis.readBoolean();
        this.startPosition = dis.readShort();
        this.textId = dis.readShort();
        this.entryId = dis.readShort();
    }

    /** 初始化 */
    public void init() {
        this.alignTo(Graphics.TOP | Graphics.LEFT);
        this.focusOnPoint();
        if (this.twoWay) {
            // A startPosition of 1 starts in state 1, and any other value starts in rest state 3.
            this.setState(this.startPosition == 1 ? (byte)  0x1 : (byte) 0x3);
        } else {
            this.setState((byte) 0x1);
        }
        this.stepToTile(this.bodyFrame);
    }

    /**
     * 设置状态和朝向
     *
     * @param state 状态
     * @param direction 朝向
     */
    public void setStateAndFacing(byte state, byte direction) {
        if (this.twoWay) {
            this.showTwoWay(state, direction);
        } else {
            this.showOneWay(state, direction);
        }
    }

    /** 拉动 */
    public boolean pull() {
        boolean handled = false;
        if (this.canPull()) {
            // Both calls run before the ||, so the prompt is shown even when the entry already
            // succeeded.
            boolean ranEntry = Scene.getInstance().runEntry(this.entryId);
            boolean shownText = GameplayController.getInstance().showPrompt(this.textId, (byte) 2);
            if (ranEntry || shownText) {
                handled = true;
            }
        }

        // If neither the entry nor the prompt succeeded, the state stays the same and false is
        // returned.
        if (handled) {
            if (this.twoWay) {
                this.pullTwoWay();
            } else {
                this.pullOneWay();
            }
        }
        return handled;
    }

    /** 更新逻辑 */
    protected void updateLogic() {
        if (this.twoWay) {
            this.updateTwoWay();
        } else {
            this.updateOneWay();
        }
    }

    /**
     * The ready states are the resting ones: only 1 in one-way mode, 1 or 3 in two-way mode.
     */
    private boolean canPull() {
        byte state = this.getState();
        boolean ready = false;
        if ((this.twoWay)) {
            if ((state == 1) || (state == 3)) {
                ready = true;
            }
        } else if (state == 1)  {
            ready = true;
        }
        return ready;
    }

    private void showOneWay(byte state, byte direction) {
        // States 1 and 2 show sequences 0 and 1. Any other state leaves the view as it is, and
        // direction is ignored.
        switch (state) {
            case 1:{
                this.view.setIndex(this.sequence(0));
                break;
            }case 2:{
                this.view.setIndex(this.sequence(1));
                break;
            }
        }
    }

    private void updateOneWay() {
        switch (this.getState()) {
            case 2:{
                // State 2 is the moving animation and hands back to rest state 1 through
                // setStateIfLast.
                this.setStateIfLast((byte) 0x1);
                break;
            }
        }
    }

    private void pullOneWay() {
        byte state = this.getState();
        // Only a lever at rest moves, so a pull during the animation has no effect.
        if (state == 0x1) {
            this.setState((byte) 0x2);
        }
    }

    private void showTwoWay(byte state, byte direction) {
        // State n shows sequence n-1: rest positions 1 and 3 use sequences 0 and 2, and the moves
        // between them use 1 and 3.
        switch (state) {
            case 0x1: {
                this.view.setIndex(this.sequence(0));
                break;
            }case 0x2: {
                this.view.setIndex(this.sequence(1));
                break;
            }case 0x3: {
                this.view.setIndex(this.sequence(2));
                break;
            }case 0x4: {
                this.view.setIndex(this.sequence(3));
                break;
            }
        }
    }

    private void updateTwoWay() {
        switch (this.getState()) {
            case 0x2: {
                // Moving state 2 settles in state 3, and moving state 4 settles back in state 1.
                this.setStateIfLast((byte) 0x3);
                break;
            }case 0x4: {
                this.setStateIfLast((byte) 0x1);
                break;
            }
        }
    }

    private void pullTwoWay() {
        byte state = this.getState();
        // From state 1 it moves through 2 toward 3, and from state 3 through 4 toward 1.
        if (state == 1) {
            this.setState((byte) 0x2);
        } else if (state == 0x3) {
            this.setState((byte) 0x4);
        }
    }

}
