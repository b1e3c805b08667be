package game.event;

import game.GameData;
import game.GameplayController;
import game.combat.PlayerActor;

import java.io.DataInputStream;
import java.io.IOException;

public class Elevator extends Actor {

	private short startFloor;
	private short endFloor;
	private byte speedCode;

	private boolean moving;

	public Elevator() {
		kind2 = 16;
		type = 0;
	}

	public void load(DataInputStream stream) throws IOException {
		super.load(stream);

		startFloor = stream.readShort();
		endFloor = stream.readShort();
		speedCode = stream.readByte();
	}

	public void init() {
		alignTo(36);
		focusOnPoint();
		setState((byte)1);
		stepToTile(spriteIndex);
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

	protected void updateLogic() {
		switch (getState()) {
			case 1:
				updateIdle();
				break;
			case 2:
				updateUp();
				break;
			case 3:
				updateDown();
				break;
			default:
				break;
		}
	}

	private void updateIdle() {
		PlayerActor player = GameData.getInstance().player;

		if (!moving) {
			if (player.activatesObjects()) {
				if (touchesBody(player)) {
					beginMove();
				}
			}
		} else if (player.activatesObjects()) {
			if (!touchesBody(player)) {
				stopMove();
			}
		}
	}

	private void updateUp() {
		if (view.isLastSubIndex()) {
			setState((byte)3);
		}
	}

	private void updateDown() {
		if (view.isLastSubIndex()) {
			setFinished(true);
		}
	}

	private void beginMove() {
		moving = true;
		GameplayController.getInstance().setExitStage(startFloor);
	}

	private void stopMove() {
		moving = false;
	}

	public void startUp() {
		if (getState() == 1) {
			setState((byte)2);
		}
	}

	public void startDown() {
		setState((byte)3);
	}

	public boolean isDown() {
		if (getState() == 3) {
			return true;
		}

		return false;
	}
}
