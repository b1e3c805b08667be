package app.ui;

/**
 * The device this build is made for (a 176x208 Series 60 phone) and the game's switches.
 */
public final class GameConfig {
	/**
	 * These are 0 until setScreenSize runs, so anything that reads them earlier gets 0.
	 */
	public static int screenWidth;
	public static int screenHeight;
	public static int halfWidth;
	public static int halfHeight;

	/** Screen class: 4-7 and 9 are the 176-wide layouts. */
	public static int resolutionIndex = 4;
	/** Phone model: 6, 9, 23 and 31 have their own quirks; 0 is none of them. */
	public static int phoneModel;
	/** The soft keys are swapped (right soft key confirms). */
	public static boolean swapSoftKeys;
	/** The screen takes touch: on-screen buttons are shown and tapped. */
	public static boolean touchScreen;
	/**
	 * debugMode and cheats start off, and resetState turns them off again.
	 */
	public static boolean debugMode;
	public static boolean cheats;
	public static boolean musicEnabled = true;
	/** The phone pauses the game on hideNotify (else on pauseApp: MicroEmulator minimised). */
	public static boolean useNotify = false;
	/** The phone can vibrate: the options offer vibration. */
	public static boolean canVibrate = true;
	/** The phone plays sound: the sound question, the volume row and the music. */
	public static boolean soundEnabled = true;
	/** Paint each frame into an image first (forced on model 31). */
	public static boolean useOffscreen;

	/** Help: per page its lines. */
	public static String[][] helpPages = {
			{ "【操作】", "方向键或2、4、6、8键：移动", "5键或中间键：出招", "连续按键可打出连击" },
			{ "【菜单】", "左软键：确定", "右软键：返回或打开菜单" },
			{ "【游戏】", "打倒街头的对手，完成任务，", "在商店买药品和秘籍。" },
			{ "【行动】", "上键或2键：和人说话、拉动拉杆", "0键：打开背包", "背包里的地图：查看地图" } };
	/** About: the lines of the credits. */
	public static String[] aboutText = { "校园格斗", "版本 1.0", "", "感谢您的支持！" };
	/** Story lines; the last one is the epilogue shown at the end of the game. */
	public static String[] storyLines = { "他从西雅图大街一路打到了奥克兰。",
			"校园里再也没有人敢欺负同学。功夫的道理，是用来保护别人的。" };
	/** Level select (debug): {zone, stage} pairs. */
	public static byte[][] levelList = { { 8, 1 }, { 1, 1 }, { 2, 1 }, { 3, 1 }, { 4, 1 }, { 5, 1 },
			{ 1, 2 }, { 3, 2 }, { 9, 1 }, { 10, 1 }, { 10, 6 }, { 12, 1 } };
	/** Names shown over enemies, by kind. */
	public static String[] enemyNames = { "流氓", "武师", "打手", "高手", "黄皮" };

	/**
	 * Holds only static fields and is never instantiated.
	 */
	private GameConfig() {
	}

	public static void setScreenSize(int width, int height) {
		screenWidth = width;
		screenHeight = height;
		// The shifts halve and round down: 176 gives 88, 208 gives 104.
		halfWidth = width >> 1;
		halfHeight = height >> 1;
	}

	/**
	 * Clears only the key swap and the debug switches; the screen size and device flags stay.
	 */
	public static void resetState() {
		swapSoftKeys = false;
		debugMode = false;
		cheats = false;
	}
}
