package game.event;

import game.GameData;
import game.combat.CombatActor;

public class ToggleSwitch extends Actor {

	private boolean toggled;

	public ToggleSwitch() {
		kind2 = 29;
		type = 0;
	}

	public void init() {
		alignTo(36);
		focusOnPoint();
		attachSprite(spriteIndex);
		sprite.setEnabled(false);
	}

	protected void updateLogic() {
		CombatActor player = GameData.getInstance().player;

		if (!toggled) {
			if (player.isReady()) {
				if (touches(player)) {
					turnOn();
				}
			}
		} else if (player.isReady()) {
			if (!touches(player)) {
				turnOff();
			}
		}

		switch (getState()) {
			case 1:
				if (sprite.isAnimDone()) {
					setState((byte)2);
				}
				break;
			case 3:
				if (sprite.isAnimDone()) {
					sprite.setEnabled(false);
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
		sprite.setEnabled(true);
		setState((byte)1);
	}

	public void setStateAndFacing(byte state, byte facing) {
		switch (state) {
			case 1:
				sprite.setFrame(offsetX(0));
				break;
			case 2:
				sprite.setFrame(offsetX(1));
				break;
			case 3:
				sprite.setFrame(offsetX(2));
				break;
			default:
				break;
		}
	}
}
