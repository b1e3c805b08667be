package app.text;

import java.util.Vector;

import javax.microedition.lcdui.Font;

/**
 * Breaks text into lines that fit a pixel width. When a token parser is set,
 * backslash-introduced markup tokens are measured by the token instead of the
 * font. Spacing is added after every measured character or token. A character
 * or token wider than the width takes a line of its own.
 */
public class TextWrapper {
    private TokenParser layout;
    private Font font;
    private int spacing;
    private int limit;

    public TextWrapper(TokenParser layout, Font font, int spacing, int limit) {
        this.layout = layout;
        this.font = font;
        this.spacing = spacing;
        this.limit = limit;
    }

    public TokenParser getLayout() {
        return layout;
    }

    public Font getFont() {
        return font;
    }

    public int getSpacing() {
        return spacing;
    }

    public int getLimit() {
        return limit;
    }

    /**
     * Wraps text into logical lines, not pages. Newline characters still force
     * explicit line breaks.
     */
    public TextLayout wrap(String source, int width) {
        TextLayout result = new TextLayout(this);
        String[] lines = null;
        if (layout == null) {
            lines = wrapPlain(source, width, font, spacing);
        } else {
            lines = wrapMarkup(source, width, font, spacing, layout);
        }
        result.layoutLines(lines);
        return result;
    }

    /**
     * Groups already computed lines into pages that fit the requested pixel
     * height; a line taller than that takes a page of its own.
     */
    public TextLayout[] paginate(TextLayout layout, int margin) {
        Vector pages = new Vector();

        int cursorY = 0;
        int lineIndex = 0;
        TextWrapper style = layout.getStyle();
        int limit = style.getLimit();
        int lineCount = layout.getLineCount();

        while (lineIndex < lineCount) {
            Vector pageLines = new Vector();

            while (lineIndex < lineCount) {
                int lineHeight = layout.getLineHeight(lineIndex);
                if (cursorY + lineHeight > margin && pageLines.size() > 0) {
                    break;
                }
                pageLines.addElement(layout.getLine(lineIndex));
                cursorY += lineHeight + limit;
                lineIndex++;
            }

            cursorY = 0;
            pages.addElement(pageLines);
        }

        int pageCount = pages.size();
        TextLayout[] result = new TextLayout[pageCount];
        for (int i = 0; i < pageCount; i++) {
            Vector pageLines = (Vector) pages.elementAt(i);
            int lineTotal = pageLines.size();
            String[] lines = new String[lineTotal];
            for (int j = 0; j < lineTotal; j++) {
                lines[j] = (String) pageLines.elementAt(j);
            }

            result[i] = new TextLayout(style);
            result[i].layoutLines(lines);
        }

        return result;
    }

    /**
     * Token-aware wrapping. Tokens of types 3, 4 and 5 contribute their own
     * width; other tokens are zero-width and are skipped as a whole.
     */
    public static String[] wrapMarkup(String source, int width, Font font, int spacing, TokenParser layout) {
        int lineX = 0;
        int paintW = 0;
        String[] result = null;
        int length = source.length();
        Token tokenReturn = null;
        Vector lines = new Vector(font.stringWidth(source) / width, 4);

        while (lineX < length) {
            int charIndex = lineX;

            while (lineX < length) {
                int advance = 0;
                int step = 0;
                tokenReturn = null;
                char ch = source.charAt(lineX);
                if (ch == '\n') {
                    break;
                } else if (ch == '\\') {
                    tokenReturn = layout.findToken(source, lineX + 1);
                }

                if (tokenReturn != null) {
                    switch (tokenReturn.getType()) {
                        case 4:
                            advance = ((ImageToken) tokenReturn).getMetrics().width;
                            break;
                        case 3:
                            advance = ((IconToken) tokenReturn).getAdvance();
                            break;
                        case 5:
                            advance = ((LabelToken) tokenReturn).getWidth();
                            break;
                    }
                    step = tokenReturn.getLength();
                } else {
                    advance = font.charWidth(ch);
                }

                if (paintW + advance > width && lineX > charIndex) {
                    break;
                }
                paintW += advance + spacing;
                lineX += step + 1;
            }

            boolean breakBeforeNewLine = false;
            if (lineX < length) {
                switch (source.charAt(lineX)) {
                    case '\n':
                        break;
                    default:
                        breakBeforeNewLine = true;
                }
            }

            String line = lineX > charIndex ? source.substring(charIndex, lineX) : "";
            lines.addElement(line);
            lineX++;
            charIndex = lineX;
            if (breakBeforeNewLine) {
                charIndex--;
                lineX--;
                paintW = 0;
            } else {
                paintW = 0;
            }
        }

        result = toStringArray(lines);
        return result;
    }

    /**
     * Character-based wrapping for text without inline markup.
     */
    public static String[] wrapPlain(String source, int width, Font font, int spacing) {
        int lineW = 0;
        int charIndex = 0;
        int length = source.length();
        int charWidth = 0;
        String[] result = null;
        Vector lines = new Vector(font.stringWidth(source) / width, 4);

        while (charIndex < length) {
            int charStart = charIndex;

            while (charIndex < length) {
                charWidth = 0;
                char ch = source.charAt(charIndex);
                if (ch == '\n') {
                    break;
                }
                charWidth = font.charWidth(ch);
                if (lineW + charWidth > width && charIndex > charStart) {
                    break;
                }
                lineW += charWidth + spacing;
                charIndex++;
            }

            boolean breakBeforeNewLine = false;
            if (charIndex < length) {
                switch (source.charAt(charIndex)) {
                    case '\n':
                        break;
                    default:
                        breakBeforeNewLine = true;
                        char ch = source.charAt(charIndex);
                }
            }

            String line = charIndex > charStart ? source.substring(charStart, charIndex) : "";
            lines.addElement(line);
            charIndex++;
            charStart = charIndex;
            if (breakBeforeNewLine) {
                charStart--;
                charIndex--;
                lineW = 0;
            } else {
                lineW = 0;
            }
        }

        result = toStringArray(lines);
        return result;
    }

    private static String[] toStringArray(Vector lines) {
        int size = lines.size();
        String[] result = new String[size];
        for (int i = 0; i < size; i++) {
            result[i] = (String) lines.elementAt(i);
        }
        return result;
    }
}
