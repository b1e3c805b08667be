package game.event;

import game.GameData;
import game.Scene;
import game.combat.PlayerActor;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

import app.ui.Rect;

public class ZoneTrigger extends Actor {
	private short originX2;
	private short originY;
	private short targetId;
	private Hitbox gate;

	public ZoneTrigger() {
		this.kind2 = 43;
		this.type = 0;
	}

	public void load(DataInputStream stream) throws IOException {
		super.load(stream);
		this.originX2 = stream.readShort();
		this.originY = stream.readShort();
		this.targetId = stream.readShort();
	}

	public void init() {
		this.placeAt(this.originX2, this.originY);
		this.setState((byte) 2);
		this.snapFrame();
		this.setState((byte) 0);
		Rect target = Rect.fromCorners(this.points[0][0], this.points[0][1], this.points[1][0], this.points[1][1]);
		this.gate = Scene.getInstance().copyLink(this.targetId);
		this.gate.setArea(target);
	}

	public void updateLogic() {
		PlayerActor character = GameData.getInstance().player;
		if (!character.isControllable())
			return;

		if (this.gate.collidesWith(character)) {
			this.gate.disable();
			this.setState((byte) 1);
		} else if (this.gate.isLeaving(character)) {
			this.gate.enable();
			this.setState((byte) 3);
		}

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
			this.view.setIndex(this.offsetX(0));
			break;
		case 2:
			this.view.setIndex(this.offsetX(1));
			break;
		case 3:
			this.view.setIndex(this.offsetX(2));
		}
	}

	public void draw(Graphics graphics) {
		if (this.getState() == 0)
			return;

		super.draw(graphics);
	}
}
