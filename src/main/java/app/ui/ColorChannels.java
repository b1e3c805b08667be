package app.ui;

/** Channels of a 0xAARRGGBB colour. */
public final class ColorChannels {

	private ColorChannels() {
	}

	public static int alpha(int argb) {
		return (argb >>> 24) & 0xFF;
	}

	public static int red(int argb) {
		return (argb >> 16) & 0xFF;
	}

	public static int green(int argb) {
		return (argb >> 8) & 0xFF;
	}

	public static int blue(int argb) {
		return argb & 0xFF;
	}

	public static int argb(int red, int green, int blue, int alpha) {
		// Channels are not masked. Each must be 0-255, or it spills into its neighbour.
		return (alpha << 24) | (red << 16) | (green << 8) | blue;
	}

	/** The opaque grey of a brightness level from 0 (black) to 100 (white). */
	public static int fromLevel(int level) {
		// Integer division rounds down: level 50 gives 127, level 100 gives 255.
		int value = level * 255 / 100;
		return argb(value, value, value, 0xFF);
	}

	/** The stored 16-bit value as the int index it stands for (event objects' mapIndex). */
	public static int decode(short value) {
		return value;
	}
}
