package game.event;

import game.combat.PlayerActor;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public class Interactable extends Actor {
    
    /** 开关ID */
    private short switchId;
    
    /** 槽位ID */
    private short slot;
    
    /** 命中盒对象 */
    private Hitbox sprite;
    
    /** 构造函数 */
    public Interactable() {
        this.kind2 = 0x0C;
        this.type = 0;
    }
    
    /** 读取数据 */
    public void load(DataInputStream stream) throws IOException {
        super.load(stream);
        this.switchId = stream.readShort();
        this.slot = stream.readShort();
    }
    
    /** 初始化 */
    public void init() {
        alignTo(20);
        clipTo(0, 0);
        
        this.sprite = game.Scene.getInstance().copyLink(this.slot);
        this.sprite.setArea(this.body.getCurrentRect());
    }
    
    /** 更新逻辑 */
    protected void updateLogic() {
        PlayerActor player = game.GameData.getInstance().player;
        if (!player.canInteract()) {
            return;
        }

        if (this.sprite.collidesWith(player)) {
            this.sprite.disable();
            game.Scene.getInstance().runEntry(this.switchId);
        } else if (this.sprite.isLeaving(player)) {
            this.sprite.enable();
        }
    }
    
    /** 绘制 */
    public void draw(Graphics g) {
    }

    /** 处理动作 */
    public boolean handleAction(int actionIndex) {
        return handleToggle(actionIndex);
    }
}
