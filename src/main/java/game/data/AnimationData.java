/*
 * Reads one boss definition record from a binary stream. create() fixes the type byte first, then
 * readByType reads a header shared by all types and a tail whose layout is chosen by that type.
 * Several values are stored one less than their encoded number, so an encoded 1 becomes 0. The
 * stream is consumed strictly in field order, so each reader must match the record layout exactly.
 * For an unlisted type, only the header is read.
 */
package game.data;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Boss 定义数据类 (bossType.std)
 * 
 * 先读取公共字段，再按类型读取特定字段
 */
public class AnimationData {
    
    // Boss 类型编号
    private byte type;
    
    public short key;
    
    public short imageId;
    
    /**
     * Stored one less than the encoded value by readHeader.
     */
    public short bodyFrame;
    
    // 各状态的动画序列
    public short[] sequences;
    
    /**
     * Read in the header for every type, unlike the int fields below, which only the type readers
     * fill.
     */
    public short secondPhaseHp;
    
    public short range;
    
    public short cost;
    
    public short chargeTime;
    
    public short stunTime;
    
    public short tiredTime;
    
    /**
     * Set by all six type readers, always as the encoded value minus one.
     */
    public int punchFrame;
    
    /**
     * Set minus one by types 1 to 5. Type 6 and unlisted types leave it at 0.
     */
    public int arg2;
    
    public int arg3;
    
    public int punchHurt;
    
    public int arg5;
    
    public int arg6;
    
    public int arg7;
    
    public int arg8;
    
    public int arg9;
    
    public int arg10;
    
    public int arg11;
    
    /**
     * Read unadjusted by types 2, 3 and 4 only. Its position in the tail differs: it is the last
     * field for types 2 and 3, and sits after arg11 for type 4.
     */
    public int specialStop;
    
    /**
     * Filled only by types 2, 3 and 4, together with specialFrame and specialHurt.
     */
    public int specialSpeed;
    
    public int specialFrame;
    
    public int specialHurt;
    
    /**
     * arg16 to arg18 come only from type 3.
     */
    public int arg16;
    
    public int arg17;
    
    /**
     * Type 3 sets this to the constant 1 rather than reading it.
     */
    public int arg18;
    
    public int arg19;
    
    /**
     * arg20 to arg24 come only from type 4.
     */
    public int arg20;
    
    public int arg21;
    
    public int arg22;
    
    public int arg23;
    
    public int arg24;
    
    /**
     * arg25 to arg28 come only from type 5, read after arg11.
     */
    public int arg25;
    
    public int arg26;
    
    public int arg27;
    
    public int arg28;
    
    /**
     * Being private, the constructor makes create() the only way to get an instance, so type is
     * set before readByType switches on it.
     */
    private AnimationData() {
        // 私有构造函数，通过工厂方法创建
    }
    
    /**
     * 工厂方法，创建指定类型的 Boss 定义实例
     * 
     * @param type Boss 类型
     * @return Boss 定义实例
     */
    public static AnimationData create(byte type) {
        // The type is kept so that readByType can pick the tail layout later.
        AnimationData instance = new AnimationData();
        instance.type = type;
        return instance;
    }
    
    /**
     * 根据类型读取 Boss 定义
     */
    public void readByType(DataInputStream in) throws IOException {
        // 读取基础字段
        readHeader(in);
        
        // 根据类型读取特定字段
        switch (type) {
            // Tail lengths in shorts: type 1 has 11, type 2 has 10, type 3 has 13, type 4 has 17,
            // type 5 has 15 and type 6 has 4.
            case 1: readType1(in); break;
            case 2: readType2(in); break;
            case 3: readType3(in); break;
            case 4: readType4(in); break;
            case 5: readType5(in); break;
            case 6: readType6(in); break;
            // No tail is read here, so the int fields keep their default of 0.
            default: break;
        }
    }
    
    /**
     * 读取基础字段
     */
    private void readHeader(DataInputStream in) throws IOException {
        // Header order: key, imageId, bodyFrame, a count-prefixed list of sequences, then six
        // single shorts.
        this.key = in.readShort();
        this.imageId = in.readShort();

        // The subtraction yields an int, so it is cast back to short. An encoded 1 gives frame 0.
        this.bodyFrame = (short) (in.readShort() - 1);
        // The count is a signed short. Zero gives an empty array, and a negative count makes the
        // allocation throw NegativeArraySizeException.
        short number = in.readShort();
        this.sequences = new short[number];
        for (int i = 0; i < number; i++) {
            // Entries are kept as encoded, unlike EffectData, which subtracts one from each.
            sequences[i] = in.readShort();
        }
        this.secondPhaseHp = in.readShort();
        this.range = in.readShort();
        this.cost = in.readShort();
        this.chargeTime = in.readShort();
        this.stunTime = in.readShort();
        this.tiredTime = in.readShort();
    }
    
    /**
     * 读取类型1特定字段
     */
    private void readType1(DataInputStream in) throws IOException {
        // The minus one is done in int and stored in an int field, so even -32768 becomes -32769
        // without wrapping.
        this.punchFrame = in.readShort() - 1;
        this.arg2 = in.readShort() - 1;
        this.arg3 = in.readShort() - 1;
        this.punchHurt = in.readShort();
        this.arg5 = in.readShort();
        this.arg6 = in.readShort();
        this.arg7 = in.readShort();
        this.arg8 = in.readShort() - 1;
        this.arg9 = in.readShort();
        this.arg10 = in.readShort() - 1;
        this.arg11 = in.readShort();
    }
    
    /**
     * 读取类型2特定字段
     */
    public void readType2(DataInputStream in) throws IOException {
        this.punchFrame = in.readShort() - 1;
        this.arg2 = in.readShort() - 1;
        this.arg3 = in.readShort() - 1;
        this.punchHurt = in.readShort();
        this.arg5 = in.readShort();
        this.arg6 = in.readShort();
        this.specialSpeed = in.readShort();
        this.specialFrame = in.readShort() - 1;
        this.specialHurt = in.readShort();
        this.specialStop = in.readShort();
    }
    
    /**
     * 读取类型3特定字段
     */
    public void readType3(DataInputStream in) throws IOException {
        this.punchFrame = in.readShort() - 1;
        this.arg2 = in.readShort() - 1;
        this.arg3 = in.readShort() - 1;
        this.punchHurt = in.readShort();
        this.arg5 = in.readShort();
        this.arg6 = in.readShort();
        this.specialSpeed = in.readShort();
        this.specialFrame = in.readShort() - 1;
        this.specialHurt = in.readShort();
        this.specialStop = in.readShort();
        this.arg16 = in.readShort() - 1;
        this.arg17 = in.readShort();
        this.arg18 = in.readShort();
        // This value does not come from the stream, so only 13 shorts are consumed for type 3.
        this.arg19 = 1;
    }
    
    /**
     * 读取类型4特定字段
     */
    public void readType4(DataInputStream in) throws IOException {
        this.punchFrame = in.readShort() - 1;
        this.arg2 = in.readShort() - 1;
        this.arg3 = in.readShort() - 1;
        this.punchHurt = in.readShort();
        this.arg5 = in.readShort();
        this.arg6 = in.readShort();
        this.specialSpeed = in.readShort();
        this.specialFrame = in.readShort() - 1;
        this.specialHurt = in.readShort();
        this.arg10 = in.readShort() - 1;
        this.arg11 = in.readShort();
        this.specialStop = in.readShort();
        this.arg20 = in.readShort();
        this.arg21 = in.readShort();
        this.arg22 = in.readShort();
        this.arg23 = in.readShort();
        this.arg24 = in.readShort() - 1;
    }
    
    /**
     * 读取类型5特定字段
     */
    public void readType5(DataInputStream in) throws IOException {
        this.punchFrame = in.readShort() - 1;
        this.arg2 = in.readShort() - 1;
        this.arg3 = in.readShort() - 1;
        this.punchHurt = in.readShort();
        this.arg5 = in.readShort();
        this.arg6 = in.readShort();
        this.arg7 = in.readShort();
        this.arg8 = in.readShort() - 1;
        this.arg9 = in.readShort();
        this.arg10 = in.readShort() - 1;
        this.arg11 = in.readShort();
        this.arg25 = in.readShort();
        this.arg26 = in.readShort();
        this.arg27 = in.readShort();
        this.arg28 = in.readShort();
    }
    
    /**
     * 读取类型6特定字段
     */
    public void readType6(DataInputStream in) throws IOException {
        // Type 6 reads only four shorts, in the order punchFrame, punchHurt, arg10, arg11.
        this.punchFrame = in.readShort() - 1;
        this.punchHurt = in.readShort();
        this.arg10 = in.readShort() - 1;
        this.arg11 = in.readShort();
        this.punchHurt = 1;
    }
}
