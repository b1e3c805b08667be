package game.event;

import game.GameData;
import game.combat.PlayerActor;

public class ToggleSwitch extends Actor {

	private boolean toggled;

	public ToggleSwitch() {
		kind2 = 29;
		type = 0;
	}

	public void init() {
		alignTo(36);
		focusOnPoint();
		stepToTile(spriteIndex);
		view.setVisible(false);
	}

	protected void updateLogic() {
		PlayerActor player = GameData.getInstance().player;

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
				view.setIndex(offsetX(0));
				break;
			case 2:
				view.setIndex(offsetX(1));
				break;
			case 3:
				view.setIndex(offsetX(2));
				break;
			default:
				break;
		}
	}
}
