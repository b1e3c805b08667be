/*
 * Progress record for one tracked entry. It is read either as a bare definition or as saved state,
 * written back in the state layout, and changed through update, which reports whether listeners
 * need telling.
 */
package game.task;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class TaskData {

    public int id;
    public byte type;
    public byte requiredTaskId;
    public boolean done;
    public int target;
    public int progress;
    /**
     * Last done value already reported, so a done flag that stays the same is not reported twice.
     */
    private boolean lastDone;

    public void readDefinition(DataInputStream dataInputStream) throws IOException {
        id = dataInputStream.readShort();
        type = dataInputStream.readByte();
        requiredTaskId = dataInputStream.readByte();
        target = dataInputStream.readShort();
    }

    public void readState(DataInputStream inputStream) throws IOException {
        id = inputStream.readShort();
        type = inputStream.readByte();
        requiredTaskId = inputStream.readByte();
        target = inputStream.readShort();
        progress = inputStream.readShort();
        done = inputStream.readBoolean();
        // Matching lastDone to the loaded value keeps the first update after loading from
        // reporting a change that has already happened.
        lastDone = done;
    }

    public void write(DataOutputStream outputStream) throws IOException {
        outputStream.writeShort(id);
        outputStream.writeByte(type);
        outputStream.writeByte(requiredTaskId);
        outputStream.writeShort(target);
        outputStream.writeShort(progress);
        outputStream.writeBoolean(done);
    }

    // type 1: flag, 2: counter towards target, 3: plain value
    public boolean update(int value) {
        boolean changed = false;
        switch (type) {
            case 1:
                done = value == 1;
                changed = changed();
                break;
            // With target 3 and progress 2, update(1) gives progress 3, sets done and reports a
            // change; a second update(1) gives progress 4 but reports nothing.
            case 2:
                progress += value;
                done = progress >= target;
                changed = changed();
                break;
            case 3:
                // Type 3 never touches done and reports a change even when the value is unchanged;
                // any unknown type reports nothing.
                progress = value;
                changed = true;
                break;
        }
        return changed;
    }

    private boolean changed() {
        if (done == lastDone)
            return false;
        lastDone = done;
        return true;
    }

}
