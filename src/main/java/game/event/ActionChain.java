/*
 * Reads a chain of command IDs, each with an "immediate" flag, from a data stream, and turns them
 * into a linked SlotList of command slots when run. If any command's decoder is waiting, the list
 * goes to the ActionQueue singleton and the gameplay controller's sub-state is set to 2. If every
 * command is also interruptible, the map view is reset. load must come before run, because run
 * relies on count and both arrays.
 */
package game.event;

import game.ActionQueue;
import game.DataRegistry;
import game.GameplayController;
import game.carousel.Slot;
import game.carousel.SlotList;

import java.io.DataInputStream;
import java.io.IOException;

public class ActionChain {
    
    /** 动作ID */
    private int id;
    
    /** 命令数量 */
    private int count;
    
    /** 命令ID数组 */
    private int[] commandIds;
    
    /** 是否与前一个命令在同一帧接着运行 */
    private boolean[] atOnce;
    
    /** 命令队列 */
    private SlotList actionQueue;
    
    /** 获取ID */
    public int getId() {
        return this.id;
    }
    
    /** 读取数据 */
    public void load(DataInputStream stream) throws IOException {
        // Both values are signed shorts. A negative count makes the array allocations below throw
        // NegativeArraySizeException.
        this.id = stream.readShort();
        this.count = stream.readShort();
        
        this.commandIds = new int[this.count];
        this.atOnce = new boolean[this.count];
        
        // Records are interleaved: a short command ID, then its boolean flag.
        for (int i = 0; i < this.count; i++) {
            this.commandIds[i] = stream.readShort();
            this.atOnce[i] = stream.readBoolean();
        }
    }
    
    /** 运行所有命令 */
    public boolean run(int unusedParam) {
        // allInterruptible starts true and anyWaiting starts false, so one non-interruptible
        // command clears the first and one waiting command sets the second.
        boolean allInterruptible = true;
        boolean anyWaiting = false;
        
        // A new SlotList is built on every call, replacing the one from any earlier run.
        this.actionQueue = new SlotList(this.count);
        
        for (int i = 0; i < this.count; i++) {
            CommandDecoder cmdDecoder = DataRegistry.getInstance().findCommand(this.commandIds[i]);
            Slot node = cmdDecoder.getCommand();
            // The slot keeps this flag so the queue can tell whether it runs in the same frame as
            // the slot before it.
            node.immediate = this.atOnce[i];
            
            // 设置链表指针
            if (i == this.count - 1) {
                node.nextIndex = -1;  // 最后一个命令
            } else {
                // Each slot points at the next index and the last one holds -1, so three commands
                // get nextIndex 1, 2, -1.
                node.nextIndex = (short)(i + 1);
            }
            
            this.actionQueue.set(i, node);
            
            // 检查是否可中断
            if (!cmdDecoder.isInterruptible()) {
                allInterruptible = false;
            }
            
            // 检查是否有等待命令
            if (cmdDecoder.waiting) {
                anyWaiting = true;
            }
        }
        
        // 如果有等待命令，设置工具队列
        if (anyWaiting) {
            // With a count of 0 nothing is waiting, so nothing is queued and the method still
            // returns true.
            ActionQueue.getInstance().setQueue(this.actionQueue);
            GameplayController.getInstance().setSubState((byte) 2);
            
            if (allInterruptible) {
                GameplayController.getInstance().resetMapView();
            }
        }
        
        // The result is true whether or not anything was queued.
        return true;
    }
}
