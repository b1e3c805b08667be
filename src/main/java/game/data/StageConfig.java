/*
 * Reads one enemy placement record as a long, fixed-order sequence of shorts, booleans and ints.
 * The enemy template is resolved through GameData as soon as its id is read, and the id itself is
 * not kept. An int-counted id list sits between mapLayer and deathEntry. The two timer values are
 * scaled by 16 after reading.
 */
package game.data;

import game.GameData;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * 敌人数据类 (enemyData.std)
 */
public class StageConfig {
    
    // 敌人数据ID
    public short id;
    
    // 模板
    public EffectData template;
    
    // 连招ID
    public int comboId;
    
    // 被打倒时给的经验
    public int experience;
    // 受伤后是否一直追击
    public boolean chasesWhenHurt;
    
    // 生命值
    public short hp;

    // 是否锁定镜头
    public boolean lockCamera;

    // 巡逻范围
    public int patrolRange;

    
    // 位置是否以像素计 (否则以格计)
    public boolean placedInPixels;

    // 是否重新提示
    public boolean isRepeatable;
    
    // 是否攻击
    public boolean attacks;
    
    // 是否室内
    public boolean isIndoor;
    
    // 是否可以保存
    public boolean allowSave;
    
    // 追击速度
    public short chaseSpeed;
    
    // 行走速度
    public short walkSpeed;
    
    // 返回范围
    public short returnRange;
    
    public short triggerLeft;
    
    public short triggerRight;
    
    public short areaAbove;
    
    // 各区域向下的范围
    public short areaBelow;
    
    // 攻击距离
    public short hitReach;
    
    // 两次攻击之间的帧数
    public short attackDelay;
    
    // 视野距离
    public short sightReach;
    
    // 地图层
    public short mapLayer;
    
    // 被打倒时运行的脚本条目
    public short deathEntry;
    
    // 掉落组ID
    public int dropGroup;
    // 计时值（读取后乘以16）
    public short timerStart;
    public short timerStep;
    
    // 额外ID列表
    public int[] extraIds;
    
    
    /**
     * 从数据流读取剧情信息
     * 注意：计时字段读取后乘以16
     */
    public void readFrom(DataInputStream in) throws IOException {
        this.id = in.readShort();
        int templateId = in.readInt();
        // The template is looked up during the read, so GameData's enemy types need to be loaded
        // before this record is read.
        this.template = GameData.getInstance().findEnemyType(templateId);
        // Read as a short and widened to the int field, so negative encoded values stay negative.
        this.comboId = in.readShort();
        this.chasesWhenHurt = in.readBoolean();
        this.hp = in.readShort();
        this.experience = in.readShort();
        this.lockCamera = in.readBoolean();
        this.patrolRange = in.readShort();
        this.placedInPixels = in.readBoolean();
        this.isRepeatable = in.readBoolean();
        this.attacks = in.readBoolean();
        this.isIndoor = in.readBoolean();
        this.allowSave = in.readBoolean();
        this.chaseSpeed = in.readShort();
        this.walkSpeed = in.readShort();
        this.returnRange = in.readShort();
        this.triggerLeft = in.readShort();
        this.triggerRight = in.readShort();
        this.areaAbove = in.readShort();
        this.areaBelow = in.readShort();
        this.hitReach = in.readShort();
        this.attackDelay = in.readShort();
        this.sightReach = in.readShort();
        this.mapLayer = in.readShort();
        
        // 读取额外ID列表
        readExtraIds(in);
        
        this.deathEntry = in.readShort();
        this.dropGroup = in.readInt();
        this.timerStart = in.readShort();
        this.timerStep = in.readShort();
        // Compound assignment narrows back to short silently. An encoded 10 gives 160, but 2048
        // gives 32768, which wraps to -32768.
        this.timerStart *= 16;
        this.timerStep *= 16;
    }
    
    /**
     * 读取额外ID列表
     */
    private void readExtraIds(DataInputStream in) throws IOException {
        // Unlike the other lists, which have short counts, this count is an int. A negative count
        // throws NegativeArraySizeException.
        int count = in.readInt();
        this.extraIds = new int[count];
        
        for (int i = 0; i < count; i++) {
            extraIds[i] = in.readInt();
        }
    }
}
