/*
 * Builds a strip of ARGB colors as linear ramps and paints it as one-pixel lines to form a
 * gradient. fillRange ramps red, green and blue while keeping each entry's alpha, and interpolate
 * ramps alpha while keeping the color, so the two can be combined on the same range. The draw
 * methods read entries from a palette start index, forward or reversed, and use either Graphics
 * lines or GraphicsUtils helpers depending on useLines.
 */
package app.ui;

import javax.microedition.lcdui.Graphics;

public class ColorStrip {
	private int[] colors;
	private boolean useLines;

	public ColorStrip(int size, boolean useLines) {
		colors = new int[size];
		this.useLines = useLines;
	}

	public int size() {
		return colors.length;
	}

	public void fill(int startColor, int endColor) {
		fillRange(0, size() - 1, startColor, endColor);
	}

	public void fillRange(int startIndex, int endIndex, int startColor, int endColor) {
		// When the two colors are equal, the whole value, alpha included, is copied; otherwise
		// only red, green and blue change and each entry keeps its alpha.
		if (startColor != endColor) {
			int startRed = ColorChannels.red(startColor);
			int startGreen = ColorChannels.green(startColor);
			int startBlue = ColorChannels.blue(startColor);
			int endRed = ColorChannels.red(endColor);
			int endGreen = ColorChannels.green(endColor);
			int endBlue = ColorChannels.blue(endColor);
			int countSpan = endIndex - startIndex + 1;
			int diffRed = endRed - startRed;
			int diffGreen = endGreen - startGreen;
			int diffBlue = endBlue - startBlue;
			// A one-entry span would divide by zero below, so it takes the start color directly.
			if (countSpan == 1) {
				int rampRed = startRed;
				int rampGreen = startGreen;
				int rampBlue = startBlue;
				int alpha = ColorChannels.alpha(colors[startIndex]);
				colors[startIndex] = ColorChannels.argb(rampRed, rampGreen, rampBlue, alpha);
			} else {
				int index = startIndex;
				for (int i = 0; i < countSpan; i++) {
					// The end color lands exactly on the last index: red from 0 to 255 over 4
					// entries gives 0, 85, 170, 255.
					int rampRed = startRed + i * diffRed / (countSpan - 1);
					int rampGreen = startGreen + i * diffGreen / (countSpan - 1);
					int rampBlue = startBlue + i * diffBlue / (countSpan - 1);
					int alpha = ColorChannels.alpha(colors[index]);
					colors[index] = ColorChannels.argb(rampRed, rampGreen, rampBlue, alpha);
					index++;
				}
			}
		} else {
			for (int i = startIndex; i <= endIndex; i++) {
				colors[i] = startColor;
			}
		}
	}

	/**
	 * Uses the same single-entry guard as fillRange; both endpoints are inclusive, so both indexes
	 * must lie inside the strip.
	 */
	public void interpolate(int startIndex, int endIndex, int startAlpha, int endAlpha) {
		int rampLength = endIndex - startIndex + 1;
		int diffAlpha = endAlpha - startAlpha;
		if (rampLength == 1) {
			int red = ColorChannels.red(colors[startIndex]);
			int green = ColorChannels.green(colors[startIndex]);
			int blue = ColorChannels.blue(colors[startIndex]);
			colors[startIndex] = ColorChannels.argb(red, green, blue, startAlpha);
		} else {
			int index = startIndex;
			for (int i = 0; i < rampLength; i++) {
				int red = ColorChannels.red(colors[index]);
				int green = ColorChannels.green(colors[index]);
				int blue = ColorChannels.blue(colors[index]);
				int rampAlpha = startAlpha + i * diffAlpha / (rampLength - 1);
				colors[index] = ColorChannels.argb(red, green, blue, rampAlpha);
				index++;
			}
		}
	}

	public void drawHorizontalGradient(Graphics g, int offsetX, int offsetY, int width, int height, int paletteIndex,
			boolean reversed) {
		if (width <= 0 || height <= 0) {
			return;
		}
		int x1 = offsetX;
		int x2 = offsetX + width - 1;
		int y = offsetY;
		int index = paletteIndex;
		int step = 1;
		if (reversed) {
			// Reversed drawing starts at the last palette entry of the range, so rows paint
			// paletteIndex+height-1 down to paletteIndex; height entries from paletteIndex must
			// exist.
			index = paletteIndex + height - 1;
			step = -step;
		}
		for (int i = 0; i < height; i++) {
			if (useLines) {
				g.setColor(colors[index]);
				g.drawLine(x1, y, x2, y);
			} else {
				GraphicsUtils.drawHLine(g, x1, x2, y, colors[index]);
			}
			y++;
			index += step;
		}
	}

	public void drawVerticalGradient(Graphics g, int offsetX, int offsetY, int width, int height, int paletteIndex,
			boolean reversed) {
		if (width <= 0 || height <= 0) {
			return;
		}
		int y1 = offsetY;
		int y2 = offsetY + height - 1;
		int x = offsetX;
		int index = paletteIndex;
		int step = 1;
		if (reversed) {
			// Same rule for columns: width entries from paletteIndex must exist.
			index = paletteIndex + width - 1;
			step = -step;
		}
		for (int i = 0; i < width; i++) {
			if (useLines) {
				g.setColor(colors[index]);
				g.drawLine(x, y1, x, y2);
			} else {
				GraphicsUtils.drawVLine(g, x, y1, y2, colors[index]);
			}
			x++;
			index += step;
		}
	}

	public void drawHorizontalStrip(Graphics g, int offsetX, int offsetY, int width, boolean reversed) {
		// The strip is drawn one row per entry, so its height is size().
		drawHorizontalGradient(g, offsetX, offsetY, width, size(), 0, reversed);
	}

	public void drawVerticalStrip(Graphics g, int offsetX, int offsetY, int height, boolean reversed) {
		drawVerticalGradient(g, offsetX, offsetY, size(), height, 0, reversed);
	}

	public int getColor(int index) {
		return colors[index];
	}

	private int offsetX;
	private int offsetY;

	public void setOffset(int offsetX, int offsetY) {
		this.offsetX = offsetX;
		this.offsetY = offsetY;
	}
}
