package game.event;

import game.GameData;
import game.combat.PlayerActor;

import java.io.DataInputStream;
import java.io.IOException;

public class SwitchTrigger extends Actor {
	private boolean repeat;

	public SwitchTrigger() {
		this.kind2 = 20;
		this.type = 0;
	}

	public void load(DataInputStream stream) throws IOException {
		super.load(stream);
		this.repeat = stream.readBoolean();
	}

	public void init() {
		this.alignTo(36);
		this.focusOnPoint();
		this.setState((byte) 1);
		this.snapFrame();
	}

	public void setStateAndFacing(byte state, byte facing) {
		switch (state) {
		case 1:
			this.view.setIndex(this.offsetX(0));
			break;
		case 2:
			this.view.setIndex(this.offsetX(1));
			break;
		case 3:
			this.view.setIndex(this.offsetX(2));
		}
	}

	protected void updateLogic() {
		PlayerActor match = GameData.getInstance().player;
		switch (this.getState()) {
		case 1:
			this.fireChoice(match, (byte) 2, (byte) 3);
			break;
		case 2:
			this.fireIfReady(match, (byte) 3);
		}
	}

	private void fireIfReady(PlayerActor match, byte state) {
		if (!this.repeat)
			return;

		if (this.overlapsBox(match.footBounds())) {
			this.setState(state);
		}
	}

	private void fireChoice(PlayerActor match, byte onDeny, byte otherwise) {
		if (this.overlapsBox(match.footBounds())) {
			if (this.repeat) {
				this.setState(otherwise);
				return;
			}
			this.setState(onDeny);
		}
	}
}
