/*
 * Wraps a ColorStrip and draws it as a screen-wide horizontal strip at the offset reported by the
 * game's map renderer. create() is the only way to build one and always gives type 1, whose paint
 * path reads the renderer position on each call; setColors refills the strip that init created.
 */
package game;

import layout.Position;
import app.ui.ColorStrip;
import app.ui.GameConfig;

import javax.microedition.lcdui.Graphics;

public class Marker {
	private byte type;
	private ColorStrip strip;

	private Marker(byte type) {
		this.type = type;
	}

	public static Marker create(int size) {
		Marker marker = new Marker((byte) 1);
		marker.init(8965320, 11978415, size);
		return marker;
	}

	public void paint(Graphics graphics) {
		// Only type 1 draws; any other type paints nothing.
		switch(this.type) {
			case 1: {
				paintLocation(graphics);
				break;
			}
		}
	}

	private void init(int startColor, int endColor, int size) {
		this.strip = new ColorStrip(size, true);
		this.strip.fill(startColor, endColor);
	}

	public void setColors(int startColor, int endColor) {
		this.strip.fill(startColor, endColor);
	}

	private void paintLocation(Graphics graphics) {
		Position position = GameplayController.getInstance().mapRenderer
				.getPosition();
		int offsetX = position.getOffsetX();
		int offsetY = position.getOffsetY();
		this.strip.drawHorizontalStrip(graphics, offsetX, offsetY,
				GameConfig.screenWidth, false);
	}

}
