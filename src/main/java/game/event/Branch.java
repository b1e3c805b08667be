package game.event;

import game.GameplayController;
import game.Scene;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public class Branch extends Actor {

    /** 是否可以重复 */
    private boolean looping2;

    /** 初始状态选择 */
    private short variant;

    /** 事件ID */
    private short actionId;

    /** 情节ID */
    private short flagId;

    /** 构造函数 */
    public Branch() {
        this.objectKind = 0xD;
        this.type = 0;
    }

    /** 读取数据 */
    public void load(DataInputStream dis) throws IOException {
        super.load(dis);
        this.looping2 = dis.readBoolean();
        this.variant = dis.readShort();
        this.actionId = dis.readShort();
        this.flagId = dis.readShort();
    }

    /** 初始化 */
    public void init() {
        this.alignTo(Graphics.TOP | Graphics.LEFT);
        this.focusOnPoint();
        if (this.looping2) {
            this.setState(this.variant == 1 ? (byte)  0x1 : (byte) 0x3);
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
        if (this.looping2) {
            this.handleDirectional(state, direction);
        } else {
            this.handleSimple(state, direction);
        }
    }

    /** 尝试完成 */
    public boolean tryFinish() {
        boolean handled = false;
        if (this.isReady()) {
            boolean sceneEvent = Scene.getInstance().runEntry(this.flagId);
            boolean mapEvent = GameplayController.getInstance().showPrompt(this.actionId, (byte) 2);
            if (sceneEvent || mapEvent) {
                handled = true;
            }
        }

        if (handled) {
            if (this.looping2) {
                this.advanceLoopAlt();
            } else {
                this.advanceNormal();
            }
        }
        return handled;
    }

    /** 更新逻辑 */
    protected void updateLogic() {
        if (this.looping2) {
            this.handleLooping();
        } else {
            this.handleStep();
        }
    }

    private boolean isReady() {
        byte state = this.getState();
        boolean ready = false;
        if ((this.looping2)) {
            if ((state == 1) || (state == 3)) {
                ready = true;
            }
        } else if (state == 1)  {
            ready = true;
        }
        return ready;
    }

    private void handleSimple(byte state, byte direction) {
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

    private void handleStep() {
        switch (this.getState()) {
            case 2:{
                this.setStateIfLast((byte) 0x1);
                break;
            }
        }
    }

    private void advanceNormal() {
        byte state = this.getState();
        if (state == 0x1) {
            this.setState((byte) 0x2);
        }
    }

    private void handleDirectional(byte state, byte direction) {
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

    private void handleLooping() {
        switch (this.getState()) {
            case 0x2: {
                this.setStateIfLast((byte) 0x3);
                break;
            }case 0x4: {
                this.setStateIfLast((byte) 0x1);
                break;
            }
        }
    }

    private void advanceLoopAlt() {
        byte state = this.getState();
        if (state == 1) {
            this.setState((byte) 0x2);
        } else if (state == 0x3) {
            this.setState((byte) 0x4);
        }
    }

}
