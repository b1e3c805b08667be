/*
 * An elevator door run as a three-state machine: state 1 waits open, state 2 plays the closing
 * sequence, and state 3 plays the closed sequence and then marks the object finished. While it is
 * open, it watches whether the player, when able to activate objects, overlaps its body. Entering
 * passes the loaded stage to the gameplay controller as the exit stage. Outside code moves it on
 * with startClosing or close and polls isClosed.
 */
package game.event;

import game.GameData;
import game.GameplayController;
import game.combat.MatchScreen;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public class Elevator extends Actor {

	private short stage;
	private short endFloor;
	private byte speedCode;

	private boolean occupied;

	public Elevator() {
		objectKind = 16;
		type = 0;
	}

	public void load(DataInputStream stream) throws IOException {
		super.load(stream);

		// These reads must stay in this order (stage, endFloor, speedCode) after the base class
		// has read its own fields, to match the data layout.
		stage = stream.readShort();
		endFloor = stream.readShort();
		speedCode = stream.readByte();
	}

	public void init() {
		alignTo(Graphics.BOTTOM | Graphics.LEFT);
		focusOnPoint();
		setState((byte)1);
		stepToTile(bodyFrame);
	}

	public void setStateAndFacing(byte state, byte facing) {
		switch (state) {
			case 1:
				view.setIndex(sequence(0));
				break;
			case 2:
				view.setIndex(sequence(1));
				break;
			case 3:
				view.setIndex(sequence(2));
				break;
			default:
				break;
		}
	}

	protected void updateLogic() {
		switch (getState()) {
			case 1:
				updateOpen();
				break;
			case 2:
				updateClosing();
				break;
			case 3:
				updateClosed();
				break;
			default:
				break;
		}
	}

	private void updateOpen() {
		MatchScreen player = GameData.getInstance().player;

		// occupied works as a latch: enter fires once when overlap begins and leave fires once
		// when it ends, so setExitStage is not called again on every frame the player stands
		// inside.
		if (!occupied) {
			if (player.activatesObjects()) {
				if (touchesBody(player)) {
					enter();
				}
			}
		} else if (player.activatesObjects()) {
			if (!touchesBody(player)) {
				leave();
			}
		}
	}

	private void updateClosing() {
		if (view.isLastSubIndex()) {
			setState((byte)3);
		}
	}

	private void updateClosed() {
		if (view.isLastSubIndex()) {
			setFinished(true);
		}
	}

	private void enter() {
		occupied = true;
		GameplayController.getInstance().setExitStage(stage);
	}

	private void leave() {
		occupied = false;
	}

	public void startClosing() {
		// This only acts from the open state; in states 2 and 3 it does nothing, whereas close
		// jumps straight to state 3 from any state.
		if (getState() == 1) {
			setState((byte)2);
		}
	}

	public void close() {
		setState((byte)3);
	}

	public boolean isClosed() {
		if (getState() == 3) {
			return true;
		}

		return false;
	}
}
