/*
 * Stand-in for the Nokia UI API's DirectGraphics (com.nokia.mid.ui), which no registry serves:
 * the manipulation constants and the two drawing calls the game uses.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

/**
 * Lacks Nokia's FLIP_VERTICAL.
 */
public interface DirectGraphics {
	int FLIP_HORIZONTAL = 0x2000;
	int ROTATE_90 = 90;
	int ROTATE_180 = 180;
	int ROTATE_270 = 270;

	void drawImage(Image img, int x, int y, int anchor, int manipulation);

	void drawPolygon(int[] xPoints, int xOffset, int[] yPoints, int yOffset, int nPoints, int argbColor);
}
