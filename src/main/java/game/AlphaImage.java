/*
 * Keeps an image's ARGB pixels and redraws them with each pixel's own alpha scaled by a level from
 * 0 to 255.
 */
package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 可调透明度的图片：alpha 为 0（全透明）到 255（不透明）。
 */
public class AlphaImage {
	private int[] pixels;
	private int width;
	private int height;
	private int alpha;

	public AlphaImage(Image image) {
		width = image.getWidth();
		height = image.getHeight();
		pixels = new int[width * height];
		image.getRGB(pixels, 0, width, 0, 0, width, height);
	}

	public void setAlpha(int alpha) {
		this.alpha = alpha;
	}

	public int alpha() {
		return alpha;
	}

	public void paint(Graphics g, int x, int y, int anchor) {
		// Out-of-range levels are clamped, so 300 draws as 255 and -5 draws nothing.
		int level = Math.min(Math.max(alpha, 0), 255);
		int[] faded = new int[pixels.length];
		for (int i = 0; i < pixels.length; i++) {
			// Example: an opaque pixel at level 128 gets alpha 255*128/255 = 128; the colour bits
			// stay as they were.
			int pixelAlpha = (pixels[i] >>> 24) * level / 255;
			faded[i] = (pixelAlpha << 24) | (pixels[i] & 0xFFFFFF);
		}
		g.drawImage(Image.createRGBImage(faded, width, height, true), x, y, anchor);
	}
}
