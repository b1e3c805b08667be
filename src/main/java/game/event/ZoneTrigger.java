/*
 * Trigger of object kind 43 placed at loaded coordinates, with a link hitbox spanning points[0] to
 * points[1]. When a controllable player collides with the link, the link is disabled and the state
 * goes to 1 and then to 2 in the same update. When the player leaves, the link is re-enabled and
 * the state goes to 3 and then to 0. Drawing is skipped while the state is 0.
 */
package game.event;

import game.GameData;
import game.Scene;
import game.combat.MatchScreen;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

import app.ui.Rect;

public class ZoneTrigger extends Actor {
	private short placeX;
	private short placeY;
	private short linkId;
	private Hitbox link;

	public ZoneTrigger() {
		this.objectKind = 43;
		this.type = 0;
	}

	public void load(DataInputStream stream) throws IOException {
		super.load(stream);
		this.placeX = stream.readShort();
		this.placeY = stream.readShort();
		this.linkId = stream.readShort();
	}

	public void init() {
		this.placeAt(this.placeX, this.placeY);
		// State 2 is held only while snapFrame runs; the trigger then starts in state 0, which
		// draw skips.
		this.setState((byte) 2);
		this.snapFrame();
		this.setState((byte) 0);
		// The link area is the rectangle whose corners are the first two entries of points.
		Rect target = Rect.fromCorners(this.points[0][0], this.points[0][1], this.points[1][0], this.points[1][1]);
		this.link = Scene.getInstance().copyLink(this.linkId);
		this.link.setArea(target);
	}

	public void updateLogic() {
		MatchScreen character = GameData.getInstance().player;
		if (!character.isControllable())
			return;

		if (this.link.collidesWith(character)) {
			this.link.disable();
			this.setState((byte) 1);
		} else if (this.link.isLeaving(character)) {
			this.link.enable();
			this.setState((byte) 3);
		}

		// States 1 and 3 set above are turned into 2 and 0 before the method returns.
		switch (this.getState()) {
		case 1:
			this.setState((byte) 2);
			break;
		case 3:
			this.setState((byte) 0);
		}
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

	public void draw(Graphics graphics) {
		if (this.getState() == 0)
			return;

		super.draw(graphics);
	}
}
