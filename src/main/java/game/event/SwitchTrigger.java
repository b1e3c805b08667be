/*
 * Floor switch of object kind 20 that changes state when the player's foot bounds overlap it. From
 * state 1, an overlap moves a one-shot switch to state 2 and a repeating switch to state 3. In
 * state 2, only a repeating switch advances to state 3 on overlap; a one-shot switch stays in
 * state 2.
 */
package game.event;

import game.GameData;
import game.combat.MatchScreen;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public class SwitchTrigger extends Actor {
	private boolean repeat;

	public SwitchTrigger() {
		this.objectKind = 20;
		this.type = 0;
	}

	public void load(DataInputStream stream) throws IOException {
		super.load(stream);
		this.repeat = stream.readBoolean();
	}

	public void init() {
		this.alignTo(Graphics.BOTTOM | Graphics.LEFT);
		this.focusOnPoint();
		this.setState((byte) 1);
		this.snapFrame();
	}

	public void setStateAndFacing(byte state, byte facing) {
		switch (state) {
		case 1:
			this.view.setIndex(this.sequence(0));
			break;
		case 2:
			this.view.setIndex(this.sequence(1));
			break;
		case 3:
			this.view.setIndex(this.sequence(2));
		}
	}

	protected void updateLogic() {
		MatchScreen player = GameData.getInstance().player;
		switch (this.getState()) {
		case 1:
			this.fireChoice(player, (byte) 2, (byte) 3);
			break;
		case 2:
			this.fireIfReady(player, (byte) 3);
		}
	}

	/**
	 * Returns at once for a one-shot switch, which leaves state 2 as its final state.
	 */
	private void fireIfReady(MatchScreen player, byte state) {
		if (!this.repeat)
			return;

		if (this.overlapsBox(player.footBounds())) {
			this.setState(state);
		}
	}

	/**
	 * The repeat flag decides which of the two target states is used; nothing changes without an
	 * overlap.
	 */
	private void fireChoice(MatchScreen player, byte once, byte repeated) {
		if (this.overlapsBox(player.footBounds())) {
			if (this.repeat) {
				this.setState(repeated);
				return;
			}
			this.setState(once);
		}
	}
}
