package game.event;

import game.BattleMenu;
import game.GameplayController;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * 设置开关类
 * 把两组开关配置写入地图菜单，并触发地图事件
 */
public class Toggle extends Actor {

    /** 地图事件ID */
    private short targetId;

    /** 第一个开关的状态（true=ON/false=OFF） */
    private boolean flagA;

    /** 第一个开关的模式 */
    private byte modeA;

    /** 第一个开关的参数 */
    private short paramA;

    /** 第二个开关的状态（true=ON/false=OFF） */
    private boolean flagB;

    /** 第二个开关的模式 */
    private byte modeB;

    /** 第二个开关的参数 */
    private short paramB;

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
        // 1. 地图事件ID
        this.targetId = dis.readShort();

        // 2. 第一个开关
        this.flagA = dis.readBoolean();
        this.modeA = dis.readByte();
        this.paramA = dis.readShort();

        // 3. 第二个开关
        this.flagB = dis.readBoolean();
        this.modeB = dis.readByte();
        this.paramB = dis.readShort();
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
            this.view.setIndex(this.sequence(0));
        }
    }

    /**
     * 应用设置到游戏状态
     * 将两个开关的配置保存到游戏中,并触发地图事件
     */
    public void applySettings() {
        BattleMenu menu = GameplayController.getInstance().promptBox;
        int actionState = ( this.flagA == false
                && this.flagB == false ) ? 0x2 : 0x1;

        menu.setFirst(this.flagA, this.modeA, this.paramA);
        menu.setSecond(this.flagB, this.modeB, this.paramB);
        GameplayController.getInstance().showPrompt(this.targetId, (byte) actionState);
    }

    /**
     * 处理动作指令
     * @param actionType 动作类型，1 表示应用设置
     * @return 是否处理成功
     */
    public boolean handleAction(int actionType) {
        boolean handled = false;
        switch (actionType) {
            case 1:
                this.applySettings();
                handled = true;
                break;
        }
        return handled;
    }
}
