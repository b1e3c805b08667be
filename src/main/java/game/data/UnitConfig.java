/*
 * Reads a fixed-length record of one byte and 37 shorts, in declaration order. That order is not
 * numeric: field30 to field32 come before field27 to field29. The first four shorts are stored one
 * less than encoded.
 */
package game.data;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * 单位配置数据类
 */
public class UnitConfig {
    
    public byte flag;
    
    public short field01;
    
    public short field02;
    
    public short field03;
    
    public short field04;
    
    public short field05;
    
    public short field06;
    
    public short field07;
    
    public short field08;
    
    public short field09;
    
    public short field10;
    
    public short field11;
    
    public short field12;
    
    public short field13;
    
    public short field14;
    
    public short field15;
    
    public short field16;
    
    public short field17;
    
    public short field18;
    
    public short field19;
    
    public short field20;
    
    public short field21;
    
    public short field22;
    
    public short field23;
    
    public short field24;
    
    public short field25;
    
    public short field26;
    
    /**
     * field30 to field32 are declared and read between field26 and field27.
     */
    public short field30;
    
    public short field31;
    
    public short field32;
    
    public short field27;
    
    public short field28;
    
    public short field29;
    
    public short field33;
    
    public short field34;
    
    public short field35;
    
    public short field36;
    
    public short field37;
    
    /**
     * 从数据流读取配置信息
     */
    public void readFrom(DataInputStream in) throws IOException {
        this.flag = in.readByte();
        // The cast brings the int result back to short. An encoded 0 is stored as -1.
        this.field01 = (short) (in.readShort() - 1);
        this.field02 = (short) (in.readShort() - 1);
        this.field03 = (short) (in.readShort() - 1);
        this.field04 = (short) (in.readShort() - 1);
        this.field05 = in.readShort();
        this.field06 = in.readShort();
        this.field07 = in.readShort();
        this.field08 = in.readShort();
        this.field09 = in.readShort();
        this.field10 = in.readShort();
        this.field11 = in.readShort();
        this.field12 = in.readShort();
        this.field13 = in.readShort();
        this.field14 = in.readShort();
        this.field15 = in.readShort();
        this.field16 = in.readShort();
        this.field17 = in.readShort();
        this.field18 = in.readShort();
        this.field19 = in.readShort();
        this.field20 = in.readShort();
        this.field21 = in.readShort();
        this.field22 = in.readShort();
        this.field23 = in.readShort();
        this.field24 = in.readShort();
        this.field25 = in.readShort();
        this.field26 = in.readShort();
        // 读出的值随即被固定值 243 覆盖
        this.field30 = (short) (in.readShort() - 1);
        this.field30 = 243;
        // The read on the line above still uses up two bytes, which keeps field31 and the later
        // fields aligned with the stream.
        this.field31 = in.readShort();
        this.field32 = in.readShort();
        // field27 to field29 are read only after field32.
        this.field27 = in.readShort();
        this.field28 = in.readShort();
        this.field29 = in.readShort();
        this.field33 = in.readShort();
        this.field34 = in.readShort();
        this.field35 = in.readShort();
        this.field36 = in.readShort();
        this.field37 = in.readShort();
    }
    
}
