/*
 * Constant tables of ids, names, destinations and fares, with no logic; the item id constants come
 * from ScriptHeader. Each item list repeats the one before it and appends more ids. For every
 * trip, the names, destinations and fares are parallel arrays read by the same index.
 */
package game;

import game.data.ScriptHeader;

/**
 * 商店表: 道具商店 (itemIdsA..G, 战场商店 K)、技能 (skillIdsL..P) 的道具 id,
 * 行程列表的价格 (fares)、目的地 {章, 关} (destinations) 和名称
 */
public class ShopTables {
    // 道具商店 (ShopMenu 1..11)
    public static final int[] itemIdsA = { ScriptHeader.jinChuangYaoHash, ScriptHeader.jiuHash,
            ScriptHeader.xingFenJiHash, ScriptHeader.linDaDaoGaoHash };
    /**
     * Each list from B to F is the previous one plus one id; G adds two more, for 11 in all.
     */
    public static final int[] itemIdsB = { ScriptHeader.jinChuangYaoHash, ScriptHeader.jiuHash,
            ScriptHeader.xingFenJiHash, ScriptHeader.linDaDaoGaoHash, ScriptHeader.kangFenYaoJiHash };
    public static final int[] itemIdsC = { ScriptHeader.jinChuangYaoHash, ScriptHeader.jiuHash,
            ScriptHeader.xingFenJiHash, ScriptHeader.linDaDaoGaoHash, ScriptHeader.kangFenYaoJiHash,
            ScriptHeader.feiGeChuanShuHash };
    public static final int[] itemIdsD = { ScriptHeader.jinChuangYaoHash, ScriptHeader.jiuHash,
            ScriptHeader.xingFenJiHash, ScriptHeader.linDaDaoGaoHash, ScriptHeader.kangFenYaoJiHash,
            ScriptHeader.feiGeChuanShuHash, ScriptHeader.mianZhanPaiHash };
    public static final int[] itemIdsE = { ScriptHeader.jinChuangYaoHash, ScriptHeader.jiuHash,
            ScriptHeader.xingFenJiHash, ScriptHeader.linDaDaoGaoHash, ScriptHeader.kangFenYaoJiHash,
            ScriptHeader.feiGeChuanShuHash, ScriptHeader.mianZhanPaiHash, ScriptHeader.qiangShenMiJiHash };
    public static final int[] itemIdsF = { ScriptHeader.jinChuangYaoHash, ScriptHeader.jiuHash,
            ScriptHeader.xingFenJiHash, ScriptHeader.linDaDaoGaoHash, ScriptHeader.kangFenYaoJiHash,
            ScriptHeader.feiGeChuanShuHash, ScriptHeader.mianZhanPaiHash, ScriptHeader.qiangShenMiJiHash,
            ScriptHeader.fanShenMiJiHash };
    public static final int[] itemIdsG = { ScriptHeader.jinChuangYaoHash, ScriptHeader.jiuHash,
            ScriptHeader.xingFenJiHash, ScriptHeader.linDaDaoGaoHash, ScriptHeader.kangFenYaoJiHash,
            ScriptHeader.feiGeChuanShuHash, ScriptHeader.mianZhanPaiHash, ScriptHeader.qiangShenMiJiHash,
            ScriptHeader.fanShenMiJiHash, ScriptHeader.zhanShuMiJiHash, ScriptHeader.xingFenGeZengJiaHash };

    // 战场商店 (BattleShop, 一行 4 格)
    public static final int[] itemIdsK = { ScriptHeader.jinChuangYaoHash, ScriptHeader.jiuHash,
            ScriptHeader.xingFenJiHash, ScriptHeader.linDaDaoGaoHash };

    // 技能 (ShopMenu 101..105, 5 格)
    public static final int[] skillIdsL = { ScriptHeader.skill14Hash, ScriptHeader.geDangHash };
    /**
     * The skill lists hold five ids each except skillIdsL, which has two; skillIdsO mixes
     * skill14Hash with the skill2x ids, and skillIdsP puts the skill3x ids with geDangHash.
     */
    public static final int[] skillIdsM = { ScriptHeader.skill21Hash, ScriptHeader.skill22Hash,
            ScriptHeader.skill23Hash, ScriptHeader.skill24Hash, ScriptHeader.cun2Hash };
    public static final int[] skillIdsN = { ScriptHeader.skill31Hash, ScriptHeader.skill32Hash,
            ScriptHeader.skill33Hash, ScriptHeader.skill34Hash, ScriptHeader.cun3Hash };
    public static final int[] skillIdsO = { ScriptHeader.skill14Hash, ScriptHeader.skill21Hash,
            ScriptHeader.skill22Hash, ScriptHeader.skill23Hash, ScriptHeader.skill24Hash };
    public static final int[] skillIdsP = { ScriptHeader.skill31Hash, ScriptHeader.skill32Hash,
            ScriptHeader.skill33Hash, ScriptHeader.skill34Hash, ScriptHeader.geDangHash };

    // 行程 1: 日本
    public static final String[] streetNamesJapan = { "日本风行街", "日本道馆" };
    /**
     * Entry i goes with streetNamesJapan[i] and faresA[i]: 日本风行街 leads to {2, 1} for 100.
     */
    public static final int[][] destinationsA = { { 2, 1 }, { 9, 1 } };
    public static final int[] faresA = { 100, 100 };

    // 行程 2: 城市
    public static final String[] streetNamesCity = { "西雅图大街", "州立大学", "奥克兰" };
    /**
     * Index 2, 奥克兰, goes to {12, 1} and costs 200, twice the fare of the others.
     */
    public static final int[][] destinationsB = { { 1, 1 }, { 3, 1 }, { 12, 1 } };
    public static final int[] faresB = { 100, 100, 200 };

    // 行程 3: 全部街道
    public static final String[] streetNamesAll = { "西雅图大街", "日本风行街", "州立大学", "外部街道", "奥克兰" };
    /**
     * Example by index: entry 4 is 奥克兰, with destination {12, 1} and fare faresC[4] = 200; the
     * other four cost 100.
     */
    public static final int[][] destinationsC = { { 1, 1 }, { 2, 1 }, { 3, 1 }, { 4, 1 }, { 12, 1 } };
    public static final int[] faresC = { 100, 100, 100, 100, 200 };

    // 行程 4, 5: 西雅图
    public static final String[] streetNameXiya = { "西雅图大街" };
    /**
     * A single-entry trip: its one name, destination and fare all sit at index 0.
     */
    public static final int[][] destinationsD = { { 8, 1 } };
    public static final int[] faresD = { 100 };

    // 行程 6: 西雅图一带
    public static final String[] streetNamesXiya = { "西雅图大街", "振藩国术馆" };
    /**
     * Both entries share chapter 1 and differ only in the second number, 1 and 2.
     */
    public static final int[][] destinationsE = { { 1, 1 }, { 1, 2 } };
    public static final int[] faresE = { 100, 100 };

    // 行程 7
    public static final String[] streetNamesMixed = { "日本风行街", "州立大学", "外部街道" };
    /**
     * Three entries, all with fare 100.
     */
    public static final int[][] destinationsF = { { 2, 1 }, { 3, 1 }, { 5, 1 } };
    public static final int[] faresF = { 100, 100, 100 };

    // 房间 (行程 9..11, 免费, 3 项)
    public static final String[] roomNamesA = { "学校礼堂", "学校操场", "柔术馆" };
    /**
     * Room lists have names and destinations but no fare array; each name array lines up with the
     * destinations array after it, so roomNamesA[1], 学校操场, goes to {10, 6}.
     */
    public static final int[][] destinationsG = { { 3, 2 }, { 10, 6 }, { 10, 1 } };
    public static final String[] roomNamesB = { "日本道馆", "柔术馆", "学校操场" };
    /**
     * Same three-entry pairing: roomNamesB[0], 日本道馆, goes to {9, 1}, as in destinationsA.
     */
    public static final int[][] destinationsH = { { 9, 1 }, { 10, 1 }, { 10, 6 } };
    public static final String[] roomNamesC = { "学校礼堂", "日本道馆", "柔术馆" };
    /**
     * roomNamesC[1] pairs with {11, 1}; the other two rooms reuse destinations from destinationsG.
     */
    public static final int[][] destinationsI = { { 3, 2 }, { 11, 1 }, { 10, 1 } };
}
