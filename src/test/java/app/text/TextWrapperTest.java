/*
 * Runs TextWrapper with the emulated phone's default font to check that wrapped lines fit their
 * width, keep every character, break at newlines and still finish when something is too big. A
 * helper renders a layout to pixels so that a label token can be compared with plain text.
 */
package app.text;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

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
		// Five widths of one CJK character, so the 17-character first sentence has to split over
		// several lines.
		int width = font.charWidth('\u8def') * 5;
		TextLayout layout = new TextWrapper(null, font, 0, 2).wrap(text, width);
		StringBuffer joined = new StringBuffer();
		for (int i = 0; i < layout.getLineCount(); i++) {
			assertTrue(layout.getLine(i), layout.getLineWidth(i) <= width);
			joined.append(layout.getLine(i));
		}
		assertEquals("好", layout.getLine(layout.getLineCount() - 1));
		// Wrapping drops only the newline, so the lines joined back give the text without its \n.
		assertEquals(text.replace("\n", ""), joined.toString());
	}

	/** A character, token or line too big for the width or page still takes a line or page of its own. */
	@Test(timeout = 10000)
	public void whatDoesNotFitStillEndsTheWrapping() {
		Font font = Font.getDefaultFont();
		int width = font.charWidth('好');
		// The width is one pixel narrower than a character, yet each character still gets its own
		// line and the wrapping ends; the timeout guards against endless wrapping.
		assertArrayEquals(new String[] { "好", "好" }, TextWrapper.wrapPlain("好好", width - 1, font, 0));
		TokenParser parser = new TokenParser();
		parser.addTokens(new Token[] { new LabelToken("a", 0, width * 2) });
		// The label token claims twice the line width, so it stands alone on the first line and
		// the character moves to the next.
		assertArrayEquals(new String[] { "\\a", "好" }, TextWrapper.wrapMarkup("\\a好", width, font, 0, parser));
		TextWrapper wrapper = new TextWrapper(null, font, 0, 2);
		assertEquals(2, wrapper.paginate(wrapper.wrap("好\n好", width), 1).length);
	}

	@Test
	public void aLabelIsDrawnWhereItStandsInTheLine() {
		TokenParser parser = new TokenParser();
		int width = Font.getDefaultFont().charWidth('好');
		parser.addTokens(new Token[] { new LabelToken("a", 0, width) });
		// The labels array supplies the text drawn for the \a token.
		parser.labels = new String[] { "好" };
		assertArrayEquals(drawn(null, "好好"), drawn(parser, "好\\a"));
	}

	private static int[] drawn(TokenParser parser, String text) {
		Font font = Font.getDefaultFont();
		int width = font.charWidth('好') * 2, height = font.getHeight() + 4;
		Image screen = Image.createImage(width, height);
		TextRenderer renderer = new TextRenderer();
		renderer.setLayout(new TextWrapper(parser, font, 0, 2).wrap(text, width));
		renderer.markFinished();
		renderer.paint(screen.getGraphics(), 0, 0, Graphics.LEFT | Graphics.TOP);
		int[] rgb = new int[width * height];
		screen.getRGB(rgb, 0, width, 0, 0, width, height);
		return rgb;
	}
}
