package game.data;

import game.combat.Entity;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * 模型数据类
 */
public class ModelData {
    
    // 版本号
    public short version;
    
    // 类型标识
    public byte typeFlag;
    
    // 索引数
    public short pointCount;
    
    // 形状标识
    public byte shapeFlag;
    
    // 层数
    public byte layerCount;
    
    // 索引表长度
    public short indexCount;
    
    // 索引表
    public short[] indexTable;
    
    // 分组数
    public short groupCount;
    
    // 面片数
    public short faceCount;
    
    // 面顶点A数组
    public short[] faceVertexA;
    
    // 面顶点B数组
    public short[] faceVertexB;
    
    // 面标志数组
    public byte[] faceFlags;
    
    
    /**
     * 从数据流读取模型数据
     */
    public void readFrom(DataInputStream in) throws IOException {
        this.version = in.readShort();
        this.typeFlag = in.readByte();
        this.pointCount = in.readShort();
        this.shapeFlag = in.readByte();
        this.layerCount = in.readByte();
        this.indexCount = in.readShort();
        
        // 读取索引表
        this.indexTable = new short[indexCount];
        for (int i = 0; i < indexCount; i++) {
            indexTable[i] = in.readShort();
        }
        
        this.groupCount = in.readShort();
        this.faceCount = in.readShort();
        
        // 读取面数据
        this.faceVertexA = new short[faceCount];
        this.faceVertexB = new short[faceCount];
        this.faceFlags = new byte[faceCount];
        
        for (int i = 0; i < faceCount; i++) {
            faceVertexA[i] = in.readShort();
            faceVertexB[i] = in.readShort();
            faceFlags[i] = in.readByte();
        }
        
        // 按 16 换算顶点值
        for (int i = 0; i < faceCount; i++) {
            faceVertexA[i] = (short) Entity.centerPixel(faceVertexA[i], 16);
            faceVertexB[i] = (short) Entity.tileEndPixel(faceVertexB[i], 16);
        }
    }
}
