/*
 * An AnimatedProp with a second picture, kind 0x01 and type 1. It reads only the base data and
 * aligns bottom-left and focuses before the parent's init runs.
 */
package game.event;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public class StartTrigger extends AnimatedProp {
    /** 构造函数 */
    public StartTrigger() {
        this.hasSecondPicture = true;
        this.objectKind = 0x01;
        this.type = 1;
    }
    
    /** 读取数据 */
    public void load(DataInputStream dis) throws IOException {
        super.load(dis);
    }
    
    /** 初始化 */
    public void init() { 
        alignTo(Graphics.BOTTOM | Graphics.LEFT);
        focusOnPoint();
        super.init();
    }
}
