/*
 * Reads an id, a count-prefixed int array and a pick count from a stream. resolveValues then turns
 * a set of 1-based positions from Utils.randomUniqueValues into the matching array values.
 * readFrom must run before resolveValues, because values is null until then.
 */
package game.data;

import app.ui.Utils;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * 整型列表数据类
 */
public class IndexedList {
    
    // ID
    public int id;
    
    // 数组长度
    public short length;
    
    // 取出的个数
    public short pickCount;
    
    // 数组值
    public int[] values;
    
    
    /**
     * 从数据流读取整型列表数据
     */
    public void readFrom(DataInputStream in) throws IOException {
        this.id = in.readInt();
        this.length = in.readShort();
        this.pickCount = in.readShort();
        this.values = new int[length];
        
        for (int i = 0; i < length; i++) {
            values[i] = in.readInt();
        }
    }
    
    /**
     * 取得一组从1开始的索引并换成对应的值
     * 
     * @return 处理后的值数组
     */
    public int[] resolveValues() {
        int[] result = Utils.randomUniqueValues(length, pickCount);
        
        for (int i = 0; i < result.length; i++) {
            // Positions are 1-based. With values {10,20,30} and positions [3,1], the result
            // becomes {30,10}. A position outside 1..length throws ArrayIndexOutOfBoundsException.
            int index = result[i] - 1;
            result[i] = values[index];
        }
        
        return result;
    }
}
