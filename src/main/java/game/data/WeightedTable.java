/*
 * Reads a group id and a count-prefixed list of value and weight pairs. pickWeightedIndex draws a
 * number with Utils.randomRange(1, 101) and walks the running sum of the weights to pick an index.
 * Callers can check that index with isValidIndex before passing it to getValue.
 */
package game.data;

import app.ui.Utils;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * 加权随机表数据类
 * 
 * 用于实现权重随机选择功能
 */
public class WeightedTable {
    
    // 组 ID
    public int groupId;
    
    // 条目数
    public short count;
    
    // 值数组
    public int[] values;
    
    // 权重数组
    public short[] weights;
    
    
    /**
     * 从数据流读取加权表数据
     */
    public void readFrom(DataInputStream in) throws IOException {
        this.groupId = in.readInt();
        this.count = in.readShort();
        this.values = new int[count];
        this.weights = new short[count];
        
        // Each entry is interleaved as an int value followed by a short weight, which is 6 bytes
        // per entry.
        for (int i = 0; i < count; i++) {
            values[i] = in.readInt();
            weights[i] = in.readShort();
        }
    }
    
    /**
     * 执行加权随机选择
     * 
     * @return 选中的索引，-1表示失败
     */
    public int pickWeightedIndex() {
        // For example, with weights 30, 50 and 20 and a draw of 65, the running sums are 30 and
        // then 80, so index 1 is chosen.
        int selectedIndex = -1;
        
        if (count > 0) {
            int randomValue = Utils.randomRange(1, 101);
            int accumulatedWeight = 0;
            
            for (int i = 0; i < count; i++) {
                accumulatedWeight += weights[i];
                // If the weights add up to less than the draw, no index matches and the method
                // returns -1.
                if (randomValue <= accumulatedWeight) {
                    selectedIndex = i;
                    break;
                }
            }
        }
        
        return selectedIndex;
    }
    
    /**
     * 检查索引是否有效
     */
    public boolean isValidIndex(int index) {
        // Rejects the -1 that pickWeightedIndex can return, as well as anything at or past count.
        return index >= 0 && index < count;
    }
    
    /**
     * 获取指定索引的值
     */
    public int getValue(int index) {
        // There is no bounds check, so an invalid index throws ArrayIndexOutOfBoundsException.
        return values[index];
    }
}
