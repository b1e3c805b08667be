/*
 * Quest step read from a stream, holding one transition to the next step, gated by a condition
 * list, plus the actions to run when it completes.
 */
package game.task;

import app.tree.ConditionList;
import app.tree.State;
import app.tree.Transition;
import game.GameData;

import java.io.DataInputStream;
import java.io.IOException;

public class Task extends State {
    public boolean setsCurrentQuest;
    public short doneEntryId;
    public int conditionListId;

    public byte actionTypes[];
    public short actionArgs[];

    /**
     * Record layout: short id, short next id, short condition list id, boolean, signed byte done
     * entry (so -1 can be stored), byte action count, then that many pairs of byte type and short
     * argument.
     */
    public void load(DataInputStream inputStream) throws IOException {
        setId(inputStream.readShort());
        short nextId = inputStream.readShort();
        conditionListId = inputStream.readShort();
        ConditionList conditionList = GameData.getInstance().findConditionList(conditionListId);
        Transition transition = new Transition();
        transition.setConditions(conditionList);
        transition.setTarget(nextId);
        this.addTransition(transition);
        setsCurrentQuest = inputStream.readBoolean();
        doneEntryId = inputStream.readByte();
        byte numActions = inputStream.readByte();
        actionTypes = new byte[numActions];
        actionArgs = new short[numActions];
        for (int i = 0; i < numActions; i++) {
            actionTypes[i] = inputStream.readByte();
            actionArgs[i] = inputStream.readShort();
        }
    }

}
