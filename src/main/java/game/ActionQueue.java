package game;

import game.carousel.Slot;
import game.carousel.SlotList;
import game.combat.Actor2;
import game.combat.CombatActor;
import game.combat.MatchScreen;
import game.event.Dialogue;
import game.event.GuardTrigger;

public final class ActionQueue {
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

    public boolean processQueue() {
        if (this.pendingQueue == null) {
            return true;
        }
        final Slot current = this.pendingQueue.getCurrent();
        if (current.id <= 0) {
            return true;
        }
        byte b = this.pendingQueue.getState();
        if (b == 0) {
            this.dispatchSlot(current);
            this.pendingQueue.markReady();
            if (current.visible) {
                b = 1;
            }
        }
        boolean dispatchSlotResult = false;
        if (b == 1) {
            dispatchSlotResult = this.dispatchSlotResult(current, dispatchSlotResult);
        }
        Slot current2 = this.pendingQueue.getCurrent();
        boolean b2 = false;
        if (current.id != current2.id) {
            b2 = true;
        }
        else if (dispatchSlotResult) {
            // Jump to the slot's tag, or close the queue when it is out of range
            final short tag = current.tag;
            if (tag < 0 || tag >= this.pendingQueue.getSize()) {
                this.pendingQueue.markClosed();
                return true;
            }
            this.pendingQueue.setCurrent(tag);
            current2 = this.pendingQueue.getCurrent();
            b2 = true;
        }
        if (b2 && current2.visible) {
            return this.processQueue();
        }
        return false;
    }

    private void dispatchSlot(final Slot slot) {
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
                GameData.getInstance().findByKind(slot.count, slot.limit, slot.offset).onPacket(slot);
                break;
            }
            case 3: {
                GameData.getInstance().findByKind(slot.count, slot.limit, slot.offset).onPacket(slot);
                break;
            }
            case 4: {
                GameData.getInstance().findByKind(slot.count, slot.limit, slot.offset).onPacket(slot);
                break;
            }
        }
    }

    private boolean dispatchSlotResult(final Slot slot, boolean handlePacket) {
        switch (slot.id / 100) {
            case 0: {
                handlePacket = GameplayController.getInstance().tickCommand(slot);
                break;
            }
            case 1: {
                handlePacket = GameData.getInstance().player.handlePacket(slot);
                break;
            }
            case 5: {
                handlePacket = GameData.getInstance().activeUnit.handlePacket(slot);
                break;
            }
            case 2: {
                handlePacket = GameData.getInstance().findByKind(slot.count, slot.limit, slot.offset).handlePacket(slot);
                break;
            }
            case 3: {
                handlePacket = GameData.getInstance().findByKind(slot.count, slot.limit, slot.offset).handlePacket(slot);
                break;
            }
            case 4: {
                handlePacket = GameData.getInstance().findByKind(slot.count, slot.limit, slot.offset).handlePacket(slot);
                break;
            }
        }
        return handlePacket;
    }

    public void setFlags(final boolean flagPending, final boolean flagComplete, final boolean flagFailed, final boolean flagFollowup) {
        final MatchScreen player = GameData.getInstance().player;
        player.setFlagA(flagPending);
        player.setFlagB(flagComplete);
        player.setFlagC(flagFailed);
        player.setFlagD(flagFollowup);
    }

    public void setQueue(final SlotList pendingQueue) {
        this.pendingQueue = pendingQueue;
    }

    public Slot peekAction(final byte b) {
        return GameData.getInstance().player.makeSlotOne((short) 107, b);
    }

    public void enqueueLoad(final short n, final boolean b) {
        final GuardTrigger guardTrigger = (GuardTrigger) Scene.getInstance().findObject(41, n);
        Object object = null;
        this.pendingQueue = new SlotList(9);
        int i = 0;
        final Slot command = guardTrigger.buildCommand();
        this.pendingQueue.set(i, command);
        final short tag = (short)(i + 1);
        command.tag = -1;
    }

    public void enqueueHandler(final Dialogue dialogue, final boolean b) {
        final GameplayController state = GameplayController.getInstance();
        final MatchScreen player = GameData.getInstance().player;
        Object object = null;
        final SlotList queue = new SlotList(9);
        int i = 0;
        final Slot heroEvent = player.buildHeroEvent(dialogue.getId());
        queue.set(i, heroEvent);
        final short tag = (short)(i + 1);
        heroEvent.tag = -1;
        getInstance().setQueue(queue);
        state.setSubState((byte) 2);
    }

    public void enqueueSave(final boolean b) {
        final GameplayController state = GameplayController.getInstance();
        final Actor2 player = GameData.getInstance().player;
        Object object = null;
        final short mapY = (short) player.getMapY();
        final short n2 = 1;
        final short n3 = 1;
        final short n4 = 1;
        final short facing = (short) player.getFacing();
        final short n5 = 0;
        final SlotList queue = new SlotList(9);
        int i = 0;
        final Slot command = player.makeSlot((short) 106, mapY, n2, n3, n4, facing, n5);
        queue.set(i, command);
        final short tag = (short)(i + 1);
        command.tag = -1;
        getInstance().setQueue(queue);
        state.setSubState((byte) 2);
    }
}
