/*
 * Reads one enemy group from a big-endian stream as three shorts, then a short-prefixed list of
 * enemy config IDs that getEnemyId cycles through by spawn index.
 */
package game.data;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * 敌人组数据类
 * 
 * 一组敌人：出现的个数、每个之间的间隔，以及轮流出现的敌人配置 ID
 */
public class Frame {
    
    // 组ID
    public short id;
    
    // 出现的个数
    public short count;
    
    // 每个之间的间隔（帧）
    public short interval;
    
    // 敌人配置ID列表（StageConfig.id）
    public short[] enemyIds;
    
    /**
     * 从数据流读取敌人组
     */
    public void readFrom(DataInputStream in) throws IOException {
        this.id = in.readShort();
        this.count = in.readShort();
        this.interval = in.readShort();
        
        short idCount = in.readShort();
        this.enemyIds = new short[idCount];
        for (int i = 0; i < idCount; i++) {
            enemyIds[i] = in.readShort();
        }
    }
    
    /**
     * 第 i 个出现的敌人的配置ID，按列表轮流
     */
    public int getEnemyId(short i) {
        // The index wraps over the list: with three IDs, the sixth enemy (i = 5) gets enemyIds[2].
        return enemyIds[i % enemyIds.length];
    }
}
