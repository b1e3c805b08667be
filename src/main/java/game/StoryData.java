package game;

/**
 * 剧情文字：chapterTexts[剧情编号 - 1][页]，每页配一张图 story{编号}_{页}.png。
 */
public class StoryData {
	public static String[][] chapterTexts = {
			{ "西雅图，州立大学。新学期刚开始，校园外的大街上却常有流氓闹事。",
					"为了保护同学，他走进了振藩国术馆。" },
			{ "日本风行街来了一群道馆弟子，专门找人比武。" },
			{ "学校礼堂里，柔术馆的人等着他。" },
			{ "最后一战在奥克兰。赢了这一场，校园就能恢复平静。" } };
}
