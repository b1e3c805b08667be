/*
 * An invisible trigger zone: init copies a link hitbox over the body's current rectangle. On each
 * update, when the player can interact and touches the link, the link is disabled and the scene
 * runs entryId. The link is re-enabled once the player leaves, so each new entry triggers again.
 * draw is empty, and handleAction passes the action to handleToggle.
 */
package game.event;

import game.combat.MatchScreen;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public class Interactable extends Actor {
    
    /** 进入时运行的脚本条目 */
    private short entryId;
    
    /** 链接ID */
    private short linkId;
    
    /** 链接 */
    private Hitbox link;
    
    /** 构造函数 */
    public Interactable() {
        this.objectKind = 0x0C;
        this.type = 0;
    }
    
    /** 读取数据 */
    public void load(DataInputStream stream) throws IOException {
        super.load(stream);
        this.entryId = stream.readShort();
        this.linkId = stream.readShort();
    }
    
    /** 初始化 */
    public void init() {
        alignTo(Graphics.TOP | Graphics.LEFT);
        clipTo(0, 0);
        
        this.link = game.Scene.getInstance().copyLink(this.linkId);
        // The link takes the body rectangle as it is after alignTo and clipTo.
        this.link.setArea(this.body.getCurrentRect());
    }
    
    /** 更新逻辑 */
    protected void updateLogic() {
        MatchScreen player = game.GameData.getInstance().player;
        if (!player.canInteract()) {
            return;
        }

        // Disabling before running keeps the entry from firing on every frame the player stays
        // inside.
        if (this.link.collidesWith(player)) {
            this.link.disable();
            game.Scene.getInstance().runEntry(this.entryId);
        } else if (this.link.isLeaving(player)) {
            this.link.enable();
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
