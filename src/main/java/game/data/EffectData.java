/*
 * Reads one enemy type record from a binary stream: an int key followed by shorts, including a
 * count-prefixed list of sequences. targetType, each sequence entry and bodyFrame are stored one
 * less than encoded. The static constants hold String.hashCode values of fixed names, computed
 * once when the class loads.
 */
package game.data;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * 敌人类型数据类 (enemyType.std)
 */
public class EffectData {
    /**
     * Each constant is computed from a fixed string at class initialisation, giving an int that
     * can be compared with an int key.
     */
    public static final int liuMangJinShenHash = "liuMangJinShen".hashCode();
    public static final int liuMangYuanChengHash = "liuMangYuanCheng".hashCode();
    public static final int rouShuJinShenHash = "rouShuJinShen".hashCode();
    public static final int rouShuFangYuHash = "rouShuFangYu".hashCode();
    public static final int rouShuGenDangHash = "rouShuGenDang".hashCode();
    public static final int meiGuoKongShouDaoHash = "meiGuoKongShouDao".hashCode();
    public static final int meiGuoFangYuHash = "meiGuoFangYu".hashCode();
    public static final int riBenYuanChengHash = "riBenYuanCheng".hashCode();
    public static final int riBenGenDangHash = "riBenGenDang".hashCode();
    public static final int huangPiHash = "huangPi".hashCode();

    // 效果键
    public int key;
    
    // 威力
    public short power;
    
    // 速度
    public short speed;
    
    // 持续时间
    public short duration;
    
    // 作用类型
    public short targetType;
    
    // 各状态的动画序列（读取时减1）
    public short[] sequences;
    
    // 身体所用的帧
    public short bodyFrame;
    
    // 效果类型标志
    public short flag;
    
    // 图片ID
    public short imageId;
    
    // 动画ID
    public short spriteId;
    
    // 声音ID
    public short soundId;
    
    // 变招ID
    public short hitType;
    
    // 未击中时ID
    public short missType;
    
    /**
     * 从数据流读取效果信息
     */
    public void readFrom(DataInputStream in) throws IOException {
        this.key = in.readInt();
        this.power = in.readShort();
        this.speed = in.readShort();
        this.duration = in.readShort();
        // The cast is needed because the subtraction produces an int. An encoded 0 becomes -1.
        this.targetType = (short) (in.readShort() - 1);
        
        // 读取动画序列
        short sequenceCount = in.readShort();
        // A negative count throws NegativeArraySizeException. A count of zero leaves the array
        // empty, and the stream moves straight on to bodyFrame.
        this.sequences = new short[sequenceCount];
        for (int i = 0; i < sequenceCount; i++) {
            // Each entry is shifted, so an encoded 3 is stored as 2.
            sequences[i] = (short) (in.readShort() - 1);
        }
        
        this.bodyFrame = (short) (in.readShort() - 1);
        this.flag = in.readShort();
        this.imageId = in.readShort();
        this.spriteId = in.readShort();
        this.soundId = in.readShort();
        this.hitType = in.readShort();
        this.missType = in.readShort();
    }
    
}
