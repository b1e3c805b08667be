/*
 * A prompt actor: a text ID and two soft keys, each with a visibility flag, a key and a script
 * entry. handleAction(1) passes both keys to the gameplay controller's prompt box and shows the
 * text. Its view is optional: without one, init and setStateAndFacing do nothing.
 */
package game.event;

import game.BattleMenu;
import game.GameplayController;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * 提示
 * 一段文字和两个软键，每个软键：是否显示、按键、所运行的脚本条目
 */
public class Toggle extends Actor {

    /** 文字ID */
    private short textId;

    /** 是否显示第一个软键 */
    private boolean showFirst;

    /** 第一个软键的按键 */
    private byte firstKey;

    /** 第一个软键运行的脚本条目 */
    private short firstEntry;

    /** 是否显示第二个软键 */
    private boolean showSecond;

    /** 第二个软键的按键 */
    private byte secondKey;

    /** 第二个软键运行的脚本条目 */
    private short secondEntry;

    /** 构造函数 */
    public Toggle() {
        this.objectKind = 0x17;
        this.type = 0x0;
    }

    /**
     * 从输入流读取数据
     * @param dis 输入流
     * @throws IOException 读取异常
     */
    public void load(DataInputStream dis) throws IOException {
        super.load(dis);
        // 1. 文字ID
        this.textId = dis.readShort();

        // 2. 第一个软键
        this.showFirst = dis.readBoolean();
        this.firstKey = dis.readByte();
        this.firstEntry = dis.readShort();

        // 3. 第二个软键
        this.showSecond = dis.readBoolean();
        this.secondKey = dis.readByte();
        this.secondEntry = dis.readShort();
    }

    /**
     * 初始化
     */
    public void init() {
        if (this.view != null) {
            this.alignTo(Graphics.BOTTOM | Graphics.HCENTER);
            this.focusOnPoint();
            this.setState((byte) 1);
            this.stepToTile(this.bodyFrame);
        }
    }

    /**
     * 设置状态和朝向
     * @param state 状态
     * @param direction 朝向
     */
    public void setStateAndFacing(byte state, byte direction) {
        if (this.view != null) {
            // Every state shows sequence 0, and direction is ignored.
            this.view.setIndex(this.sequence(0));
        }
    }

    /**
     * 显示提示
     * 把两个软键交给提示框，并显示文字
     */
    public void showPrompt() {
        BattleMenu menu = GameplayController.getInstance().promptBox;
        // Mode 2 only when both soft keys are hidden, and mode 1 when either is shown. For
        // example, showFirst true and showSecond false gives 1.
        int mode = ( this.showFirst == false
                && this.showSecond == false ) ? 0x2 : 0x1;

        // Both soft keys are set on the box before the prompt is shown.
        menu.setFirst(this.showFirst, this.firstKey, this.firstEntry);
        menu.setSecond(this.showSecond, this.secondKey, this.secondEntry);
        GameplayController.getInstance().showPrompt(this.textId, (byte) mode);
    }

    /**
     * 处理动作指令
     * @param actionType 动作类型，1 表示显示提示
     * @return 是否处理成功
     */
    public boolean handleAction(int actionType) {
        boolean handled = false;
        // Only action type 1 is handled, and every other type returns false without showing
        // anything.
        switch (actionType) {
            case 1:
                this.showPrompt();
                handled = true;
                break;
        }
        return handled;
    }
}
