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
    
    public byte[] keys;
    
    public byte[] values;

    public byte kind3;

    private byte defaultDir;

    private byte frameA;

    private byte frameB;

    public boolean matched;
    
    private State gate;
    
    private State onYes;
    
    private State onNo;
    
    private State onSkip;
    
    private State onEnd;

    private String title;

    private String body2;

    private int matchValue;

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body2;
    }

    public Dialogue() {
        this.objectKind = 0x18;
        this.type = 0;
        this.gate = new State();
        this.onYes = new State();
        this.onNo = new State();
        this.onSkip = new State();
        this.onEnd = new State();
    }
    
    public void load(DataInputStream dis) throws IOException {
        super.load(dis);
        this.kind3 = dis.readByte();
        this.defaultDir = dis.readByte();
        this.frameA = dis.readByte();
        this.frameB = dis.readByte();
        this.title = dis.readUTF();
        this.body2 = dis.readUTF();
        byte keyCount = dis.readByte();
        this.keys = new byte[keyCount];
        this.values = new byte[keyCount];
        for (int i = 0; i < keyCount; i++) {
            this.keys[i] = dis.readByte();
            this.values[i] = dis.readByte();
        }
        TaskRegistry.loadActions(dis, dis.readByte(), this.gate);
        TaskRegistry.loadActions(dis, dis.readByte(), this.onYes);
        TaskRegistry.loadActions(dis, dis.readByte(), this.onNo);
        TaskRegistry.loadActions(dis, dis.readByte(), this.onSkip);
        TaskRegistry.loadActions(dis, dis.readByte(), this.onEnd);
    }

    private int resolveTarget(State state) {
        int index = -1;
        Transition node = state.findReadyTransition();
        if (node != null) {
            index = node.getTarget();
        }
        return index;
    }

    public int getYesTarget() {
        return this.resolveTarget(this.onYes);
    }

    public int getNoTarget() {
        return this.resolveTarget(this.onNo);
    }

    public int getSkipTarget() {
        return this.resolveTarget(this.onSkip);
    }

    public int getEndTarget() {
        return this.resolveTarget(this.onEnd);
    }

    public int getMatchValue() {
        return this.matchValue;
    }

    public void checkGate() {
        boolean match = false;
        int type = this.resolveTarget(this.gate);
        if (type > 0) {
            match = true;
        }
        this.visibleFlag = match;
        this.setActive(match);
    }

    public void init() {
        this.alignTo(Graphics.BOTTOM | Graphics.LEFT);
        this.focusOnPoint();
        this.setStateAndDir(this.frameA, this.frameB);
        this.stepToTile(this.bodyFrame);
        this.setFacing((byte) 1);
    }
    
    public void register() {
        if (this.isInRange()) {
            GameFlow.getInstance().startTalk(this);
        }
    }
    
    public void findMatch(int key) {
        this.matched = false;
        this.matchValue = -1;
        for (int i = 0, count = this.keys.length; i < count; i++) {
            if (this.keys[i] == key) {
                this.matched = true;
                this.matchValue = this.values[i];
                break;
            }
        }
    }

    public void setStateAndFacing(byte state, byte direction) {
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
