package game.data;

import game.GameData;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * 剧情信息数据类
 */
public class StageConfig {
    
    // 剧情ID
    public short stageId;
    
    // 模板
    public EffectData template;
    
    // 出生点X
    public int startX;
    
    // 出生点Y
    public int startY;
    // 是否有boss
    public boolean hasBoss;
    
    // 时间限制
    public short timeLimit;

    // 是否锁定镜头
    public boolean lockCamera;

    // BGM ID
    public int bgmId;

    
    // 是否第一次
    public boolean hasTutorial;

    // 是否重新提示
    public boolean isRepeatable;
    
    // 是否夜晚
    public boolean isNight;
    
    // 是否室内
    public boolean isIndoor;
    
    // 是否可以保存
    public boolean allowSave;
    
    // 生成率
    public short spawnRate;
    
    // 同时最大的数量
    public short maxEnemies;
    
    // 波次
    public short waveCount;
    
    public short rewardA;
    
    public short rewardB;
    
    public short rewardC;
    
    // 事件ID
    public short eventId;
    
    // 触发ID
    public short triggerId;
    
    // 出口ID
    public short exitId;
    
    // 天气ID
    public short weatherId;
    
    // 地图层
    public short mapLayer;
    
    // 迷雾
    public short fogLevel;
    
    // 脚本ID
    public int scriptId;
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
        this.stageId = in.readShort();
        int templateId = in.readInt();
        this.template = GameData.getInstance().findEnemyType(templateId);
        this.startX = in.readShort();
        this.hasBoss = in.readBoolean();
        this.timeLimit = in.readShort();
        this.startY = in.readShort();
        this.lockCamera = in.readBoolean();
        this.bgmId = in.readShort();
        this.hasTutorial = in.readBoolean();//是否第一次
        this.isRepeatable = in.readBoolean();
        this.isNight = in.readBoolean();
        this.isIndoor = in.readBoolean();
        this.allowSave = in.readBoolean();
        this.spawnRate = in.readShort();
        this.maxEnemies = in.readShort();
        this.waveCount = in.readShort();
        this.rewardA = in.readShort();
        this.rewardB = in.readShort();
        this.rewardC = in.readShort();
        this.eventId = in.readShort();
        this.triggerId = in.readShort();
        this.exitId = in.readShort();
        this.weatherId = in.readShort();
        this.mapLayer = in.readShort();
        
        // 读取额外ID列表
        readExtraIds(in);
        
        this.fogLevel = in.readShort();
        this.scriptId = in.readInt();
        this.timerStart = in.readShort();
        this.timerStep = in.readShort();
        this.timerStart *= 16;
        this.timerStep *= 16;
    }
    
    /**
     * 读取额外ID列表
     */
    private void readExtraIds(DataInputStream in) throws IOException {
        int count = in.readInt();
        this.extraIds = new int[count];
        
        for (int i = 0; i < count; i++) {
            extraIds[i] = in.readInt();
        }
    }
}
