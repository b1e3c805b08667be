/*
 * An NPC actor. It reads a sprite pack name, a table of quest-to-entry pairs and five condition
 * States from the stream. Each text getter returns the target of the first ready transition in its
 * State, or -1. updateShown uses shownIf to set visibility and activity. findMatch looks up a
 * quest in the table and sets matched and matchValue. draw then shows a quest mark over the NPC
 * while the player's body touches it. talk passes the NPC to GameFlow only in that same touching
 * case.
 */
package game.event;

import app.tree.State;
import app.tree.Transition;
import game.GameData;
import game.GameFlow;
import game.task.TaskRegistry;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public class Dialogue extends Actor {
    
    /**
     * Parallel to questEntries: index i pairs a quest ID with its entry value.
     */
    public byte[] quests;
    
    public byte[] questEntries;

    public byte action;

    private byte defaultDir;

    private byte startState;

    private byte startFacing;

    public boolean matched;
    
    private State shownIf;
    
    private State firstText;
    
    private State secondText;
    
    private State actionParam;
    
    private State lastText;

    private String pack;

    private String spriteName;

    /**
     * Set to -1 by findMatch when no quest matches.
     */
    private int matchValue;

    public String getPack() {
        return pack;
    }

    public String getSpriteName() {
        return spriteName;
    }

    public Dialogue() {
        this.objectKind = 0x18;
        this.type = 0;
        this.shownIf = new State();
        this.firstText = new State();
        this.secondText = new State();
        this.actionParam = new State();
        this.lastText = new State();
    }
    
    public void load(DataInputStream dis) throws IOException {
        super.load(dis);
        this.action = dis.readByte();
        this.defaultDir = dis.readByte();
        this.startState = dis.readByte();
        this.startFacing = dis.readByte();
        this.pack = dis.readUTF();
        this.spriteName = dis.readUTF();
        // A signed byte count; a negative value makes the array allocation throw.
        byte questCount = dis.readByte();
        this.quests = new byte[questCount];
        this.questEntries = new byte[questCount];
        for (int i = 0; i < questCount; i++) {
            this.quests[i] = dis.readByte();
            this.questEntries[i] = dis.readByte();
        }
        // The five States must be read in this order. Each call's count byte is read first, as the
        // call's argument, and the State's data follows it.
        TaskRegistry.loadActions(dis, dis.readByte(), this.shownIf);
        TaskRegistry.loadActions(dis, dis.readByte(), this.firstText);
        TaskRegistry.loadActions(dis, dis.readByte(), this.secondText);
        TaskRegistry.loadActions(dis, dis.readByte(), this.actionParam);
        TaskRegistry.loadActions(dis, dis.readByte(), this.lastText);
    }

    /**
     * Returns the target of the first ready transition, or -1 when none is ready.
     */
    private int resolveTarget(State state) {
        int index = -1;
        Transition node = state.findReadyTransition();
        if (node != null) {
            index = node.getTarget();
        }
        return index;
    }

    public int getFirstText() {
        return this.resolveTarget(this.firstText);
    }

    public int getSecondText() {
        return this.resolveTarget(this.secondText);
    }

    public int getActionParam() {
        return this.resolveTarget(this.actionParam);
    }

    public int getLastText() {
        return this.resolveTarget(this.lastText);
    }

    public int getMatchValue() {
        return this.matchValue;
    }

    public void updateShown() {
        boolean shown = false;
        int target = this.resolveTarget(this.shownIf);
        // Only a positive target shows the NPC, so a target of 0 hides it just as -1 does.
        if (target > 0) {
            shown = true;
        }
        this.visibleFlag = shown;
        this.setActive(shown);
    }

    public void init() {
        this.alignTo(Graphics.BOTTOM | Graphics.LEFT);
        this.focusOnPoint();
        this.setStateAndDir(this.startState, this.startFacing);
        this.stepToTile(this.bodyFrame);
        // The facing is set to 1 after setStateAndDir has applied startFacing.
        this.setFacing((byte) 1);
    }
    
    public void talk() {
        if (this.isInRange()) {
            GameFlow.getInstance().startTalk(this);
        }
    }
    
    public void findMatch(int quest) {
        this.matched = false;
        this.matchValue = -1;
        // Stops at the first matching quest, so a duplicate later in the table is never used.
        for (int i = 0, count = this.quests.length; i < count; i++) {
            if (this.quests[i] == quest) {
                this.matched = true;
                this.matchValue = this.questEntries[i];
                break;
            }
        }
    }

    public void setStateAndFacing(byte state, byte direction) {
        // State numbers start at 1, so state 1 uses sequence 0. Any direction other than
        // defaultDir mirrors the sprite.
        int index = sequence(state - 1);
        this.view.setIndex(index);
        if (direction != defaultDir) {
            this.view.setTileOrientation(Sprite.TRANS_MIRROR);
        } else {
            this.view.setTileOrientation(Sprite.TRANS_NONE);
        }
    }

    public void draw(Graphics g) {
        super.draw(g);
        // The shared quest mark is drawn 10 pixels above the tile top and advanced one sub-frame
        // per draw.
        if (this.isInRange() && this.matched) {
            int x = getDrawX();
            int y = getDrawY() - getTileBounds().height - 10;
            GameFlow.questMark.draw(g, x, y);
            GameFlow.questMark.nextSubIndex();
        }
    }

    public boolean isInRange() {
        return this.touchesBody(GameData.getInstance().player);
    }
}
