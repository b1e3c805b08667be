/*
 * Keeps the registered tokens along with the icon sheets, animation pieces and label strings that
 * tokens refer to by index.
 */
package app.text;

import app.ui.Rect;
import app.ui.TilePiece;
import app.ui.TileSheet;

import java.util.Vector;

public class TokenParser {
    private Vector tokens = new Vector();
    public TileSheet[] icons;
    public TilePiece[] animations;
    public String[] labels;

    public void addTokens(Token[] tokenArray) {
        for (int index = 0; index < tokenArray.length; index++) {
            tokens.addElement(tokenArray[index]);
        }
    }

    /**
     * Returns the first registered token whose text starts at startIndex, or null; earlier tokens
     * win, so a token whose text is a prefix of a later token's text hides that token.
     */
    Token findToken(String text, int startIndex) {
        int count = tokens.size();

        for (int index = 0; index < count; index++) {
            Token token = (Token) tokens.elementAt(index);
            if (!text.startsWith(token.getText(), startIndex)) continue;
            return token;
        }

        return null;
    }

    public static Token newColorToken(String text, int color, byte kind) {
        return new ColorToken(text, color, kind);
    }

    public static Token newImageToken(String text, int index, Rect metrics) {
        return new ImageToken(text, index, metrics);
    }
}
