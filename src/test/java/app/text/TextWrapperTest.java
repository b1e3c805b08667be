package app.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Font;

import org.junit.BeforeClass;

import emulator.Phone;
import org.junit.Test;

public class TextWrapperTest {

	@BeforeClass
	public static void phone() {
		Phone.start(null);
	}

	@Test
	public void linesFitTheWidthAndNewlinesBreak() {
		Font font = Font.getDefaultFont();
		String text = "开始游戏会清空所有记录，是否继续？\n好";
		int width = font.charWidth('\u8def') * 5;
		TextLayout layout = new TextWrapper(null, font, 0, 2).wrap(text, width);
		StringBuffer joined = new StringBuffer();
		for (int i = 0; i < layout.getLineCount(); i++) {
			assertTrue(layout.getLine(i), layout.getLineWidth(i) <= width);
			joined.append(layout.getLine(i));
		}
		assertEquals("好", layout.getLine(layout.getLineCount() - 1));
		assertEquals(text.replace("\n", ""), joined.toString());
	}
}
