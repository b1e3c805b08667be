package app.ui;

/**
 * The device this build is made for (a 176x208 Series 60 phone) and the game's switches.
 */
public final class GameConfig {
	public static int screenWidth;
	public static int screenHeight;
	public static int halfWidth;
	public static int halfHeight;

	/** Screen class: 4-7 and 9 are the 176-wide layouts. */
	public static int resolutionIndex = 4;
	/** Phone model: 6, 9, 23 and 31 have their own quirks; 0 is none of them. */
	public static int state;
	/** The soft keys are swapped (right soft key confirms). */
	public static boolean paused;
	/** The screen takes touch: on-screen buttons are shown and tapped. */
	public static boolean fullScreen;
	public static boolean debugMode;
	public static boolean cheats;
	public static boolean musicEnabled = true;

	private GameConfig() {
	}

	public static void setScreenSize(int width, int height) {
		screenWidth = width;
		screenHeight = height;
		halfWidth = width >> 1;
		halfHeight = height >> 1;
	}

	public static void resetState() {
		paused = false;
		debugMode = false;
		cheats = false;
	}
}
