/*
 * Trigger of object kind 14 that fires a scene event when a controllable player enters its link
 * hitbox. load builds one Transition per record, each targeting its own index. chooseResult can
 * therefore map the ready transition that State returns to the matching kind, action and id, which
 * GuardTrigger reads through the getters. The link is disabled on entry and re-enabled once the
 * player leaves, so each entry fires the event once.
 */
package game.event;

import game.GameData;
import game.GameplayController;
import game.Scene;
import game.combat.MatchScreen;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

import app.tree.ConditionList;
import app.tree.State;
import app.tree.Transition;

public class WaypointTrigger extends Actor {
	private boolean enabled;
	private byte[] kinds;
	private byte[] actions;
	private short[] ids;
	private State results;
	private short linkId;
	private byte resultKind;
	private byte resultAction;
	private short resultId;
	public Hitbox link;

	public WaypointTrigger() {
		this.objectKind = 14;
		this.type = 0;
		this.results = new State();
	}

	/**
	 * Each record holds a byte kind, a byte action, a short id and a short condition-list id. The
	 * three parallel arrays share the record's index.
	 */
	public void load(DataInputStream stream) throws IOException {
		super.load(stream);
		this.enabled = stream.readBoolean();
		short count = stream.readShort();
		this.kinds = new byte[count];
		this.actions = new byte[count];
		this.ids = new short[count];

		for (int i = 0; i < count; ++i) {
			this.kinds[i] = stream.readByte();
			this.actions[i] = stream.readByte();
			this.ids[i] = stream.readShort();
			short condId = stream.readShort();
			ConditionList conditions = GameData.getInstance().findConditionList(condId);
			Transition transition = new Transition();
			transition.setId(i);
			transition.setConditions(conditions);
			// The target equals the record index, so chooseResult can index kinds, actions and ids
			// directly with it.
			transition.setTarget(i);
			this.results.addTransition(transition);
		}

		this.linkId = stream.readShort();
	}

	public void init() {
		this.alignTo(Graphics.TOP | Graphics.LEFT);
		this.focusOnPoint();
		this.clipTo(0, 0);
		this.link = Scene.getInstance().copyLink(this.linkId);
		// The link copied from the scene is sized to the body's current rectangle.
		this.link.setArea(this.body.getCurrentRect());
	}

	protected void updateLogic() {
		MatchScreen character = GameData.getInstance().player;
		if (!character.isControllable())
			return;

		if (!this.enabled)
			return;

		// Disabling the link on contact stops the event from firing again on every frame while the
		// player stays inside.
		if (this.link.collidesWith(character)) {
			this.link.disable();
			GameplayController.getInstance().triggerEvent(this.getId());
		} else if (this.link.isLeaving(character)) {
			this.link.enable();
		}
	}

	public void draw(Graphics graphics) {
	}

	/**
	 * With no ready transition it returns false and the result fields keep the values from the
	 * last successful choice.
	 */
	public boolean chooseResult() {
		boolean chosen = false;
		Transition transition = this.results.findReadyTransition();
		if (transition != null) {
			int index = transition.getTarget();
			this.resultKind = this.kinds[index];
			this.resultAction = this.actions[index];
			this.resultId = this.ids[index];
			chosen = true;
		}

		return chosen;
	}

	public int getResultKind() {
		return this.resultKind;
	}

	public int getResultAction() {
		return this.resultAction;
	}

	public int getResultId() {
		return this.resultId;
	}

	/**
	 * Only action 1 is handled; it fires this trigger's event, and every other action returns
	 * false.
	 */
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
