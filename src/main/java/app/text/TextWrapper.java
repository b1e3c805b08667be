/*
 * Lays out text for a pixel-sized area in two stages. wrap splits a string into lines no wider
 * than a given width, using wrapMarkup when a parser is set and wrapPlain otherwise. paginate then
 * cuts the resulting layout into page-sized layouts by summing line heights plus the line gap.
 * Both wrapping routines walk the string once, closing a line at a newline or just before the
 * first item that would overflow.
 */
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
    private TokenParser parser;
    private Font font;
    private int spacing;
    private int lineGap;

    public TextWrapper(TokenParser parser, Font font, int spacing, int lineGap) {
        this.parser = parser;
        this.font = font;
        this.spacing = spacing;
        this.lineGap = lineGap;
    }

    public TokenParser getParser() {
        return parser;
    }

    public Font getFont() {
        return font;
    }

    public int getSpacing() {
        return spacing;
    }

    public int getLineGap() {
        return lineGap;
    }

    /**
     * Wraps text into logical lines, not pages. Newline characters still force
     * explicit line breaks.
     */
    public TextLayout wrap(String source, int width) {
        TextLayout result = new TextLayout(this);
        String[] lines = null;
        if (parser == null) {
            lines = wrapPlain(source, width, font, spacing);
        } else {
            lines = wrapMarkup(source, width, font, spacing, parser);
        }
        result.layoutLines(lines);
        return result;
    }

    /**
     * Groups already computed lines into pages that fit the requested pixel
     * height; a line taller than that takes a page of its own.
     */
    public TextLayout[] paginate(TextLayout layout, int pageHeight) {
        Vector pages = new Vector();

        int cursorY = 0;
        int lineIndex = 0;
        // The gap between lines comes from the layout's own wrapper, not from this instance.
        TextWrapper wrapper = layout.getWrapper();
        int lineGap = wrapper.getLineGap();
        int lineCount = layout.getLineCount();

        while (lineIndex < lineCount) {
            Vector pageLines = new Vector();

            while (lineIndex < lineCount) {
                int lineHeight = layout.getLineHeight(lineIndex);
                // Requiring a non-empty page stops an over-tall line from looping forever. With
                // page height 30, line height 10 and gap 2, lines start at 0 and 12; the third
                // would start at 24 and fails 24 + 10 > 30, so each page holds two lines.
                if (cursorY + lineHeight > pageHeight && pageLines.size() > 0) {
                    break;
                }
                pageLines.addElement(layout.getLine(lineIndex));
                cursorY += lineHeight + lineGap;
                lineIndex++;
            }

            cursorY = 0;
            pages.addElement(pageLines);
        }

        // A layout with no lines produces an empty array.
        int pageCount = pages.size();
        TextLayout[] result = new TextLayout[pageCount];
        for (int i = 0; i < pageCount; i++) {
            Vector pageLines = (Vector) pages.elementAt(i);
            int lineTotal = pageLines.size();
            String[] lines = new String[lineTotal];
            for (int j = 0; j < lineTotal; j++) {
                lines[j] = (String) pageLines.elementAt(j);
            }

            result[i] = new TextLayout(wrapper);
            result[i].layoutLines(lines);
        }

        return result;
    }

    /**
     * Token-aware wrapping. Tokens of types 3, 4 and 5 contribute their own
     * width; other tokens are zero-width and are skipped as a whole.
     */
    public static String[] wrapMarkup(String source, int width, Font font, int spacing, TokenParser parser) {
        int charIndex = 0;
        int lineWidth = 0;
        int length = source.length();
        Token token = null;
        // The initial capacity estimates the line count from the full string width; a width of
        // zero makes this integer division throw ArithmeticException.
        Vector lines = new Vector(font.stringWidth(source) / width, 4);

        while (charIndex < length) {
            int lineStart = charIndex;

            while (charIndex < length) {
                int advance = 0;
                int step = 0;
                token = null;
                char ch = source.charAt(charIndex);
                if (ch == '\n') {
                    break;
                } else if (ch == '\\') {
                    // The lookup starts just after the backslash; if no token is found, the
                    // backslash is measured as an ordinary character.
                    token = parser.findToken(source, charIndex + 1);
                }

                if (token != null) {
                    switch (token.getType()) {
                        case 4:
                            advance = ((ImageToken) token).getMetrics().width;
                            break;
                        case 3:
                            advance = ((IconToken) token).getAdvance();
                            break;
                        case 5:
                            advance = ((LabelToken) token).getWidth();
                            break;
                    }
                    // Other token types keep an advance of 0 but still receive spacing. The step
                    // consumes the backslash and the token's characters together, so a token is
                    // never split across lines.
                    step = token.getLength();
                } else {
                    advance = font.charWidth(ch);
                }

                // Requiring at least one item on the line lets a character or token wider than the
                // width sit alone instead of stopping progress.
                if (lineWidth + advance > width && charIndex > lineStart) {
                    break;
                }
                // Spacing follows each item. With width 20, 6-pixel characters and spacing 1, the
                // widths run 7, 14, 21, and the fourth check 21 + 6 > 20 breaks after three
                // characters.
                lineWidth += advance + spacing;
                charIndex += step + 1;
            }

            // True when the inner loop stopped on an overflowing character rather than a newline.
            boolean breakBeforeNewLine = false;
            if (charIndex < length) {
                switch (source.charAt(charIndex)) {
                    case '\n':
                        break;
                    default:
                        breakBeforeNewLine = true;
                }
            }

            // Two newlines in a row yield an empty string line.
            String line = charIndex > lineStart ? source.substring(lineStart, charIndex) : "";
            lines.addElement(line);
            // Stepping past the stopping character drops a newline; for an overflow the step is
            // undone below, so that character starts the next line.
            charIndex++;
            lineStart = charIndex;
            if (breakBeforeNewLine) {
                lineStart--;
                charIndex--;
                lineWidth = 0;
            } else {
                lineWidth = 0;
            }
        }

        return toStringArray(lines);
    }

    /**
     * Character-based wrapping for text without inline markup.
     */
    public static String[] wrapPlain(String source, int width, Font font, int spacing) {
        int lineWidth = 0;
        int charIndex = 0;
        int length = source.length();
        int charWidth = 0;
        Vector lines = new Vector(font.stringWidth(source) / width, 4);

        // Same line-breaking rules as wrapMarkup, without tokens. A trailing newline ends the loop
        // without adding an empty final line, and an empty source gives no lines.
        while (charIndex < length) {
            int charStart = charIndex;

            while (charIndex < length) {
                charWidth = 0;
                char ch = source.charAt(charIndex);
                if (ch == '\n') {
                    break;
                }
                charWidth = font.charWidth(ch);
                // As in wrapMarkup, an over-wide first character is still taken.
                if (lineWidth + charWidth > width && charIndex > charStart) {
                    break;
                }
                lineWidth += charWidth + spacing;
                charIndex++;
            }

            boolean breakBeforeNewLine = false;
            if (charIndex < length) {
                switch (source.charAt(charIndex)) {
                    case '\n':
                        break;
                    default:
                        breakBeforeNewLine = true;
                }
            }

            String line = charIndex > charStart ? source.substring(charStart, charIndex) : "";
            lines.addElement(line);
            charIndex++;
            charStart = charIndex;
            // Moving both back by one makes the overflowing character the first of the next line.
            if (breakBeforeNewLine) {
                charStart--;
                charIndex--;
                lineWidth = 0;
            } else {
                lineWidth = 0;
            }
        }

        return toStringArray(lines);
    }

    /**
     * Copies the Vector's String elements into an array, keeping their order.
     */
    private static String[] toStringArray(Vector lines) {
        int size = lines.size();
        String[] result = new String[size];
        for (int i = 0; i < size; i++) {
            result[i] = (String) lines.elementAt(i);
        }
        return result;
    }
}
