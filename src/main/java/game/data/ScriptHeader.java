/*
 * Reads one item type record. The name and description strings are handed to the ItemData
 * singleton rather than kept here, while the numeric fields and a count-prefixed int list stay on
 * the object. The accessors index into that list, so they rely on readFrom having filled it with
 * enough entries. The static constants hold String.hashCode values of fixed names, computed once
 * at class load.
 */
package game.data;

import game.ItemData;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * 道具类型数据类 (propType.std)
 * 
 * 读取时把名称和说明登记到 ItemData
 */
public class ScriptHeader {
    /**
     * Each hash is an int computed from a literal when the class initialises.
     */
    public static final int key0Hash = "key0".hashCode();
    public static final int key1Hash = "key1".hashCode();
    public static final int key2Hash = "key2".hashCode();
    public static final int key3Hash = "key3".hashCode();
    public static final int dollarHash = "dollar".hashCode();
    public static final int huoJiHash = "huoJi".hashCode();
    public static final int jiuHash = "jiu".hashCode();
    public static final int xingFenJiHash = "xingFenJi".hashCode();
    public static final int jinChuangYaoHash = "jinChuangYao".hashCode();
    public static final int qiangShenMiJiHash = "qiangShenMiJi".hashCode();
    public static final int fanShenMiJiHash = "fanShenMiJi".hashCode();
    public static final int zhanShuMiJiHash = "zhanShuMiJi".hashCode();
    public static final int linDaDaoGaoHash = "linDaDaoGao".hashCode();
    public static final int kangFenYaoJiHash = "kangFenYaoJi".hashCode();
    public static final int xingFenGeZengJiaHash = "xingFenGeZengJia".hashCode();
    public static final int jinXiangZiHash = "jinXiangZi".hashCode();

    public static final int feiGeChuanShuHash = "feiGeChuanShu".hashCode();
    public static final int mianZhanPaiHash = "mianZhanPai".hashCode();
    public static final int jingyanQiuHash = "jingyanQiu".hashCode();
    public static final int mapHash = "map".hashCode();
    public static final int helpHash = "help".hashCode();

    // 1_x
    public static final int skill14Hash = "1_4".hashCode();

    // 2_x
    public static final int skill21Hash = "2_1".hashCode();
    public static final int skill22Hash = "2_2".hashCode();
    public static final int skill23Hash = "2_3".hashCode();
    public static final int skill24Hash = "2_4".hashCode();

    // 3_x
    public static final int skill31Hash = "3_1".hashCode();
    public static final int skill32Hash = "3_2".hashCode();
    public static final int skill33Hash = "3_3".hashCode();
    public static final int skill34Hash = "3_4".hashCode();

    /**
     * These constants hash strings that put the digit first.
     */
    public static final int cun2Hash = "2_cun".hashCode();
    public static final int cun3Hash = "3_cun".hashCode();
    public static final int geDangHash = "geDang".hashCode();
    public static final int tiShengHash = "tiSheng".hashCode();

    
    // 道具键 (名称的 hashCode)
    public int key;
    
    // 道具种类
    public short kind;
    
    // 场景大小
    public short sceneWidth;
    
    // 开始位置
    public short startX;
    
    // 身体所用的帧
    public short bodyFrame;
    
    // 数值 (第一个: 数量, 第二个: 价格, 第三个: 技能所需经验)
    public int[] values;
    
    /**
     * 从数据流读取剧情信息
     */
    public void readFrom(DataInputStream in) throws IOException {
        this.key = in.readInt();
        
        // readUTF reads a two-byte length, then modified UTF-8 bytes. The value is held only in a
        // local for the later register call.
        String name = in.readUTF();
        this.kind = in.readShort();
        this.sceneWidth = in.readShort();
        
        // startX and bodyFrame are stored one less than encoded, with a cast back to short.
        this.startX = (short)(in.readShort() - 1);
        this.bodyFrame = (short)(in.readShort() - 1);
        
        String description = in.readUTF();
        
        // 读取数值列表
        short valueCount = in.readShort();
        // A negative count throws. An empty list makes every accessor below throw.
        this.values = new int[valueCount];
        for (int i = 0; i < valueCount; i++) {
            values[i] = in.readInt();
        }
        
        // Registration happens only after the whole record is read, so an IOException earlier in
        // the method registers nothing. this.key is the lookup key.
        ItemData.getInstance().register(this.key, name, description);
    }
    
    // 便捷字段访问方法
    public int getFirstValue() { return values[0]; }
    public int getFirstIdChar() { return values[0]; }
    public int getFirstIdElse() { return values[0]; }
    public int getFirstIdCase() { return values[0]; }
    public int getFirstIdNew() { return values[0]; }
    public int getFirstIdIf() { return values[0]; }
    public int getFirstIdGoto() { return values[0]; }
    public int getFirstIdInt() { return values[0]; }
    /**
     * Needs at least two values. getExperience needs at least three.
     */
    public int getPrice() { return values[1]; }
    public int getExperience() { return values[2]; }
    public int getHeadId() { return values[0]; }
    /**
     * On an empty array the index is -1, which throws ArrayIndexOutOfBoundsException.
     */
    public int getLastValue() { return values[values.length - 1]; }
}
