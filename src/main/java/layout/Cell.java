/*
 * Decodes one 16-bit record from a stream into an index, a kind and a level. The getters return
 * zeros until read is called, and setLevel can overwrite the decoded level afterwards.
 */
package layout;

import java.io.DataInputStream;
import java.io.IOException;

public final class Cell {
    private short index;
    private byte kind;
    private byte level;

    public void read(DataInputStream inputStream) throws IOException {        
        // Format: one 16-bit value
        // - high byte = index
        // - bits 4-7 = kind code
        // - bits 0-3 = level
        int kind = 0, level;        
        
        short data = inputStream.readShort();
        // The shift and mask give the top eight bits as an unsigned 0 to 255, even when the short
        // is negative.
        this.index = (short) ((data >>> 8) & 0xff);

            kind = (data >> 4) & 0x0f;
            // Remaps the four-bit code: 1 and 2 swap, 3 becomes 6, 4 becomes 3, 5 stays, and every
            // other code becomes 0.
            switch (kind) {
                case 1:
                    kind = 2;
                    break;
                case 2:
                    kind = 1;
                    break;
                case 3:
                    kind = 6;
                    break;
                case 4:
                    kind = 3;
                    break;
                case 5:
                    kind = 5;
                    break;
                default:
                    kind = 0;
                    break;
            }
            this.kind = (byte) kind;

            level = data & 0x0f;
            // A nonzero level is lowered by 7, giving -6 to 8. For data 0x1234, the index is 18,
            // code 3 gives kind 6, and level 4 gives -3.
            if (level != 0x00) {
                level -= 7;
            }
            this.level = (byte) level;
    }

    public int getIndex() {
        return index;
    }

    public int getKind() {
        return kind;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int value) {
        level = (byte) value;
    }
}
