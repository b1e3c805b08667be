package game.data;

import game.ItemData;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * 剧情信息数据类
 * 
 * 读取时把两段文本登记到 ItemData
 */
public class ScriptHeader {
    public static final int key0Hash = "key0".hashCode();
    public static final int key1Hash = "key1".hashCode();
    public static final int key2Hash = "key2".hashCode();
    public static final int key3Hash = "key3".hashCode();
    public static final int dollarHash = "dollar".hashCode();
    public static final int stageHash = "huoJi".hashCode();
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
    public static final int stage14Hash = "1_4".hashCode();

    // 2_x
    public static final int stage21Hash = "2_1".hashCode();
    public static final int stage22Hash = "2_2".hashCode();
    public static final int stage23Hash = "2_3".hashCode();
    public static final int stage24Hash = "2_4".hashCode();

    // 3_x
    public static final int stage31Hash = "3_1".hashCode();
    public static final int stage32Hash = "3_2".hashCode();
    public static final int stage33Hash = "3_3".hashCode();
    public static final int stage34Hash = "3_4".hashCode();

    public static final int cun2Hash = "2_cun".hashCode();
    public static final int cun3Hash = "3_cun".hashCode();
    public static final int geDangHash = "geDang".hashCode();
    public static final int tiShengHash = "tiSheng".hashCode();

    
    // 剧情ID
    public int scriptId;
    
    // 场景类型
    public short sceneType;
    
    // 场景大小
    public short sceneWidth;
    
    // 开始位置
    public short startX;
    
    // 开始位置Y
    public short startY;
    
    // 关联表ID
    public int[] linkIds;
    
    /**
     * 从数据流读取剧情信息
     */
    public void readFrom(DataInputStream in) throws IOException {
        this.scriptId = in.readInt();
        
        String entryPoint = in.readUTF();
        this.sceneType = in.readShort();
        this.sceneWidth = in.readShort();
        
        this.startX = (short)(in.readShort() - 1);
        this.startY = (short)(in.readShort() - 1);
        
        String periodTag = in.readUTF();
        
        // 读取关联ID列表
        short linkCount = in.readShort();
        this.linkIds = new int[linkCount];
        for (int i = 0; i < linkCount; i++) {
            linkIds[i] = in.readInt();
        }
        
        ItemData.getInstance().register(this.scriptId, entryPoint, periodTag);
    }
    
    // 便捷字段访问方法
    public int getFirstId() { return linkIds[0]; }
    public int getFirstIdChar() { return linkIds[0]; }
    public int getFirstIdElse() { return linkIds[0]; }
    public int getFirstIdCase() { return linkIds[0]; }
    public int getFirstIdNew() { return linkIds[0]; }
    public int getFirstIdIf() { return linkIds[0]; }
    public int getFirstIdGoto() { return linkIds[0]; }
    public int getFirstIdInt() { return linkIds[0]; }
    public int getSecondId() { return linkIds[1]; }
    public int getThirdId() { return linkIds[2]; }
    public int getHeadId() { return linkIds[0]; }
    public int getTailId() { return linkIds[linkIds.length - 1]; }
}
