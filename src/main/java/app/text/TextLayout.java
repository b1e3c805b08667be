/*
 * Measures an array of text lines using a TextWrapper's font, spacing and token parser, and stores
 * each line's width, height and visible item count along with totals. measureLine walks a line
 * once, treating a backslash followed by a registered token's text as one item and every other
 * char as a font glyph. TextRenderer later reads these values to align each line and to know how
 * many items to reveal.
 */
package app.text;

import app.ui.Rect;
import app.ui.Size;

import javax.microedition.lcdui.Font;

public class TextLayout {
    private int totalTokens;
    private String[] lines;
    private int[] lineWidths;
    private int[] lineHeights;
    private int maxWidth;
    private int totalHeight;
    private int[] tokenCounts;
    private int lineCount;
    private TextWrapper wrapper;

    public TextLayout(TextWrapper wrapper) {
        this.wrapper = wrapper;
    }

    public void layoutLines(String[] lines) {
        lineCount = lines.length;
        this.lines = lines;
        lineWidths = new int[lineCount];
        lineHeights = new int[lineCount];
        tokenCounts = new int[lineCount];
        maxWidth = 0;
        totalHeight = 0;
        TokenParser parser = wrapper.getParser();
        Font font = wrapper.getFont();
        int spacing = wrapper.getSpacing();

        // Lines are stacked, so the block is as wide as the widest line and as tall as the sum of
        // the line heights.
        for (int index = 0; index < lineCount; index++) {
            int[] metrics = TextLayout.measureLine(this.lines[index], font, spacing, parser);
            int width = metrics[0];
            int height = metrics[1];
            int count = metrics[2];
            lineWidths[index] = width;
            lineHeights[index] = height;
            tokenCounts[index] = count;
            if (width > maxWidth) maxWidth = width;
            totalHeight += height;
            totalTokens += count;
        }

        int lineGap = wrapper.getLineGap();
        // Gaps fall only between lines: three lines of height 12 with a gap of 2 give 36 + 2*2 =
        // 40.
        totalHeight += (lineCount - 1) * lineGap;
    }

    public static int[] measureLine(
            String text, Font font, int spacing, TokenParser parser) {
        int length = text.length();
        int lineWidth = 0;
        int lineHeight = font.getHeight();
        int tokenCount = 0;

        for (int index = 0; index < length; index++) {
            int advance = 0;
            char currentChar = text.charAt(index);
            int skipLength = 0;
            Token token = null;

            // The backslash itself marks a token; the token text is looked up starting at the next
            // char.
            if (parser != null && currentChar == '\\') {
                int tokenStart = index + 1;
                token = parser.findToken(text, tokenStart);
            }

            if (token != null) {
                int tokenHeight = lineHeight;

                // Icon and image tokens may make the line taller than the font; label tokens keep
                // the font height.
                switch (token.getType()) {
                    case 3: {
                        IconToken iconToken = (IconToken) token;
                        advance = iconToken.getAdvance();
                        tokenHeight = iconToken.getHeight();
                        tokenCount++;
                        break;
                    }

                    case 4: {
                        ImageToken imageToken = (ImageToken) token;
                        Rect metrics = imageToken.getMetrics();
                        advance = metrics.width;
                        tokenHeight = metrics.height;
                        tokenCount++;
                        break;
                    }

                    case 5: {
                        LabelToken labelToken = (LabelToken) token;
                        advance = labelToken.getWidth();
                        tokenCount++;
                    }
                }

                if (tokenHeight > lineHeight) lineHeight = tokenHeight;

                // Skipping the token length plus the loop's own increment moves past the backslash
                // and its text: for a two-char token at index 4, the next index read is 7.
                skipLength = token.getLength();
            } else {
                advance = font.charWidth(currentChar);
                tokenCount++;
            }

            index += skipLength;
            // Every item adds one spacing, including tokens of type 1 or 2, which add no advance
            // and no count.
            lineWidth += advance + spacing;
        }

        // Spacing belongs only between items, so the trailing spacing added by the last item is
        // removed.
        lineWidth -= spacing;
        int[] result = new int[3];
        result[0] = lineWidth;
        result[1] = lineHeight;
        result[2] = tokenCount;
        return result;
    }

    public Size getSize() {
        return new Size(maxWidth, totalHeight);
    }

    public int getTotalHeight() {
        return totalHeight;
    }

    public int getTotalTokens() {
        return totalTokens;
    }

    public int getLineWidth(int index) {
        return lineWidths[index];
    }

    public int getLineHeight(int index) {
        return lineHeights[index];
    }

    public String getLine(int index) {
        return lines[index];
    }

    public int getLineCount() {
        return lineCount;
    }

    public TextWrapper getWrapper() {
        return wrapper;
    }
}
