package game.event;

import game.GameData;
import game.GameplayController;
import game.Scene;
import game.combat.PlayerActor;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

import app.tree.ConditionList;
import app.tree.State;
import app.tree.Transition;

public class WaypointTrigger extends Actor {
	private boolean enabled;
	private byte[] codes;
	private byte[] flags;
	private short[] values;
	private State queue;
	private short actorId;
	private byte resultCode;
	private byte resultFlag;
	private short resultValue;
	public Hitbox gate;

	public WaypointTrigger() {
		this.kind2 = 14;
		this.type = 0;
		this.queue = new State();
	}

	public void load(DataInputStream stream) throws IOException {
		super.load(stream);
		this.enabled = stream.readBoolean();
		short count = stream.readShort();
		this.codes = new byte[count];
		this.flags = new byte[count];
		this.values = new short[count];

		for (int i = 0; i < count; ++i) {
			this.codes[i] = stream.readByte();
			this.flags[i] = stream.readByte();
			this.values[i] = stream.readShort();
			short condId = stream.readShort();
			ConditionList conditions = GameData.getInstance().findConditionList(condId);
			Transition transition = new Transition();
			transition.setId(i);
			transition.setConditions(conditions);
			transition.setTarget(i);
			this.queue.addTransition(transition);
		}

		this.actorId = stream.readShort();
	}

	public void init() {
		this.alignTo(20);
		this.focusOnPoint();
		this.clipTo(0, 0);
		this.gate = Scene.getInstance().copyLink(this.actorId);
		this.gate.setArea(this.body.getCurrentRect());
	}

	protected void updateLogic() {
		PlayerActor character = GameData.getInstance().player;
		if (!character.isControllable())
			return;

		if (!this.enabled)
			return;

		if (this.gate.collidesWith(character)) {
			this.gate.disable();
			GameplayController.getInstance().triggerEvent(this.getId());
		} else if (this.gate.isLeaving(character)) {
			this.gate.enable();
		}
	}

	public void draw(Graphics graphics) {
	}

	public boolean advanceQueue() {
		boolean advanced = false;
		Transition transition = this.queue.findReadyTransition();
		if (transition != null) {
			int index = transition.getTarget();
			this.resultCode = this.codes[index];
			this.resultFlag = this.flags[index];
			this.resultValue = this.values[index];
			advanced = true;
		}

		return advanced;
	}

	public int getResultCode() {
		return this.resultCode;
	}

	public int getResultFlag() {
		return this.resultFlag;
	}

	public int getResultValue() {
		return this.resultValue;
	}

	public boolean handleAction(int action) {
		boolean handled = false;
		switch (action) {
		case 1:
			GameplayController.getInstance().triggerEvent(this.getId());
			handled = true;
		}

		return handled;
	}
}
