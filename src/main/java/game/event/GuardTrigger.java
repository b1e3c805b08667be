/*
 * Actor of object kind 41 tied to a WaypointTrigger by waypointId. Command 302 requests state 2,
 * which updateLogic advances to 3 (running). Command 303 requests state 4, which returns to 1
 * (walking). handlePacket reports whether the requested state has been reached. When checkTrigger
 * runs, a positive waypointId queues a load for this actor and sets controller sub-state 2;
 * otherwise the fail prompt from ActorBase is shown. checkState defers to the linked waypoint's
 * chooseResult.
 */
package game.event;

import game.ActionQueue;
import game.GameplayController;
import game.Scene;
import game.carousel.Slot;
import game.combat.Entity;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public class GuardTrigger extends ActorBase {
	private short waypointId;

	public GuardTrigger() {
		this.objectKind = 41;
		this.type = 0;
	}

	public void load(DataInputStream stream) throws IOException {
		super.load(stream);
		// waypointId comes after all the ActorBase fields in the stream.
		this.waypointId = stream.readShort();
	}

	/**
	 * Both the bottom-centre point and the moveGate area are taken from frame 0 of sequence 0.
	 */
	public void init() {
		super.init();
		this.alignTo(Graphics.BOTTOM | Graphics.LEFT);
		this.focusOnPoint();
		this.setState((byte) 1);
		this.snapFrame();
		this.setBottomCentre(0);
		this.applyHitBox();
	}

	/**
	 * States 2 and 4 are one-update requests: 2 becomes 3 and 4 becomes 1 on the next logic
	 * update.
	 */
	protected void updateLogic() {
		switch (this.getState()) {
		case 2:
			this.setState((byte) 3);
			break;
		case 4:
			this.setState((byte) 1);
		}
	}

	public void draw(Graphics graphics) {
	}

	/**
	 * A waypointId of zero or less means no linked waypoint, so triggering fails and onFail runs.
	 */
	protected boolean canTrigger() {
		if (this.waypointId <= 0)
			return false;
		else
			return super.canTrigger();
	}

	/**
	 * active and failed are always opposites here, so each call runs exactly one of onActivate or
	 * onFail.
	 */
	public boolean checkTrigger(Entity character) {
		boolean active = false;
		boolean failed = false;

		if (this.canTrigger()) {
			active = true;
		} else {
			failed = true;
		}

		if (active) {
			this.onActivate();
		} else if (failed) {
			this.onFail();
		}

		return active;
	}

	protected void onActivate() {
		super.onActivate();
		ActionQueue.getInstance().enqueueLoad(this.getId(), false);
		GameplayController.getInstance().setSubState((byte) 2);
	}

	protected boolean checkState(byte mode) {
		// Looks up a scene object of kind 14 (the WaypointTrigger kind) by waypointId; the mode
		// argument is not used.
		WaypointTrigger waypoint = (WaypointTrigger) Scene.getInstance().findObject(14, this.waypointId);
		return waypoint.chooseResult();
	}

	public void setStateAndFacing(byte state, byte facing) {
		switch (state) {
		case 1:
			this.view.setIndex(this.sequence(0));
			// Only state 1 refreshes hitBox; the other states keep the box from the last time
			// state 1 was shown.
			this.hitBox = this.view.getFrameRect(0);
			break;
		case 2:
			this.view.setIndex(this.sequence(1));
			break;
		case 3:
			this.view.setIndex(this.sequence(2));
			break;
		case 4:
			this.view.setIndex(this.sequence(3));
		}
	}

	private void requestRun() {
		this.setState((byte) 2);
	}

	private void requestWalk() {
		this.setState((byte) 4);
	}

	public boolean isRunning() {
		if (this.getState() == 3)
			return true;
		else
			return false;
	}

	public boolean isWalking() {
		if (this.getState() == 1)
			return true;
		else
			return false;
	}

	public void onPacket(Slot command) {
		switch (command.id) {
		case 302:
			this.applyRunCommand(command);
			break;
		case 303:
			this.applyWalkCommand(command);
			break;
		case 304:
			this.applyNoop(command);
		}
	}

	/**
	 * Returns whether a command has completed: 302 once the state is 3, 303 once it is back to 1,
	 * while 304 fires the waypoint's event and completes immediately.
	 */
	public boolean handlePacket(Slot command) {
		boolean handled = false;

		switch (command.id) {
		case 302:
			handled = this.checkRunCommand(command);
			break;
		case 303:
			handled = this.checkWalkCommand(command);
			break;
		case 304:
			handled = this.checkUseActor(command);
		}

		return handled;
	}

	private void applyRunCommand(Slot command) {
		this.requestRun();
	}

	private boolean checkRunCommand(Slot command) {
		return this.isRunning();
	}

	private void applyWalkCommand(Slot command) {
		this.requestWalk();
	}

	private boolean checkWalkCommand(Slot command) {
		return this.isWalking();
	}

	/**
	 * Addresses a 304 command at this actor, so running it through handlePacket fires the waypoint
	 * event.
	 */
	public Slot buildCommand() {
		Slot command = new Slot();
		command.id = 304;
		command.targetKind = this.getActorKind();
		command.objectKind = this.getKind();
		command.targetId = this.getId();
		return command;
	}

	private void applyNoop(Slot command) {
	}

	private boolean checkUseActor(Slot command) {
		GameplayController.getInstance().triggerEvent(this.waypointId);
		return true;
	}
}
