/*
 * Runs a queue of slots, one step per call, for a caller that polls it. Each step sends the
 * current slot to a handler chosen by the hundreds digit of its id: the gameplay controller, the
 * player, the active unit, or an object looked up by kind and id. processQueue relies on the
 * list's state. In state 0 the slot is started with dispatchSlot and marked ready. In state 1
 * dispatchSlotResult asks the handler whether the slot is done, and a done slot moves the queue to
 * its nextIndex. Slots flagged immediate are chained within the same call. Each enqueue method
 * builds a one-slot list whose nextIndex of -1 closes the queue once that slot is done.
 */
package game;

import game.carousel.Slot;
import game.carousel.SlotList;
import game.combat.Entity;
import game.combat.CombatActor;
import game.combat.MatchScreen;
import game.event.Dialogue;
import game.event.GuardTrigger;

public final class ActionQueue {
    /**
     * Lazily created in getInstance; the queue it holds stays until replaced by setQueue or an
     * enqueue method, or dropped by clearQueue.
     */
    private static ActionQueue instance;
    private SlotList pendingQueue;

    private ActionQueue() {
    }

    public static ActionQueue getInstance() {
        if (ActionQueue.instance == null) {
            ActionQueue.instance = new ActionQueue();
        }
        return ActionQueue.instance;
    }

    public void clearQueue() {
        this.pendingQueue = null;
    }

    /**
     * Returns true when there is nothing to run: no queue, a current slot with id 0 or below, or a
     * queue just closed. Otherwise it returns false and should be called again.
     */
    public boolean processQueue() {
        if (this.pendingQueue == null) {
            return true;
        }
        final Slot current = this.pendingQueue.getCurrent();
        if (current.id <= 0) {
            return true;
        }
        // State 0 means the slot has not been started yet. An immediate slot is polled for its
        // result in the same call instead of waiting for the next one.
        byte state = this.pendingQueue.getState();
        if (state == 0) {
            this.dispatchSlot(current);
            this.pendingQueue.markReady();
            if (current.immediate) {
                state = 1;
            }
        }
        boolean done = false;
        if (state == 1) {
            done = this.dispatchSlotResult(current, done);
        }
        // A handler may itself move the queue's current slot, so the current slot is read again
        // and a change is detected by comparing ids.
        Slot next = this.pendingQueue.getCurrent();
        boolean moved = false;
        if (current.id != next.id) {
            moved = true;
        }
        else if (done) {
            // Jump to the slot's next index, or close the queue when it is out of range
            final short tag = current.nextIndex;
            if (tag < 0 || tag >= this.pendingQueue.getSize()) {
                this.pendingQueue.markClosed();
                return true;
            }
            this.pendingQueue.setCurrent(tag);
            next = this.pendingQueue.getCurrent();
            moved = true;
        }
        // Recursing lets a run of immediate slots start, finish and advance in one call. A
        // non-immediate next slot waits for the following call.
        if (moved && next.immediate) {
            return this.processQueue();
        }
        return false;
    }

    private void dispatchSlot(final Slot slot) {
        // The digit is id / 100. For example, id 205 gives 2 and goes to findByKind, and id 107
        // gives 1 and goes to the player. Ids of 600 and above match no case and start nothing.
        switch (slot.id / 100) {
            case 0: {
                GameplayController.getInstance().executeCommand(slot);
                break;
            }
            case 1: {
                GameData.getInstance().player.onPacket(slot);
                break;
            }
            case 5: {
                GameData.getInstance().activeUnit.onPacket(slot);
                break;
            }
            case 2: {
                GameData.getInstance().findByKind(slot.targetKind, slot.objectKind, slot.targetId).onPacket(slot);
                break;
            }
            case 3: {
                GameData.getInstance().findByKind(slot.targetKind, slot.objectKind, slot.targetId).onPacket(slot);
                break;
            }
            case 4: {
                GameData.getInstance().findByKind(slot.targetKind, slot.objectKind, slot.targetId).onPacket(slot);
                break;
            }
        }
    }

    /**
     * Mirrors dispatchSlot with the same routing. For an id that matches no case, the incoming
     * done value of false is returned, so such a slot never completes.
     */
    private boolean dispatchSlotResult(final Slot slot, boolean done) {
        switch (slot.id / 100) {
            case 0: {
                done = GameplayController.getInstance().tickCommand(slot);
                break;
            }
            case 1: {
                done = GameData.getInstance().player.handlePacket(slot);
                break;
            }
            case 5: {
                done = GameData.getInstance().activeUnit.handlePacket(slot);
                break;
            }
            case 2: {
                done = GameData.getInstance().findByKind(slot.targetKind, slot.objectKind, slot.targetId).handlePacket(slot);
                break;
            }
            case 3: {
                done = GameData.getInstance().findByKind(slot.targetKind, slot.objectKind, slot.targetId).handlePacket(slot);
                break;
            }
            case 4: {
                done = GameData.getInstance().findByKind(slot.targetKind, slot.objectKind, slot.targetId).handlePacket(slot);
                break;
            }
        }
        return done;
    }

    /**
     * Passes the four flags, in order, to the player's four setters.
     */
    public void setFlags(final boolean flagPending, final boolean flagComplete, final boolean flagFailed, final boolean flagFollowup) {
        final MatchScreen player = GameData.getInstance().player;
        player.setActivatesObjects(flagPending);
        player.setInteractive(flagComplete);
        player.setControllable(flagFailed);
        player.setPushable(flagFollowup);
    }

    public void setQueue(final SlotList pendingQueue) {
        this.pendingQueue = pendingQueue;
    }

    public Slot peekAction(final byte b) {
        // Id 107 lands in the player's range (107 / 100 = 1), so the player handles this slot if
        // it is queued.
        return GameData.getInstance().player.makeSlotOne((short) 107, b);
    }

    public void enqueueLoad(final short guardId, final boolean b) {
        // The object of kind 41 found for guardId is cast to GuardTrigger; any other type throws
        // ClassCastException.
        final GuardTrigger guardTrigger = (GuardTrigger) Scene.getInstance().findObject(41, guardId);
        this.pendingQueue = new SlotList(9);
        final Slot command = guardTrigger.buildCommand();
        this.pendingQueue.set(0, command);
        command.nextIndex = -1;
    }

    public void enqueueHandler(final Dialogue dialogue, final boolean b) {
        final GameplayController state = GameplayController.getInstance();
        final MatchScreen player = GameData.getInstance().player;
        final SlotList queue = new SlotList(9);
        final Slot heroEvent = player.makeTurnTowards(dialogue.getId());
        queue.set(0, heroEvent);
        heroEvent.nextIndex = -1;
        getInstance().setQueue(queue);
        // Unlike enqueueLoad, the handler and save paths also switch the gameplay controller to
        // sub-state 2.
        state.setSubState((byte) 2);
    }

    public void enqueueSave(final boolean b) {
        final GameplayController state = GameplayController.getInstance();
        final Entity player = GameData.getInstance().player;
        final short mapY = (short) player.getMapY();
        final short facing = (short) player.getFacing();
        final SlotList queue = new SlotList(9);
        // Id 106 routes to the player (106 / 100 = 1). The slot carries the player's map Y and
        // facing.
        final Slot command = player.makeSlot((short) 106, mapY, (short) 1, (short) 1, (short) 1, facing, (short) 0);
        queue.set(0, command);
        command.nextIndex = -1;
        getInstance().setQueue(queue);
        state.setSubState((byte) 2);
    }
}
