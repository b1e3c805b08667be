package app.layout;

import javax.microedition.lcdui.Graphics;

/** Paints a band of a container in its own way. */
public interface Renderer {
	void update();

	/**
	 * Paints the band of the given view, placed on screen by x and y.
	 */
	void paintView(Graphics graphics, Container view, int x, int y);
}
