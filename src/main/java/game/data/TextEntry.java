/*
 * Reads one text record in a fixed order: an int id, a name and a description as modified-UTF-8
 * strings, then an int value.
 */
package game.data;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * 文本数据类
 */
public class TextEntry {
    
    // ID
    public int id;
    
    // 名称
    public String name;
    
    // 描述
    public String description;
    
    // 数值
    public int value;
    
    
    /**
     * 从数据流读取文本数据
     */
    public void readFrom(DataInputStream in) throws IOException {
        this.id = in.readInt();
        this.name = in.readUTF();
        this.description = in.readUTF();
        this.value = in.readInt();
    }
}
