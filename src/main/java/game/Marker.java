package game;

import layout.Position;
import app.ui.ColorStrip;
import app.ui.GameConfig;

import javax.microedition.lcdui.Graphics;

public class Marker {
	private byte type;
	private ColorStrip badge;

	private Marker(byte i) {
		this.type = i;
	}

	public static Marker create(int x) {
		Marker marker = new Marker((byte) 1);
		marker.init(8965320, 11978415, x);
		return marker;
	}

	public void paint(Graphics graphics) {
		switch(this.type) {
			case 1: {
				paintLocation(graphics);
				break;
			}
		}
	}

	private void init(int y, int z, int x) {
		this.badge = new ColorStrip(x, true);
		this.badge.fill(y, z);
	}

	public void setPosition(int y, int z) {
		this.badge.fill(y, z);
	}

	private void paintLocation(Graphics graphics) {
		Position position = GameplayController.getInstance().mapRenderer
				.getPosition();
		int offsetX = position.getOffsetX();
		int offsetY = position.getOffsetY();
		this.badge.drawHorizontalStrip(graphics, offsetX, offsetY,
				GameConfig.screenWidth, false);
	}

}
