package game.task;

import app.tree.ConditionList;
import app.tree.State;
import app.tree.Transition;
import game.GameData;

import java.io.DataInputStream;
import java.io.IOException;

public class Task extends State {
    public boolean autoStart;
    public short nextTaskId;
    public int taskId;

    public byte actionTypes[];
    public short actionArgs[];

    public void load(DataInputStream inputStream) throws IOException {
        setId(inputStream.readShort());
        short dest = inputStream.readShort();
        taskId = inputStream.readShort();
        ConditionList conditionList = GameData.getInstance().findConditionList(taskId);
        Transition transition = new Transition();
        transition.setConditions(conditionList);
        transition.setTarget(dest);
        this.addTransition(transition);
        autoStart = inputStream.readBoolean();
        nextTaskId = (short) inputStream.readByte();
        byte numActions = inputStream.readByte();
        actionTypes = new byte[numActions];
        actionArgs = new short[numActions];
        for (int i = 0; i < numActions; i++) {
            actionTypes[i] = inputStream.readByte();
            actionArgs[i] = inputStream.readShort();
        }
    }

}
