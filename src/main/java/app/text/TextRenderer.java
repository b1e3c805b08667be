/*
 * Draws a TextLayout with a typewriter reveal: each paint moves a cursor one visible item forward
 * and draws only the items up to it. The item at the cursor is drawn in the cursor colour, and the
 * items just behind it are shifted vertically by the offsets array, giving a trailing bounce.
 * Embedded tokens change the fill colour, outline colour or effect mode for the rest of that
 * paint, or draw icons, animated pieces and labels. Once the cursor passes every item and the
 * offset trail, markFinished pins it so the whole text draws at rest.
 */
package app.text;

import app.ui.GraphicsUtils;
import app.ui.Rect;
import app.ui.TilePiece;
import app.ui.Utils;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class TextRenderer {
    private TextLayout layout;
    /**
     * Effect modes: 0 draws plain chars, 1 an outline and 2 a shadow, both using the current
     * outline colour.
     */
    private int effectMode = 0;
    private int color;
    private int outlineColor;
    private int cursorColor;
    /**
     * Index of the visible item being revealed; it is -1 before the first paint, so the first
     * paint shows item 0.
     */
    private int cursorPosition;
    private int tokenCount;
    private boolean finished;
    /**
     * Vertical pixel shifts for the items behind the cursor, farthest first; the default {-1, -2}
     * lifts the item two behind by one pixel and the item just behind by two.
     */
    private byte[] offsets;
    private byte offsetCount;

    public TextRenderer() {
        this.setOffsets(new byte[]{-1, -2});
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setOutlineColor(int color) {
        outlineColor = color;
    }

    public void setCursorColor(int color) {
        cursorColor = color;
    }

    public void setEffectMode(int mode) {
        effectMode = mode;
    }

    public void setOffsets(byte[] offsets) {
        this.offsets = offsets;
        // A null array means no trail, so only the cursor advances through the text.
        if (offsets != null) offsetCount = (byte) offsets.length;
        else offsetCount = 0;
    }

    public void setLayout(TextLayout layout) {
        this.layout = layout;
        cursorPosition = -1;
        // Counts only the items that advance the cursor: glyphs and icon, image and label tokens.
        this.tokenCount = this.layout.getTotalTokens();
        finished = false;
    }

    public TextLayout getLayout() {
        return layout;
    }

    public void markFinished() {
        // With the cursor past the end plus the trail, every item lies before windowStart, so all
        // draw unshifted and none in the cursor colour.
        cursorPosition = tokenCount + offsetCount + 1;
        finished = true;
    }

    public boolean isFinished() {
        return finished;
    }

    public void paint(Graphics graphics, int x, int y, int anchor) {
        if (!finished) {
            cursorPosition++;

            // Five items with two offsets reveal positions 0 to 6, which lets the trail settle
            // after the last item; when the cursor reaches 7, markFinished moves it to 8.
            if (cursorPosition > (tokenCount - 1) + offsetCount) this.markFinished();
        }

        paintLayout(graphics, layout, x, y, anchor);
    }

    private void paintLayout(
            Graphics graphics, TextLayout layout, int offsetX, int offsetY, int anchor) {
        // Colour and effect are copied into locals so tokens affect only this paint; each paint
        // starts again from the configured values.
        int currentColor = this.color;
        int currentOutlineColor = outlineColor;
        int currentEffectMode = effectMode;
        graphics.setColor(currentColor);
        TextWrapper wrapper = layout.getWrapper();
        TokenParser parser = wrapper.getParser();
        Font font = wrapper.getFont();
        int spacing = wrapper.getSpacing();
        int lineGap = wrapper.getLineGap();
        int totalLines = layout.getLineCount();
        int blockHeight = layout.getTotalHeight();
        int currentY = Utils.alignY(offsetY, blockHeight, anchor, font);
        int charIndex = -1;
        // Items from cursorPosition - offsetCount up to cursorPosition - 1 form the shifted trail.
        int windowStart = cursorPosition - offsetCount;
        int windowEnd = cursorPosition - 1;

        for (int lineIndex = 0; lineIndex < totalLines; lineIndex++) {
            String line = layout.getLine(lineIndex);
            int lineWidth = layout.getLineWidth(lineIndex);
            int lineHeight = layout.getLineHeight(lineIndex);
            // Items are drawn bottom-anchored, so y moves to the bottom of the line before its
            // items are drawn.
            currentY += lineHeight;
            int startX = Utils.alignX(offsetX, lineWidth, anchor);
            int currentX = startX;
            int drawY = currentY;

            for (int charPos = 0; charPos < line.length(); charPos++) {
                int advance = 0;
                int skip = 0;
                char currentChar = line.charAt(charPos);
                Token token = null;

                if (parser != null && currentChar == '\\') {
                    int tokenStart = charPos + 1;
                    token = parser.findToken(line, tokenStart);
                }

                boolean isVisible = true;
                if (token != null) {
                    byte tokenType = token.getType();
                    // Colour and effect tokens take no position, so they do not count toward the
                    // cursor and are not drawn.
                    if (tokenType == 1 || tokenType == 2) isVisible = false;
                }

                if (isVisible) charIndex++;

                // Stop once past the cursor position.
                if (charIndex > cursorPosition) return;

                int drawYOffset = currentY;
                if (charIndex >= windowStart) {
                    if (charIndex <= windowEnd) {
                        int offsetIndex = offsetCount;

                        // Finds which trail slot the item fills: with the cursor at 10 and two
                        // offsets, item 8 takes offsets[0] and item 9 takes offsets[1].
                        while (offsetIndex >= 1) {
                            if (charIndex == cursorPosition - offsetIndex) {
                                drawYOffset = currentY + offsets[offsetCount - offsetIndex];
                                break;
                            }

                            offsetIndex--;
                        }
                    }
                }

                if (token != null) {
                    switch (token.getType()) {
                        case 1: {
                            ColorToken colorToken = (ColorToken) token;
                            int color = colorToken.getColor();
                            // Kind 0 replaces the fill colour at once; kind 1 sets the colour
                            // later passed to the outline and shadow effects.
                            switch (colorToken.getKind()) {
                                case 0:
                                    currentColor = color;
                                    graphics.setColor(currentColor);
                                    break;

                                case 1:
                                    currentOutlineColor = color;
                            }
                            break;
                        }

                        case 2:
                            EffectToken effectToken = (EffectToken) token;
                            currentEffectMode = effectToken.getMode();
                            break;

                        case 3: {
                            IconToken iconToken = (IconToken) token;
                            advance = iconToken.getAdvance();
                            int spriteIndex = iconToken.getSpriteIndex();
                            int frame = iconToken.getFrame();

                            // Halving the advance centres the frame horizontally in the icon's
                            // slot, for example at x + 6 for an advance of 12.
                            parser.icons[spriteIndex].drawTile(
                                    graphics,
                                    frame,
                                    0,
                                    currentX + (advance >> 1),
                                    drawYOffset,
                                    Graphics.HCENTER | Graphics.BOTTOM);
                            break;
                        }

                        case 4: {
                            ImageToken imageToken = (ImageToken) token;
                            Rect bounds = imageToken.getMetrics();
                            advance = bounds.width;
                            // The rectangle's x shifts the piece left of the pen position, and its
                            // y raises the piece's bottom above the line bottom.
                            int drawX = currentX - bounds.x;
                            int drawYPos = drawYOffset - bounds.height - bounds.y;
                            int tileIndex = imageToken.getIndex();
                            TilePiece piece = parser.animations[tileIndex];
                            piece.draw(graphics, drawX, drawYPos);
                            // nextSubIndex is called after every draw of the piece, including
                            // draws during partial reveals.
                            piece.nextSubIndex();
                            break;
                        }

                        case 5: {
                            LabelToken labelToken = (LabelToken) token;
                            advance = labelToken.getWidth();
                            int labelIndex = labelToken.getLabelIndex();
                            graphics.drawString(parser.labels[labelIndex], currentX, drawYOffset, Graphics.LEFT | Graphics.BOTTOM);
                            break;
                        }
                    }

                    skip = token.getLength();
                } else {
                    advance = font.charWidth(currentChar);
                    int textAnchor = Graphics.LEFT | Graphics.BOTTOM;
                    // Only plain glyphs are tinted at the cursor; the previous colour is restored
                    // so later glyphs keep token colours.
                    if (charIndex == cursorPosition) {
                        int savedColor = graphics.getColor();
                        graphics.setColor(cursorColor);
                        graphics.drawChar(currentChar, currentX, drawYOffset, textAnchor);
                        graphics.setColor(savedColor);
                    } else {
                        switch (currentEffectMode) {
                            case 0:
                                graphics.drawChar(currentChar, currentX, drawYOffset, textAnchor);
                                break;

                            case 1:
                                GraphicsUtils.drawOutlineChar(
                                        graphics,
                                        currentChar,
                                        currentX,
                                        drawYOffset,
                                        currentColor,
                                        currentOutlineColor,
                                        textAnchor);
                                break;

                            case 2:
                                GraphicsUtils.drawShadowChar(
                                        graphics,
                                        currentChar,
                                        currentX,
                                        drawYOffset,
                                        currentColor,
                                        currentOutlineColor,
                                        textAnchor);
                        }
                    }
                }

                // Same skip as TextLayout.measureLine, which keeps drawn positions in step with
                // the measured line widths.
                charPos += skip;
                currentX += advance + spacing;
            }

            // Adds the gap between this line's bottom and the next line.
            currentY += lineGap;
        }
    }
}
