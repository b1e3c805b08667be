/*
 * Pure data: two story entries of two pages each, in a mutable static array.
 */
package game;

/**
 * 剧情文字：chapterTexts[剧情编号 - 1][页]，每页配一张图 story{编号}_{页}.png。
 * 第一段是开场（第一章之前），最后一段之后是结局。
 */
public class StoryData {
	public static String[][] chapterTexts = {
			{ "西雅图，州立大学。校园外的大街上常有流氓闹事。",
					"为了保护同学，他走上了西雅图大街。" },
			{ "最后一个对手倒下了。", "大街上又恢复了平静。" } };
}
