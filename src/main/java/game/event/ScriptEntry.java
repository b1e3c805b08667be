/*
 * A script entry with a use counter, a list of operations, quests to start, variables to advance
 * and an optional condition. run first checks the condition and stops with false if it is not met.
 * If the entry is active, it starts each quest, advances each variable and runs each operation. Op
 * 0x33 runs an ActionChain with the op's flag, op 0x34 advances the scene timer by 1, and any
 * other code finds the scene object with kind = opCode and ID = opArg and calls its
 * handleAction(flag). One use is consumed only when something reported success.
 */
package game.event;

import app.tree.ConditionList;
import app.tree.State;
import app.tree.Transition;
import game.DataRegistry;
import game.GameData;
import game.Scene;
import game.task.TaskManager;
import game.task.TaskRegistry;

import java.io.DataInputStream;
import java.io.IOException;

public class ScriptEntry {
    
    /** 条目ID */
    public short id;
    
    /** 剩余触发次数（-1表示无限） */
    public short remaining;
    
    /** 操作数量 */
    public short opCount;
    
    /** 操作类型数组 */
    public short[] opCodes;
    
    /** 操作参数数组 */
    public short[] opArgs;
    
    /** 操作标志数组 */
    public byte[] opFlags;
    
    /** 开始的任务数量 */
    public short questCount;
    
    /** 开始的任务ID */
    public short[] questIds;
    
    /** 推进的变量数量 */
    public short varCount;
    
    /** 推进的变量ID */
    public short[] varIds;
    
    /** 变量的推进量 */
    public short[] varValues;
    
    /** 条件 */
    private State conditions;
    
    /** 创建实例 */
    public static ScriptEntry create(short id, short opCode, short opArg, byte flag, short remaining) {
        // A single-operation entry: conditions stay null, so run skips the condition check. The
        // quest and variable counts stay 0, so their null arrays are never touched.
        ScriptEntry entry = new ScriptEntry();

        // 基本属性
        entry.id = id;
        entry.remaining = remaining;
        
        // 单个操作数组
        entry.opCount = 1;
        entry.opCodes = new short[1];
        entry.opArgs = new short[1];
        entry.opFlags = new byte[1];

        entry.opCodes[0] = opCode;
        entry.opArgs[0] = opArg;
        entry.opFlags[0] = flag;

        return entry;
    }
    
    /** 读取数据 */
    public void load(DataInputStream stream) throws IOException {
        this.id = stream.readShort();
        this.remaining = stream.readShort();
        
        // 操作数组
        this.opCount = stream.readShort();
        this.opCodes = new short[this.opCount];
        this.opArgs = new short[this.opCount];
        this.opFlags = new byte[this.opCount];
        
        for (int i = 0; i < this.opCount; i++) {
            this.opCodes[i] = stream.readShort();
            this.opArgs[i] = stream.readShort();
            this.opFlags[i] = stream.readByte();
        }
        
        // 开始的任务
        this.questCount = stream.readShort();
        this.questIds = new short[this.questCount];
        for (int i = 0; i < this.questCount; i++) {
            this.questIds[i] = stream.readShort();
        }
        
        // 推进的变量
        this.varCount = stream.readShort();
        this.varIds = new short[this.varCount];
        this.varValues = new short[this.varCount];
        for (int i = 0; i < this.varCount; i++) {
            this.varIds[i] = stream.readShort();
            this.varValues[i] = stream.readShort();
        }
        
        // 条件
        short listId = stream.readShort();
        ConditionList list = GameData.getInstance().findConditionList(listId);
        Transition node = new Transition();
        node.setConditions(list);
        
        this.conditions = new State();
        this.conditions.addTransition(node);
    }
    
    /** 是否激活 */
    public boolean isActive() {
        if (this.remaining == -1) {
            return true;
        }
        if (this.remaining <= 0) {
            return false;
        }
        return true;
    }
    
    /** 消耗一次 */
    public void consume() {
        if (this.remaining > 0) {
            --this.remaining;
        }
    }
    
    /** 运行脚本 */
    public boolean run() {
        if (this.conditions != null) {
            Transition active = this.conditions.findReadyTransition();
            if (active == null) {
                // A failed condition returns false without consuming a use.
                return false;
            }
        }

        boolean ran = false;
        if (this.isActive()) {
            // 开始任务
            for (int i = 0; i < this.questCount; i++) {
                TaskManager.getInstance().startTask(this.questIds[i]);
                // Starting a quest counts as success whatever the task manager does with it.
                ran = true;
            }
            
            // 推进变量
            for (int i = 0; i < this.varCount; i++) {
                TaskRegistry.getInstance().advance(this.varIds[i], this.varValues[i]);
                ran = true;
            }
            
            // 执行操作
            for (int i = 0; i < this.opCount; i++) {
                if (this.opCodes[i] == 0x33) {
                    ActionChain chain = DataRegistry.getInstance().findChain(this.opArgs[i]);
                    if (chain != null) {
                        // |= keeps earlier success. The ActionChain shown always returns true, so
                        // a chain that is found always counts.
                        ran |= chain.run(this.opFlags[i]);
                    }
                } else if (this.opCodes[i] == 0x34) {
                    // This op never sets ran. An entry with remaining 1 and only a 0x34 op
                    // advances the timer on every run and is never consumed.
                    Scene.getInstance().advanceTimer(1);
                } else {
                    Actor obj = Scene.getInstance().findObject(this.opCodes[i], this.opArgs[i]);
                    if (obj != null) {
                        ran |= obj.handleAction(this.opFlags[i]);
                    }
                }
            }
            
            // A use is consumed only when at least one quest, variable, chain or object action
            // reported success.
            if (ran) {
                this.consume();
            }
        }
        
        return ran;
    }
}
