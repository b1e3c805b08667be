/*
 * Stand-in for the Nokia UI API's DirectUtils (com.nokia.mid.ui), which no registry serves:
 * its DirectGraphics draws through MIDP 2.0, the Nokia flip/rotate manipulations mapped onto
 * the javax.microedition.lcdui.game.Sprite transforms.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class DirectUtils {

	public static DirectGraphics getDirectGraphics(final Graphics g) {
		return new DirectGraphics() {
			public void drawImage(Image img, int x, int y, int anchor, int manipulation) {
				g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform(manipulation), x, y,
						anchor == 0 ? Graphics.TOP | Graphics.LEFT : anchor);
			}

			public void drawPolygon(int[] xPoints, int xOffset, int[] yPoints, int yOffset, int nPoints,
					int argbColor) {
				// Alpha is dropped here; Nokia's drawPolygon blends it.
				g.setColor(argbColor & 0xFFFFFF);
				for (int i = 0; i < nPoints; i++) {
					int j = (i + 1) % nPoints;
					g.drawLine(xPoints[xOffset + i], yPoints[yOffset + i], xPoints[xOffset + j], yPoints[yOffset + j]);
				}
			}
		};
	}

	/** Nokia's manipulation is a counter-clockwise rotation, after the flip: MIDP rotates clockwise. */
	static int transform(int manipulation) {
		boolean flip = (manipulation & DirectGraphics.FLIP_HORIZONTAL) != 0;
		switch (manipulation & ~DirectGraphics.FLIP_HORIZONTAL) {
		case DirectGraphics.ROTATE_90:
			return flip ? Sprite.TRANS_MIRROR_ROT90 : Sprite.TRANS_ROT270;
		case DirectGraphics.ROTATE_180:
			return flip ? Sprite.TRANS_MIRROR_ROT180 : Sprite.TRANS_ROT180;
		case DirectGraphics.ROTATE_270:
			return flip ? Sprite.TRANS_MIRROR_ROT270 : Sprite.TRANS_ROT90;
		default:
			return flip ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE;
		}
	}
}
