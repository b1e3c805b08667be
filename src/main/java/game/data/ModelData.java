/*
 * Reads one spawn wave record: ordering settings, a count-prefixed list of group ids, a group
 * count, and a count-prefixed list of spawn points. Once all the raw values are read, each spawn
 * point's coordinates are converted from 16-unit cells to pixels through Entity. When readFrom
 * returns, the spawnX and spawnY arrays therefore hold pixel values.
 */
package game.data;

import game.combat.Entity;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * 刷怪波次数据类 (enemyFactory.std)
 */
public class ModelData {
    
    // 波次ID
    public short id;
    
    // 敌人组的顺序: 1 只用最后一组, 2 循环, 3 依次一遍
    public byte groupOrder;
    
    // 两组之间的帧数
    public short groupDelay;
    
    // 出怪方式: 1 一次一个
    public byte spawnMode;
    
    // 没有出生点时的朝向
    public byte facing;
    
    // 敌人组ID数
    public short groupIdCount;
    
    // 敌人组ID
    public short[] groupIds;
    
    // 分组数
    public short groupCount;
    
    // 出生点数
    public short spawnPointCount;
    
    // 出生点X
    public short[] spawnX;
    
    // 出生点Y
    public short[] spawnY;
    
    // 出生点朝向
    public byte[] spawnFacing;
    
    
    /**
     * 从数据流读取模型数据
     */
    public void readFrom(DataInputStream in) throws IOException {
        this.id = in.readShort();
        this.groupOrder = in.readByte();
        this.groupDelay = in.readShort();
        this.spawnMode = in.readByte();
        this.facing = in.readByte();
        // Only this count sizes groupIds. groupCount, read later, is stored but does not size
        // anything here.
        this.groupIdCount = in.readShort();
        
        // 读取敌人组ID
        this.groupIds = new short[groupIdCount];
        for (int i = 0; i < groupIdCount; i++) {
            groupIds[i] = in.readShort();
        }
        
        this.groupCount = in.readShort();
        this.spawnPointCount = in.readShort();
        
        // 读取出生点
        this.spawnX = new short[spawnPointCount];
        this.spawnY = new short[spawnPointCount];
        this.spawnFacing = new byte[spawnPointCount];
        
        // Each point is stored interleaved as x, y and facing, which is 5 bytes per point.
        for (int i = 0; i < spawnPointCount; i++) {
            spawnX[i] = in.readShort();
            spawnY[i] = in.readShort();
            spawnFacing[i] = in.readByte();
        }
        
        // 按 16 把格换算成像素
        for (int i = 0; i < spawnPointCount; i++) {
            // X goes through centerPixel and Y through tileEndPixel, both with 16. The short cast
            // truncates any result outside the short range.
            spawnX[i] = (short) Entity.centerPixel(spawnX[i], 16);
            spawnY[i] = (short) Entity.tileEndPixel(spawnY[i], 16);
        }
    }
}
