/*
 * A hidden pad that shows an animation while the player, when able to activate objects, stands on
 * it. Stepping on makes it visible and plays state 1, which moves to state 2 when its sequence
 * ends. Stepping off plays state 3 and hides the view once that sequence ends.
 */
package game.event;

import game.GameData;
import game.combat.MatchScreen;

import javax.microedition.lcdui.Graphics;

public class ToggleSwitch extends Actor {

	private boolean toggled;

	public ToggleSwitch() {
		objectKind = 29;
		type = 0;
	}

	public void init() {
		alignTo(Graphics.BOTTOM | Graphics.LEFT);
		focusOnPoint();
		stepToTile(bodyFrame);
		view.setVisible(false);
	}

	protected void updateLogic() {
		MatchScreen player = GameData.getInstance().player;

		// toggled latches the player's presence, so turnOn and turnOff each run once per entry and
		// exit instead of on every frame.
		if (!toggled) {
			if (player.activatesObjects()) {
				if (touchesBody(player)) {
					turnOn();
				}
			}
		} else if (player.activatesObjects()) {
			if (!touchesBody(player)) {
				turnOff();
			}
		}

		// This check runs after the toggle test, so a state set during this update is checked in
		// the same update.
		switch (getState()) {
			case 1:
				if (view.isLastSubIndex()) {
					setState((byte)2);
				}
				break;
			case 3:
				if (view.isLastSubIndex()) {
					view.setVisible(false);
				}
				break;
			default:
				break;
		}
	}

	private void turnOff() {
		toggled = false;
		setState((byte)3);
	}

	private void turnOn() {
		toggled = true;
		view.setVisible(true);
		setState((byte)1);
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
}
