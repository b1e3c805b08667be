/*
 * Wraps a sheet image decoded from a stream and hands each region draw, with its source rectangle,
 * transform and anchor, on to GraphicsUtils.drawRegion.
 */
package app.ui;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** A sheet image drawn region by region, each region in its transform. */
public class PieceRenderer {
	private Image image;
	private int step;

	private PieceRenderer(Image image) {
		this.image = image;
	}

	public static PieceRenderer read(DataInputStream in) throws IOException {
		// Image.createImage reads the image from the stream; an IOException from it passes to the
		// caller of read.
		return new PieceRenderer(Image.createImage(in));
	}

	public void update(int step) {
		this.step += step;
	}

	public void drawRegion(Graphics g, int x_src, int y_src, int width, int height, int transform, int x, int y,
			int anchor) {
		GraphicsUtils.drawRegion(g, image, x_src, y_src, width, height, transform, x, y, anchor);
	}
}
