/*
 * Animates a vertical colour strip: setup creates and paints the ColorStrip, and each update moves
 * a highlight band down one row and repaints it. setup must run before update or gradient.
 */
package game;

import app.ui.ColorStrip;

/**
 * 标题图后的流光：一条竖向渐变，上面有一道高光带每帧下移一行，到底后从头再来。
 */
public class GlowEffect {
	private ColorStrip gradient;
	private int glowColor;
	private int peakColor;
	private int topColor;
	private int bottomColor;
	private int bandSize;
	private int bandY;

	/**
	 * @param glowColor 高光带两端的颜色
	 * @param peakColor 高光带中间的颜色
	 * @param topColor 底色顶端
	 * @param bottomColor 底色底端
	 * @param bandSize 高光带的行数
	 * @param length 渐变的总行数
	 */
	public void setup(int glowColor, int peakColor, int topColor, int bottomColor, int bandSize, int length) {
		this.glowColor = glowColor;
		this.peakColor = peakColor;
		this.topColor = topColor;
		this.bottomColor = bottomColor;
		this.bandSize = bandSize;
		gradient = new ColorStrip(length, true);
		bandY = 0;
		fill();
	}

	public ColorStrip gradient() {
		return gradient;
	}

	public void update() {
		bandY++;
		// Keeps the band inside the strip: with 20 rows and a 6-row band, bandY runs 0 to 14, then
		// wraps to 0.
		if (bandY > gradient.size() - bandSize) {
			bandY = 0;
		}
		fill();
	}

	private void fill() {
		int half = bandSize / 2;
		gradient.fill(topColor, bottomColor);
		gradient.fillRange(bandY, bandY + half, glowColor, peakColor);
		gradient.fillRange(bandY + half, bandY + bandSize - 1, peakColor, glowColor);
	}
}
