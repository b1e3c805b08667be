/*
 * Runs the game's top-level screens as a state machine keyed by a byte code: render first calls
 * update, which dispatches on the code to that screen's input or animation step, then draws the
 * same code either straight to the screen or through an off-screen image. setState stores the code
 * and also runs the entry work for that state, so screen changes go through it rather than writing
 * the field. The constructor loads the soft-key graphics and saved options and opens state 32;
 * when that screen finishes, loading state 4 advances in steps of 5 from 0 to 100, reading data
 * files, images and menus, and ends in the state 23 slide-in, which leads to the main list in
 * state 5. Key and touch input is turned into numeric command codes handed to the four soft-key
 * elements, and the paused flag overrides every state for both update and drawing. Fonts, arrows,
 * icons and the title image sit in statics that are loaded once and reused on later passes.
 */
package game;

import app.ui.GameCanvas;
import app.ui.GameConfig;
import app.ui.GraphicsUtils;
import app.ui.ColorStrip;
import app.ui.MediaResource;
import app.ui.ResourceLoader;
import app.ui.ColorChannels;
import app.ui.Rect;
import app.ui.TilePiece;
import app.ui.AnimationFrame;
import app.ui.TileSheet;
import app.ui.Utils;
import layout.Position;
import app.input.KeyMap;
import app.text.TextLayout;

import game.shop.BattleShop;
import game.task.TaskManager;
import game.carousel.IntroScene;
import game.carousel.CircularWindow;
import game.carousel.PageLayout;
import game.carousel.MainScreen;
import game.carousel.SpriteMover;
import game.carousel.AnimatedElement;
import game.carousel.LogoSlideshow;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * 主画布：以状态机驱动开场、加载、主菜单、选项/帮助页面与游戏画面。
 */
public final class MainGameCanvas extends GameCanvas {
	// 单例
	private static MainGameCanvas instance;

	/**
	 * Returns the canvas most recently built by the constructor, or null if none has been built
	 * yet.
	 */
	public static MainGameCanvas getInstance() {
		return instance;
	}

	/**
	 * Current screen code; update and drawState both switch on it, and codes with no case there do
	 * nothing and draw nothing.
	 */
	private byte state;
	/**
	 * When true the title image and its glow are skipped, getTopOffset returns a fixed 100 and the
	 * side panel is drawn at half height; the constructor resets it to false.
	 */
	public static boolean compactMode;
	/**
	 * Shared MenuUi instance that holds the confirm titles, the wrapped help, about and story text
	 * and the text colours.
	 */
	MenuUi dialog = MenuUi.getInstance();
	/**
	 * Set while pausing if the current music qualifies for resuming; resumeGame reads it and
	 * clears it only when sound has been turned off.
	 */
	private boolean wasMusicPlaying;
	private boolean paused;
	/**
	 * Chosen by openConfirm(byte) before state 31 is entered: 0 exit question, 1 new game over an
	 * existing save, 2 continue with no save.
	 */
	private byte confirmType;
	/**
	 * Command codes the confirm screen passes to the left and right soft keys; both are reset to 0
	 * on each confirm entry.
	 */
	private byte confirmLeftCommand;
	private byte confirmRightCommand;
	/**
	 * Whether each soft key is drawn and accepts input on the confirm screen; type 2 hides the
	 * right key.
	 */
	private boolean confirmLeftShown;
	private boolean confirmRightShown;
	private boolean dataLoaded;
	/**
	 * 24-entry colour strip built by createBarGradient.
	 */
	private ColorStrip barGradient;
	private LogoSlideshow slideshow;
	/**
	 * Half the screen height, set in setupDisplay; used as the vertical position of the intro
	 * scene and as the stopping point of the ending logo scroll.
	 */
	private static short minLogoY;
	private IntroScene transitionScreen;
	private boolean vibrateOn;
	/**
	 * Volume level 0–5 shown on the options page; changeVolume keeps it in that range and
	 * volumeToPercent converts it for the player.
	 */
	private byte volume;
	private CircularWindow optionCursor;
	private PageLayout optionList;
	/**
	 * Item ids of the options rows: 0 and 2 are drawn as icon tiles, 1 is the volume row and 3 the
	 * vibration row.
	 */
	private static byte[] optionIds;
	/**
	 * Index into GameConfig.helpPages of the page now shown.
	 */
	private byte helpPage;
	/**
	 * Full-screen rectangle passed to GameView for page layout and positioning.
	 */
	public Position screenArea = new Position(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
	/**
	 * Set when the in-game menu or an in-game page is open; pauseGame does not reopen the menu
	 * while it is set, and menu items 1 and 7 clear it.
	 */
	public boolean inputBlocked = false;

	/**
	 * True while the in-game menu shows the return-to-main-menu question, which changes the
	 * commands sent by fire and back and freezes up/down.
	 */
	public boolean confirmingExit = false;
	/**
	 * Row gap of the in-game menu list, reduced to 13 on screens 208 pixels high or less.
	 */
	private static byte listGap = 20;
	private static byte[] menuIds;

	private CircularWindow menuCursor;

	private PageLayout menuList;

	public AnimatedElement leftKey;

	public AnimatedElement rightKey;

	public AnimatedElement upKey;

	public AnimatedElement backKey;

	public static TilePiece rightArrow;

	public static TilePiece leftArrow;
	/**
	 * Loading progress from 0 to 100 in steps of 5; advanceLoading treats it as a script position
	 * and drawProgress as a percentage.
	 */
	private byte loadStep;

	/**
	 * Guards loadResources so a later pass through the loading state skips it.
	 */
	private boolean resourcesLoaded = false;
	private boolean menusInitialized = false;
	/**
	 * Logo image whose alpha rises in state 24.
	 */
	private AlphaImage fadeImage;
	private GlowEffect titleGlow;
	/**
	 * Row gap of the main menu list, raised to 20 at resolution index 11 by initMenus.
	 */
	private static byte mainListGap = 10;
	/**
	 * Item ids of the main menu rows, chosen by initMenus from the device's vibration and sound
	 * support.
	 */
	private static byte[] mainMenuIds;
	private CircularWindow mainCursor;
	private PageLayout mainList;
	/**
	 * Title image shown under the menus; loaded only when compactMode is off, and getTopOffset
	 * reads its height in that mode.
	 */
	public static Image titleImage;
	public static TilePiece menuFont;
	public static TilePiece iconFont;
	public TileSheet digitSheet;
	/**
	 * Two-tile icon sheet used for header rows 0 and 2 on the options page.
	 */
	private static TileSheet iconSet;
	/**
	 * Cleared by enterMenu; it is not read anywhere in this class.
	 */
	public boolean showHint;
	/**
	 * True when options or help were opened from the in-game menu: the game is then painted behind
	 * the page and closing it returns to state 8 instead of the main menu.
	 */
	public boolean openedInGame;
	/**
	 * Top edge of the main list area and of the fading logo.
	 */
	private static short topMargin = 10;
	/**
	 * Indent animation counter for the main list; resetItemScroll sets it to 0 and each drawn
	 * frame adds 4 until it reaches 10.
	 */
	public static int scrollOffset = 10;
	private static Image cachedImage;
	/**
	 * Phase of the ending: 1 scrolls the story text, 2 scrolls the end logo.
	 */
	private byte endingStep;
	private short panelX = 60;
	/**
	 * Vertical centre of the end logo; it starts at the screen height and moves up to minLogoY.
	 */
	private short logoY;
	private Image logoImage;
	private CircularWindow levelCursor;
	private TilePiece cursorSprite;
	private TilePiece panelSprite;
	/**
	 * Screen-sized buffer used when GameConfig.useOffscreen is set; drawState paints into it
	 * through offscreenGraphics.
	 */
	private Image offscreen;
	private Graphics offscreenGraphics;
	/**
	 * Slide-in movers, one per visible main menu row, read for row x positions in state 23.
	 */
	public SpriteMover[] slotSprites;
	/**
	 * Slide-out movers, one per visible main menu row, read for row x positions in state 25.
	 */
	public SpriteMover[] itemSprites;
	private MainScreen settingsScreen;
	public MainScreen helpScreen;

	/**
	 * Order matters here: the instance is published first, setupDisplay creates the off-screen
	 * buffer before any drawing, loadAssets builds the soft keys that later states press, and the
	 * saved options are read before state 32 opens the sound screen.
	 */
	public MainGameCanvas() {
		instance = this;
		compactMode = false;
		ResourceLoader.setCaching(true);
		GraphicsUtils.setFont(GraphicsUtils.mediumFont);
		setupDisplay();
		loadAssets();
		SaveManager.loadOptions();
		SaveManager.getInstance().loadRecord("hasRecord", (byte) 9);
		setState((byte) 32);
	}

	private void setupDisplay() {
		// Device model 31 forces off-screen drawing regardless of the configured value.
		if (GameConfig.phoneModel == 31) {
			GameConfig.useOffscreen = true;
		}
		if (GameConfig.useOffscreen) {
			createOffscreen();
		}
		// touchScreen decides whether isKeyPressed checks touch regions at all.
		GameConfig.touchScreen = hasPointerEvents();
		minLogoY = (short) GameConfig.halfHeight;
	}

	/**
	 * Pauses on the system hide event only when useNotify is set; otherwise hidePaused does the
	 * same work when called.
	 */
	protected void hideNotify() {
		if (GameConfig.useNotify) {
			pauseGame();
		}
	}

	/**
	 * Clears key state so a key held while hidden is not read after return, then pauses music and
	 * remembers whether it should come back; in gameplay state 8, if input is not already blocked
	 * and the controller allows it, the in-game menu is opened as well.
	 */
	private void pauseGame() {
		GameCanvas.keyState.reset();
		if (GameConfig.soundEnabled) {
			GameplayController.pauseMusic();
			if (shouldResumeMusic()) {
				wasMusicPlaying = true;
			}
		}
		setPaused();
		if (!inputBlocked && getState() == 8) {
			if (GameplayController.getInstance().canPause()) {
				enterMenu();
			}
		}
	}

	private void setPaused() {
		paused = true;
	}

	/**
	 * While paused only the right soft key, by key or by its touch region, is handled; it passes
	 * command 32 to the back key.
	 */
	private void handlePauseInput() {
		if (GameCanvas.keyState.wasPressed(KeyMap.codeCombo)
				|| isKeyPressed(KeyMap.codeCombo)) {
			backKey.press(32);
		}
	}

	/**
	 * Dims the whole screen, writes the pause text in the centre and draws the back key image in
	 * the right soft-key position.
	 */
	private void drawPauseScreen(Graphics graphics) {
		MenuUi.fillRect(graphics, 0, 0, GameConfig.screenWidth, GameConfig.screenHeight,
				0, 60, true);
		GraphicsUtils.drawOutlineString(graphics, "暂停", GameConfig.halfWidth,
				GameConfig.halfHeight, 15790136, 8402984, Graphics.BASELINE | Graphics.HCENTER);
		drawSoftKey(graphics, (byte) 2, (byte) 4);
	}

	/**
	 * Clears the pause flag and, when sound is enabled, tries to restart music through resumeGame.
	 */
	public void resumeFromPause() {
		paused = false;
		if (GameConfig.soundEnabled) {
			resumeGame();
		}
	}

	private void resetKeys() {
		GameCanvas.keyState.reset();
	}

	// === 生命周期 ===
	protected void showNotify() {
		// With useNotify the key state is reset on show; without it resumeCanvas does the reset.
		if (GameConfig.useNotify) {
			resetKeys();
		}
	}

	/**
	 * Restarts the base canvas and, when system notify events are not used, clears stale key state
	 * here instead of in showNotify.
	 */
	public void resumeCanvas() {
		super.start();
		if (!GameConfig.useNotify) {
			resetKeys();
		}
	}

	/**
	 * Runs the pause logic here only when hideNotify does not, then clears the inherited thread
	 * field.
	 */
	public void hidePaused() {
		if (!GameConfig.useNotify) {
			pauseGame();
		}
		thread = null;
	}

	public void shutdown() {
		thread = null;
	}

	/**
	 * Called from update every frame while sound is enabled; music resumes only if it was playing
	 * at pause time, sound is still on and shouldResumeMusic agrees.
	 */
	public void resumeGame() {
		if (wasMusicPlaying) {
			if (GameplayController.isSoundOn()) {
				if (shouldResumeMusic()) {
					GameplayController.resumeMusic(-1);
				}
			} else {
				wasMusicPlaying = false;
			}
		}
	}

	/**
	 * True only when a track is current, it is not die.mid, the screen is not one of
	 * isSpecialScreen's states and the game is not over.
	 */
	private boolean shouldResumeMusic() {
		String music = GameplayController.currentMusic();
		if (music != null && !music.equals("die.mid")) {
			if (!isSpecialScreen()) {
				if (!GameplayController.getInstance().isOver()) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * States 1, 2, 4 and 16 are the slideshow, the sound question, loading and the intro scene,
	 * none of which resume music.
	 */
	private boolean isSpecialScreen() {
		boolean result = false;
		switch (getState()) {
		case 1:
		case 2:
		case 4:
		case 16:
			result = true;
			break;
		}
		return result;
	}

	/**
	 * Entry actions for each state; codes without a case, such as 2, 8 and 31's caller-set type,
	 * just store the value, so any setup for them has to be done by the caller beforehand.
	 */
	public void setState(byte newState) {
		state = newState;
		switch (state) {
		case 1:
			startSlideshow();
			break;
		case 4:
			resetLoadStep();
			break;
		case 5:
			playMenuMusic();
			break;
		case 7:
			StoryScreen.getInstance().open(1, true);
			break;
		case 9:
		case 10:
		case 11:
			initPage();
			break;
		case 16:
			startTransition();
			break;
		case 20:
			startEnding();
			break;
		case 22:
			initLevelCursor();
			break;
		case 23:
			resetSlotSprites();
			break;
		case 24:
			resetFade();
			break;
		case 25:
			refreshLayout();
			break;
		case 31:
			openConfirm();
			break;
		case 32:
			openSettingsScreen();
			break;
		case 33:
			idleStep();
			break;
		}
	}

	private void refreshLayout() {
		layoutSprites();
	}

	private void resetSlotSprites() {
		resetSlots();
	}

	public byte getState() {
		return state;
	}

	/**
	 * Paused short-circuits everything except the pause key; otherwise music resume is retried
	 * before the state's own update.
	 */
	protected void update() {
		if (paused) {
			handlePauseInput();
			return;
		}

		if (GameConfig.soundEnabled) {
			resumeGame();
		}

		switch (state) {
		case 1:
			updateSlideshow();
			break;
		case 2:
			handleSoundInput();
			break;
		case 4:
			advanceLoading();
			break;
		case 5:
			handleMainListInput();
			break;
		case 7:
			StoryScreen.getInstance().update();
			break;
		case 8:
			GameplayController.getInstance().update();
			break;
		case 9:
		case 10:
		case 11:
			handleNavigation();
			break;
		case 16:
			updateTransition();
			break;
		case 20:
			updateEnding();
			break;
		case 22:
			handleLevelInput();
			break;
		case 23:
			updateSlotsState();
			break;
		case 24:
			updateFade();
			break;
		case 25:
			updateItems();
			break;
		case 31:
			handleConfirmInput();
			break;
		case 32:
			updateSettingsScreen();
			break;
		case 33:
			updateHelpScreen();
			break;
		}
	}

	/**
	 * Only device model 9 checks orientation; when its canvas is wider than tall the state is
	 * neither updated nor drawn and the rotate message is shown instead. A busy command handler
	 * skips the update but the state is still drawn.
	 */
	protected void render(Graphics graphics) {
		Font font = GraphicsUtils.getFont();
		if (font != null) {
			graphics.setFont(font);
		}
		boolean isLandscape = false;
		if (GameConfig.phoneModel == 9
				&& this.getWidth() > this
						.getHeight()) {
			isLandscape = true;
		}
		if (!isLandscape) {
			if (!CommandHandler.getInstance().busy) {
				update();
			}
		}
		// 横屏时只画提示，不推进状态
		if (isLandscape) {
			drawRotateWarning(graphics);
		} else {
			if (GameConfig.useOffscreen) {
				drawOffscreen(graphics);
			} else {
				drawState(graphics);
			}
		}
	}

	/**
	 * 设备横屏提示：黑底+居中文字
	 */
	private void drawRotateWarning(Graphics graphics) {
		// Pushes the clip and sets it to the whole canvas so the black fill covers everything,
		// then restores the clip at the end.
		int screenWidth = this.getWidth();
		int screenHeight = this
				.getHeight();
		GraphicsUtils.pushClip(graphics);
		GraphicsUtils.setClip(graphics, 0, 0,
				screenWidth, screenHeight);
		graphics.setColor(0);
		graphics.fillRect(0, 0, screenWidth,
				screenHeight);
		String text1 = "游戏不支持横屏";
		String text2 = "请关闭键盘竖屏游戏";
		int centerX = (screenWidth >> 1);
		int centerY = (screenHeight >> 1);
		int highlightColor = 15790136;
		int shadowColor = 8402984;
		// The two lines sit 2 pixels above and below the centre, the first anchored by its bottom
		// and the second by its top.
		GraphicsUtils.drawOutlineString(graphics, text1, centerX,
				centerY - 2, highlightColor, shadowColor, Graphics.BOTTOM | Graphics.HCENTER);
		GraphicsUtils.drawOutlineString(graphics, text2, centerX,
				centerY + 2, highlightColor, shadowColor, Graphics.TOP | Graphics.HCENTER);
		GraphicsUtils.popClip(graphics);
	}

	private void drawState(Graphics graphics) {
		// The pause screen replaces whatever the current state would draw.
		if (paused) {
			drawPauseScreen(graphics);
			return;
		}
		switch (state) {
		case 1:
			drawSlideshow(graphics);
			break;
		case 2:
			drawSoundOptions(graphics);
			break;
		case 4:
			drawLoadingBar(graphics);
			break;
		// States 5, 23 and 25 share one drawing routine; only the row x positions taken from the
		// slot or item movers differ.
		case 5:
		case 23:
		case 25:
			drawMainScreen(graphics);
			break;
		case 7:
			StoryScreen.getInstance().paint(graphics);
			break;
		case 8:
			GameplayController.getInstance().paint(graphics);
			break;
		case 9:
		case 10:
		case 11:
			drawMainPanel(graphics, openedInGame);
			break;
		case 16:
			drawTransition(graphics);
			break;
		case 20:
			drawEnding(graphics);
			break;
		case 22:
			drawLevelList(graphics);
			break;
		case 24:
			drawLogo(graphics);
			break;
		case 31:
			drawConfirm(graphics);
			break;
		case 32:
			drawSettingsScreen(graphics);
			break;
		case 33:
			drawHelpScreen(graphics);
			break;
		}
	}

	/**
	 * Stores the confirm type first, because entering state 31 runs openConfirm() which reads it.
	 */
	private void openConfirm(byte type) {
		confirmType = type;
		setState((byte) 31);
	}

	/**
	 * Resets both keys to shown and both commands to 0, then fills them per type; an unknown type
	 * leaves both keys shown with command 0 and no title change.
	 */
	private void openConfirm() {
		confirmLeftShown = true;
		confirmRightShown = true;
		confirmLeftCommand = 0;
		confirmRightCommand = 0;
		switch (confirmType) {
		case 0:
			confirmLeftCommand = 8;
			confirmRightCommand = 9;
			dialog.setTitle("确定退出游戏吗？");
			break;
		case 1:
			confirmLeftCommand = 31;
			confirmRightCommand = 9;
			dialog.setTitle("开始游戏会清空所有记录，是否继续？");
			break;
		// Type 2 only offers the left key, with command 9, and hides the right one.
		case 2:
			confirmLeftCommand = 9;
			dialog.setTitle("开始游戏后才能继续游戏。");
			confirmRightShown = false;
			break;
		}
	}

	/**
	 * Fire or the left touch region presses the left key, otherwise the back key or right region
	 * presses the right key; a hidden key ignores its press.
	 */
	private void handleConfirmInput() {
		if (GameCanvas.keyState.wasPressed(KeyMap.fireCombo)
				|| isKeyPressed(KeyMap.fireCombo)) {
			if (confirmLeftShown) {
				leftKey.press(confirmLeftCommand);
			}
		} else if (GameCanvas.keyState.wasPressed(KeyMap.codeCombo)
				|| isKeyPressed(KeyMap.codeCombo)) {
			if (confirmRightShown) {
				rightKey.press(confirmRightCommand);
			}
		}
	}

	/**
	 * Draws the main background with its list, then the dialog frame and only the visible soft
	 * keys.
	 */
	private void drawConfirm(Graphics graphics) {
		drawBackground(graphics, false);
		dialog.paintFrame(graphics);
		if (confirmLeftShown) {
			drawSoftKey(graphics, (byte) 1, (byte) 1);
		}
		if (confirmRightShown) {
			drawSoftKey(graphics, (byte) 2, (byte) 2);
		}
	}

	/**
	 * Wipes all records, stores the cleared record flag, then starts zone 8 stage 1, the same
	 * level startFromBeginning uses.
	 */
	public void startNewGame() {
		SaveManager.deleteAllRecords();
		SaveManager.getInstance().setHasRecord(false);
		SaveManager.getInstance().saveRecord("hasRecord", (byte) 9);
		GameplayController.getInstance().startLevel(8, 1);
	}

	/**
	 * 数据文件加载
	 * @param packName 资源包路径（如 "/r15"）
	 * @param entryName 包内文件名
	 * @param loadType 数据类型
	 */
	public static void loadDataFile(String packName, String entryName,
			byte loadType) {
		// Reads one entry of a resource pack into memory and hands a data stream over it to
		// readDataBlock; an IOException is logged and not rethrown, so loading goes on with the
		// next file.
		try {
			ResourceLoader packReader = new ResourceLoader(packName, false);
			MediaResource entry = packReader.load(entryName);
			ByteArrayInputStream bais = new ByteArrayInputStream(
					entry.getData());
			DataInputStream dis = new DataInputStream(bais);
			readDataBlock(loadType, dis);
			dis.close();
			dis = null;
		} catch (IOException e) {
			Utils.logError(e);
		}
	}

	/**
	 * 按类型把数据块分发到对应的数据模块
	 * @param loadType 加载类型
	 * @param dis 数据流
	 */
	private static void readDataBlock(byte loadType, DataInputStream dis)
			throws IOException {
		// Routes the stream to the reader for the given type; codes 11, 12, 20, 22 and other
		// unknown values read nothing. advanceLoading uses types 1 to 10 and 13 to 19.
		switch (loadType) {
		case 1:
			GameData.getInstance().readSystem(dis);
			break;
		case 2:
			GameData.getInstance().readPlayerTypes(dis);
			break;
		case 3:
			GameData.getInstance().readBossTypes(dis);
			break;
		case 4:
			GameData.getInstance().readEnemyTypes(dis);
			break;
		case 5:
			GameData.getInstance().readEnemyData(dis);
			break;
		case 6:
			GameData.getInstance().readEnemyGroups(dis);
			break;
		case 7:
			GameData.getInstance().readEnemyFactories(dis);
			break;
		case 8:
			ItemData.getInstance().readPropTypes(dis);
			break;
		case 9:
			ItemData.getInstance().readPackages(dis);
			break;
		case 10:
			ItemData.getInstance().readPackageGroups(dis);
			break;
		case 13:
			GameData.getInstance().readDeployData(dis);
			break;
		case 14:
			GameData.getInstance().readBuffs(dis);
			break;
		case 15:
			GameData.getInstance().readHurts(dis);
			break;
		case 16:
			GameData.getInstance().readConditions(dis);
			break;
		case 17:
			GameData.getInstance().readConditionLists(dis);
			break;
		case 18:
			GameData.getInstance().readActions(dis);
			break;
		case 19:
			GameData.getInstance().readCombos(dis);
			break;
		case 21:
			TaskManager.getInstance().loadTasks(dis);
			break;
		case 23:
			GameplayController.getInstance().readData(dis);
			break;
		default:
			break;
		}
	}

	/**
	 * Builds the bar gradient, then initialises the gameplay controller; reached once through
	 * initMenusOnce.
	 */
	private void initHud() {
		createBarGradient();
		GameplayController.getInstance().init();
	}

	/**
	 * Builds 24 entries: indices 0–15 run from the level-100 colour to the level-60 colour and
	 * 16–23 from the level-60 colour to the level-0 colour.
	 */
	private void createBarGradient() {
		int barHeight = 24;
		int topColor = ColorChannels.fromLevel(100);
		int midColor = ColorChannels.fromLevel(60);
		int bottomColor = ColorChannels.fromLevel(0);
		barGradient = new ColorStrip(barHeight, false);
		barGradient.setOffset(0, 0);
		barGradient.fillRange(0, 15, topColor, midColor);
		barGradient.fillRange(16, barHeight - 1, midColor, bottomColor);
	}

	/** 按设备能力决定主菜单与游戏内菜单的条目。 */
	private void initMenus() {
		// Main menu item 2 and in-game item 2 appear only when vibration or sound is available and
		// the device is not model 6; every other case uses the shorter lists.
		if (GameConfig.canVibrate || GameConfig.soundEnabled) {
			if (GameConfig.phoneModel == 6) {
				mainMenuIds = new byte[]{0, 1, 9, 3, 4, 5};
				menuIds = new byte[]{1, 7, 6, 8};
			} else {
				mainMenuIds = new byte[]{0, 1, 9, 2, 3, 4, 5};
				menuIds = new byte[]{1, 7, 2, 6, 8};
			}
		} else {
			mainMenuIds = new byte[]{0, 1, 9, 3, 4, 5};
			menuIds = new byte[]{1, 7, 6, 8};
		}
		// Main list area is the screen below topMargin minus the title height and the menu bar;
		// for example a 320-high screen with an 80-high title gives 320 − 10 − 80 − bar height.
		Rect viewRect = new Rect(0, topMargin, GameConfig.screenWidth,
				GameConfig.screenHeight - topMargin - getTopOffset() - MenuUi.getBarHeight());
		if (GameConfig.resolutionIndex == 11) {
			mainListGap = 20;
		}
		// Row height comes from menuFont frame 0, so loadMenuImages must have run first;
		// advanceLoading does that at step 70 before this runs at step 80.
		mainList = new PageLayout(viewRect, mainMenuIds.length, menuFont.getRect(0).height, mainListGap);
		mainCursor = mainList.getCursor();
		if (GameConfig.screenHeight <= 208) {
			listGap = 13;
		}
		// The in-game list uses a rectangle from MenuUi rather than the main list area.
		Rect optionRect = MenuUi.createRect(0, 5);
		menuList = new PageLayout(optionRect, menuIds.length, menuFont.getRect(0).height, listGap);
		menuCursor = menuList.getCursor();
	}

	/**
	 * Uses the title image height when it is shown; in compact mode the image is never loaded, so
	 * the fixed 100 is used instead.
	 */
	private int getTopOffset() {
		int offset = 100;
		if (!compactMode) {
			return titleImage.getHeight();
		}
		return offset;
	}

	/**
	 * State 1 entry: builds and starts a new slideshow.
	 */
	private void startSlideshow() {
		slideshow = new LogoSlideshow(2);
		slideshow.start();
	}

	/**
	 * When the slideshow reports finished it is released and the intro scene in state 16 follows.
	 */
	private void updateSlideshow() {
		slideshow.update();
		if (slideshow.isFinished()) {
			slideshow = null;
			setState((byte) 16);
		}
	}

	private void drawSlideshow(Graphics graphics) {
		slideshow.paint(graphics);
	}

	private void startTransition() {
		transitionScreen = new IntroScene();
	}

	/**
	 * Advances the intro scene one phase per update; afterwards the sound question (state 2) is
	 * shown only when sound is enabled, otherwise loading starts at once.
	 */
	private void updateTransition() {
		transitionScreen.advancePhase();
		if (transitionScreen.isDone()) {
			transitionScreen = null;
			if (GameConfig.soundEnabled) {
				setState((byte) 2);
			} else {
				enterLoading();
			}
		}
	}

	private void drawTransition(Graphics graphics) {
		// The intro scene is painted at half screen width and at minLogoY.
		transitionScreen.paint(graphics, GameConfig.halfWidth, minLogoY);
	}

	/**
	 * Fire passes command 1 to the left key and the right soft key passes command 2 to the right
	 * key.
	 */
	private void handleSoundInput() {
		if (GameCanvas.keyState.wasPressed(KeyMap.fireCombo)
				|| isKeyPressed(KeyMap.fireCombo)) {
			leftKey.press(1);
		} else if (GameCanvas.keyState.wasPressed(KeyMap.codeCombo)
				|| isKeyPressed(KeyMap.codeCombo)) {
			rightKey.press(2);
		}
	}

	/**
	 * Restores a default of 60 only when the saved level is 0, so an earlier non-zero level is
	 * kept.
	 */
	public void enableSound() {
		if (SaveManager.soundLevel == 0) {
			SaveManager.soundLevel = 60;
		}
		GameplayController.setVolume(SaveManager.soundLevel);
	}

	public void disableSound() {
		SaveManager.soundLevel = 0;
		GameplayController.setVolume(SaveManager.soundLevel);
	}

	public void enterLoading() {
		setState((byte) 4);
	}

	// === 选项数据 ===
	private void drawSoundOptions(Graphics graphics) {
		// 绘制背景
		GraphicsUtils.clearScreen(graphics);
		// Both texts are centred, one ending 4 pixels above the middle and the other starting 4
		// pixels below, with the two soft keys drawn on top.
		graphics.setColor(5435109);
		graphics.drawString("是否开启声音？",
				GameConfig.halfWidth,
				GameConfig.halfHeight - 4,
				Graphics.BOTTOM | Graphics.HCENTER);
		graphics.drawString("开启声音，增强游戏体验",
				GameConfig.halfWidth,
				GameConfig.halfHeight + 4,
				Graphics.TOP | Graphics.HCENTER);
		drawSoftKey(graphics, (byte) 1, (byte) 1);
		drawSoftKey(graphics, (byte) 2, (byte) 2);
	}

	/**
	 * Converts the stored percentage to the 0–5 scale, e.g. 60 gives 5 × 60 / 100 = 3; if
	 * vibration was saved on, setVibrateOn makes the phone vibrate as the page opens.
	 */
	private void applyVolumeSettings() {
		setVibrateOn(SaveManager.vibrateOn);
		setVolume(percentToVolume(SaveManager.soundLevel));
	}

	/**
	 * Converts the 0–5 level back to a percentage, e.g. 3 gives 60; integer division makes a saved
	 * 50 read as level 2 and save back as 40.
	 */
	private void saveVolume() {
		SaveManager.vibrateOn = vibrateOn;
		SaveManager.soundLevel = (byte) volumeToPercent(volume);
	}

	// === 选项命令处理 ===
	private void initOptionsFromConfig() {
		// Without sound only the header 2 and the vibration row 3 are listed, without vibration
		// only header 0 and volume row 1, otherwise all four.
		if (!GameConfig.soundEnabled) {
			optionIds = new byte[]{2, 3};
		} else {
			if (!GameConfig.canVibrate) {
				optionIds = new byte[]{0, 1};
			} else {
				optionIds = new byte[]{0, 1, 2, 3};
			}
		}
		// The page rectangle comes from GameView for the gameplay view area; each row is an icon
		// tile high plus 10, with a gap of 5.
		Rect rect = GameView.getInstance().getPageData(GameplayController.getInstance().viewArea);
		optionList = new PageLayout(rect, optionIds.length, iconSet.getTileHeight() + 10, 5);

		// The cursor starts on row 1 and the header rows 0 and 2 are disabled so it cannot land on
		// them.
		optionCursor = optionList.getCursor();
		optionCursor.moveTo(1);
		optionCursor.setEnabled(0, false);
		if (optionIds.length > 2) {
			optionCursor.setEnabled(2, false);
		}
	}

	private void handleOptionInput() {
		// Both cursor reads see the same value, since updateFocus only changes the arrow frames.
		int oldCursor = optionCursor.getCursor();
		updateFocus();
		int cursorPos = optionCursor.getCursor();
		// Up and down jump between rows 1 and 3 only when four rows exist; with two rows the
		// cursor stays on row 1.
		if (GameCanvas.keyState.wasPressed(KeyMap.downCombo)
				|| GameCanvas.keyState.wasPressed(KeyMap.upCombo)) {
			if (optionIds.length > 2) {
				if (oldCursor == 1) {
					optionCursor.moveTo(3);
				} else {
					optionCursor.moveTo(1);
				}
			}
		} else if (GameCanvas.keyState.wasPressed(KeyMap.leftCombo)) {
			switch (optionIds[cursorPos]) {
			case 1:
				changeVolume(false);
				break;
			case 3:
				setVibrateOn(false);
				break;
			}
		} else if (GameCanvas.keyState.wasPressed(KeyMap.rightCombo)) {
			switch (optionIds[cursorPos]) {
			case 1:
				changeVolume(true);
				break;
			case 3:
				setVibrateOn(true);
				break;
			}
		} else if (GameCanvas.keyState.wasPressed(KeyMap.codeCombo)
				|| isKeyPressed(KeyMap.codeCombo)) {
			backKey.press(5);
		}
	}

	/**
	 * Keeps the level within 0–5 and applies it at once, so the player hears each change while
	 * still on the page.
	 */
	private void changeVolume(boolean increase) {
		if (increase) {
			if (volume < 5) {
				volume++;
			}
		} else {
			if (volume > 0) {
				volume--;
			}
		}
		setVolume(volume);
	}

	/**
	 * Draws the frame icon above the list and a 180° rotated copy 3 pixels below the frame when
	 * both vibration and sound exist, then each visible row with arrows three CJK character widths
	 * either side of the selected one.
	 */
	private void drawOptions(Graphics graphics) {
		GameView page = GameView.getInstance();
		page.updatePosition(screenArea);
		int centerX = GameView.view.frameRect.getCenterX();
		int yPos = GameView.view.frameRect.y + 5;
		CircularWindow cursor = optionList.getCursor();
		int firstIndex = cursor.getWindowStart();
		int lastIndex = cursor.getWindowEnd();
		int cursorIndex = cursor.getCursor();
		int drawY = optionList.getStartY();
		int anchor = Graphics.TOP | Graphics.HCENTER;
		int ySpace = optionList.rowGap;
		int rowStep = optionList.rowHeight + ySpace;
		int arrowHalf = GraphicsUtils.cjkCharWidth * 3;
		if (GameConfig.canVibrate && GameConfig.soundEnabled) {
			iconFont.draw(graphics, centerX, drawY);
			int index = iconFont.getBoardIndex();
			iconFont.drawCells(graphics, index, Sprite.TRANS_ROT180, centerX, GameView.view.frameRect.y
					+ GameView.view.frameRect.height + 3);
		}
		for (int index = firstIndex; index <= lastIndex; index++) {
			byte optionId = optionIds[index];
			if (index == cursorIndex) {
				drawArrows(graphics, centerX + arrowHalf, centerX - arrowHalf,
						drawY + GraphicsUtils.fontHeight / 2);
			}
			switch (optionId) {
			case 0:
				iconSet.drawTile(graphics, 1, Sprite.TRANS_NONE, centerX, drawY, anchor);
				break;
			// The volume row shows the off text, the level number and the on text; whichever side
			// matches the current state, off at 0 and on above 0, gets the highlight colour.
			case 1:
				if (volume > 0) {
					graphics.setColor(7825255);
				} else {
					graphics.setColor(15928589);
				}
				graphics.drawString("关 -", centerX - GraphicsUtils.cjkCharWidth,
						drawY, Graphics.TOP | Graphics.RIGHT);
				graphics.setColor(15928589);
				graphics.drawString(volume + "", centerX, drawY,
						Graphics.TOP | Graphics.HCENTER);
				if (volume > 0) {
					graphics.setColor(15928589);
				} else {
					graphics.setColor(7825255);
				}
				graphics.drawString("+ 开", centerX + GraphicsUtils.cjkCharWidth,
						drawY, Graphics.TOP | Graphics.LEFT);
				break;
			case 2:
				iconSet.drawTile(graphics, 0, Sprite.TRANS_NONE, centerX, drawY, anchor);
				break;
			// The vibration row highlights whichever of the two labels matches the current
			// setting.
			case 3:
				if (vibrateOn) {
					graphics.setColor(15100779);
					graphics.drawString("开",
							centerX + GraphicsUtils.cjkCharWidth,
							drawY, anchor);
					graphics.setColor(418656);
					graphics.drawString("关",
							centerX - GraphicsUtils.cjkCharWidth,
							drawY, anchor);
				} else {
					graphics.setColor(418656);
					graphics.drawString("开",
							centerX + GraphicsUtils.cjkCharWidth,
							drawY, anchor);
					graphics.setColor(15100779);
					graphics.drawString("关",
							centerX - GraphicsUtils.cjkCharWidth,
							drawY, anchor);
				}
				break;
			default:
				break;
			}
			drawY += rowStep;
		}
	}

	/**
	 * Stores the page's settings, applies the saved percentage to the player, then starts the page
	 * closing through GameView.
	 */
	public void saveAndExitOptions() {
		saveVolume();
		GameplayController.setVolume(SaveManager.soundLevel);
		closePage();
	}

	/**
	 * Enabling vibration triggers a 500 ms vibration as feedback; disabling is silent.
	 */
	private void setVibrateOn(boolean enabled) {
		if (enabled) {
			GameApp.getInstance().vibrate(500);
		}
		this.vibrateOn = enabled;
	}

	/**
	 * Stores the level and sends the matching percentage to the player, e.g. level 4 gives 80.
	 */
	private void setVolume(int level) {
		volume = (byte) level;
		GameplayController.setVolume(volumeToPercent(level));
	}

	/**
	 * Percent to level with integer division: 99 gives 4, 100 gives 5.
	 */
	private int percentToVolume(int percent) {
		return 5 * percent / 100;
	}

	/**
	 * Level to percent in steps of 20.
	 */
	private int volumeToPercent(int volumeLevel) {
		return volumeLevel * 100 / 5;
	}

	// === 帮助页面 ===
	private void selectHelpPage(int page) {
		// Wraps the joined lines of the selected help page to the page width minus 5 pixels and
		// stores the result in the shared dialog.
		int wrapWidth = GameView.getInstance().getPageData(screenArea).width - 5;
		helpPage = (byte) page;
		String text = dialog.joinLines(GameConfig.helpPages[helpPage]);
		dialog.helpLayout = dialog.helpWrapper.wrap(text, wrapWidth);
	}

	private void handleHelpInput() {
		// Help pages scroll with step 0 before the key scroll, while about uses −2.
		dialog.setScrollStep(0);
		dialog.scrollWithKeys();
		updateFocus();
		// Left and right change page only inside 0 to page count − 1, so the first and last pages
		// do not wrap.
		if (GameCanvas.keyState.wasPressed(KeyMap.leftCombo)) {
			if (helpPage > 0) {
				showPreviousHelpPage();
			}
		} else if (GameCanvas.keyState.wasPressed(KeyMap.rightCombo)) {
			int pageCount = getHelpPageCount();
			if (helpPage < pageCount - 1) {
				showNextHelpPage();
			}
		}
		// Checked separately from left and right, so back can fire in the same frame as a page
		// change; it passes command 4.
		if (GameCanvas.keyState.wasPressed(KeyMap.codeCombo)
				|| isKeyPressed(KeyMap.codeCombo)) {
			backKey.press(4);
		}
	}

	/**
	 * Sets the arrow to frame 1; drawArrows puts it back to 0 when its sub-animation ends, so the
	 * arrow flashes briefly.
	 */
	public void updateFocus() {
		// 左右键时让对应箭头闪动
		if (GameCanvas.keyState.wasPressed(KeyMap.leftCombo)) {
			leftArrow.setIndex(1);
		} else if (GameCanvas.keyState.wasPressed(KeyMap.rightCombo)) {
			rightArrow.setIndex(1);
		}
	}

	/**
	 * Rewraps the previous page and aligns the new text to the top of the page area.
	 */
	public void showPreviousHelpPage() {
		GameView page = GameView.getInstance();
		selectHelpPage(helpPage - 1);
		dialog.placeTextAtTop(dialog.helpLayout, page.getPageData(screenArea));
	}

	public void showNextHelpPage() {
		GameView page = GameView.getInstance();
		selectHelpPage(helpPage + 1);
		dialog.placeTextAtTop(dialog.helpLayout, page.getPageData(screenArea));
	}

	/**
	 * Starts the page's closing animation; handleNavigation finishes the return once GameView
	 * reaches state 0.
	 */
	public void closePage() {
		GameView.getInstance().advance();
	}

	public int getHelpPageCount() {
		return GameConfig.helpPages.length;
	}

	/**
	 * Draws "value/total" with digit tiles around centerX: the slash tile in the middle, the value
	 * shifted left by its digit count times the tile width and the total one tile to the right.
	 * For value 3 of total 12 the value starts one tile left of centre.
	 */
	public void drawValueLabel(Graphics graphics,
			int value, int total, int centerX, int y) {
		int[] totalDigits = Utils.digits(total);
		int[] valueDigits = Utils.digits(value);
		int[] slashDigits = new int[1];
		int valueX = centerX - valueDigits.length * digitSheet.getTileWidth();
		int totalX = centerX + digitSheet.getTileWidth();
		// 10 为斜杠所在的图块
		slashDigits[0] = 10;
		digitSheet.drawTileRow(graphics, valueDigits, valueX,
				y, 0, Graphics.TOP | Graphics.HCENTER);
		digitSheet.drawTileRow(graphics, slashDigits, centerX,
				y, 0, Graphics.TOP | Graphics.HCENTER);
		digitSheet.drawTileRow(graphics, totalDigits, totalX,
				y, 0, Graphics.TOP | Graphics.HCENTER);
	}

	/**
	 * The about page scrolls with step −2 and its back key passes command 3.
	 */
	private void handleAboutInput() {
		dialog.setScrollStep(-2);
		dialog.scrollWithKeys();
		if (GameCanvas.keyState.wasPressed(KeyMap.codeCombo)
				|| isKeyPressed(KeyMap.codeCombo)) {
			backKey.press(3);
		}
	}

	/**
	 * Help opens on page 0 aligned to the top; the about text is wrapped here and centred in the
	 * page area.
	 */
	private void showPage(GameView page) {
		TextLayout layout = null;
		int wrapWidth = page.getPageData(screenArea).width - 5;
		switch (state) {
		case 10:
			selectHelpPage(0);
			layout = dialog.helpLayout;
			dialog.setTextColors(12895428, 3750201, (byte) 0);
			dialog.placeTextAtTop(layout, page.getPageData(screenArea));
			break;
		case 11:
			String msg = dialog.joinLines(GameConfig.aboutText);
			dialog.aboutLayout = dialog.aboutWrapper.wrap(msg, wrapWidth);
			layout = dialog.aboutLayout;
			dialog.setTextColors(12895428, 3750201, (byte) 0);
			dialog.placeTextCentered(layout, page.getPageData(screenArea));
			break;
		}
	}

	/**
	 * Resets the GameView page, then prepares the options rows and volume values for state 9 or
	 * the text for states 10 and 11.
	 */
	private void initPage() {
		GameView page = GameView.getInstance();
		page.reset();
		switch (state) {
		case 9:
			initOptionsFromConfig();
			applyVolumeSettings();
			break;
		case 10:
		case 11:
			showPage(page);
			break;
		}
	}

	/**
	 * Drives the page by GameView's own state: 1 handles input for the open page, 4 grows it and
	 * re-places the text each frame, and 5 shrinks it, keeping the text offset, until it reaches
	 * 0.
	 */
	private void handleNavigation() {
		GameView page = GameView.getInstance();
		switch (page.getState()) {
		case 1:
			switch (state) {
			case 9:
				handleOptionInput();
				break;
			case 10:
				handleHelpInput();
				break;
			case 11:
				handleAboutInput();
				break;
			}
			break;
		case 4:
			page.stepOpening(true);
			switch (state) {
			case 10:
				dialog.placeTextAtTop(dialog.helpLayout, page.getPageData(screenArea));
				break;
			case 11:
				dialog.placeTextCentered(dialog.aboutLayout, page.getPageData(screenArea));
				break;
			}
			page.getState();
			break;
		case 5:
			page.stepClosing(true);
			switch (state) {
			case 10:
				dialog.placeTextAtSameOffset(dialog.helpLayout, page.getPageData(screenArea));
				break;
			case 11:
				dialog.placeTextAtSameOffset(dialog.aboutLayout, page.getPageData(screenArea));
				break;
			}
			// Once closed, an in-game page returns to gameplay; otherwise returnOrResume picks the
			// menu state.
			if (page.getState() == 0) {
				if (openedInGame) {
					returnToGame();
					break;
				}
				returnOrResume();
			}
			break;
		}
	}

	/**
	 * Decides the background from the openedInGame field: the game view under a dark fill, which
	 * also keeps inputBlocked set, or the menu background with side panel and title.
	 */
	private void drawMainPanel(Graphics graphics, boolean inGame) {
		GameView page = GameView.getInstance();
		// 游戏中打开时以游戏画面为底
		if (openedInGame) {
			GameplayController.getInstance().paintBackground(graphics);
			MenuUi.fillBackground(graphics, 0, 60);
			inputBlocked = true;
		} else {
			GraphicsUtils.clearScreen(graphics, 1509898);
			drawSidePanel(graphics);

			if (!compactMode) {
				drawCenteredImage(graphics, GameConfig.halfWidth, GameConfig.screenHeight - 20);
			}
		}
		page.updatePosition(screenArea);
		page.paint(graphics);
		switch (state) {
		case 9:
			page.paintTitle(graphics, 0);
			drawOptions(graphics);
			break;
		case 10:
			page.paintTitle(graphics, 1);
			dialog.paintText(graphics);
			// The arrows sit 3 pixels outside the page rectangle's left and right edges.
			drawArrows(graphics, GameView.view.pageRect.x
					+ GameView.view.pageRect.width + 3, GameView.view.pageRect.x - 3,
					GameView.view.frameRect.y);
			int pageCount = getHelpPageCount();
			// Page numbers are shown one-based, e.g. index 0 of 4 pages reads 1/4.
			drawValueLabel(graphics, helpPage + 1, pageCount, GameView.view.frameRect.getCenterX(),
					GameView.view.frameRect.y + GameView.view.frameRect.height - 19);
			page.paintItem(graphics, iconFont,
					true);
			break;
		case 11:
			page.paintTitle(graphics, 2);
			dialog.paintText(graphics);
			page.paintItem(graphics, iconFont,
					false);
			break;
		}
		// The back soft key appears only after the page has finished animating.
		if (!page.isRunning()) {
			drawSoftKey(graphics, (byte) 2, (byte) 4);
		}
	}

	/**
	 * Releases menu-only images before gameplay; loadMenuImages recreates the panel sprite on its
	 * next run because it checks for null.
	 */
	public void enterGame() {
		clearPanelSprite();
		clearCachedImage();
		logoImage = null;
		setState((byte) 8);
		helpScreen.releaseLastImage();
	}

	// 按精灵状态推进动画
	public void updateSprite(SpriteMover sprite) {
		// States 2 and 4 advance with true and 6 and 8 with false, both passing 1, and when the
		// mover reaches state 1 its position is set from its current x and draw y; 3, 5, 7 and 9
		// advance passing 0.
		switch (sprite.getState()) {
		case 2:
		case 4:
			sprite.advance(true, (byte) 1);
			if (sprite.getState() == 1) {
				sprite.setPosition(
						sprite.getX(),
						sprite.getDrawY());
			}
			break;
		case 3:
		case 5:
			sprite.advance(true, (byte) 0);
			break;
		case 6:
		case 8:
			sprite.advance(false, (byte) 1);
			if (sprite.getState() == 1) {
				sprite.setPosition(
						sprite.getX(),
						sprite.getDrawY());
			}
			break;
		case 7:
		case 9:
			sprite.advance(false, (byte) 0);
			break;
		}
	}

	/**
	 * Blocks pause-triggered menu reopening, puts the menu cursor back to its start and hides the
	 * hint.
	 */
	public void enterMenu() {
		inputBlocked = true;
		menuCursor.reset();
		showHint = false;
	}

	public void returnToGame() {
		setState((byte) 8);
	}

	/**
	 * Clears the question so up and down move the in-game menu again.
	 */
	public void closeExitConfirm(boolean enabled) {
		confirmingExit = false;
	}

	/**
	 * Up and down are ignored while the exit question is shown; fire and back send different
	 * commands depending on it, 38 or 18 and 34 or 29.
	 */
	public void handleGameMenuInput() {
		if (GameCanvas.keyState.wasPressed(KeyMap.upCombo)) {
			if (!confirmingExit) {
				menuCursor.selectPrevious();
			}
		} else if (GameCanvas.keyState.wasPressed(KeyMap.downCombo)) {
			if (!confirmingExit) {
				menuCursor.selectNext();
			}
		} else if (GameCanvas.keyState.wasPressed(KeyMap.fireCombo)
				|| isKeyPressed(KeyMap.fireCombo)) {
			if (confirmingExit) {
				leftKey.press(38);
			} else {
				leftKey.press(18);
			}
		} else if (GameCanvas.keyState.wasPressed(KeyMap.codeCombo)
				|| isKeyPressed(KeyMap.codeCombo)) {
			if (confirmingExit) {
				backKey.press(34);
			} else {
				backKey.press(29);
			}
		}
	}

	/**
	 * Acts on the id of the selected row: 1 closes the menu, 7 retries, both unblocking input, 2
	 * and 6 open options or help over the game, and 8 raises the return-to-menu question.
	 */
	public void executeMenuItem() {
		int cursorIndex = menuCursor.getCursor();
		switch (menuIds[cursorIndex]) {
		case 1:
			GameplayController.getInstance().closeMenu();
			inputBlocked = false;
			break;
		case 2:
			openOptions(true);
			break;
		case 6:
			openHelp(true);
			break;
		case 7:
			GameplayController.getInstance().retry();
			inputBlocked = false;
			break;
		case 8:
			confirmingExit = true;
			MenuUi.getInstance().setTitle("确定返回主菜单吗？");
			break;
		}
	}

	/**
	 * Draws the dimmed list, then the question frame on top when it is active, then the two soft
	 * keys.
	 */
	public void drawGameMenu(Graphics graphics) {
		drawMenuBackground(graphics);
		if (confirmingExit) {
			MenuUi.getInstance().paintFrame(graphics);
		}
		drawSoftKey(graphics, (byte) 1, (byte) 1);
		drawSoftKey(graphics, (byte) 2, (byte) 4);
	}

	/**
	 * Draws the right arrow as is and the left one mirrored, then steps both sub-animations and
	 * returns each to frame 0 when its last sub-frame is reached.
	 */
	public void drawArrows(Graphics graphics,
			int rightX, int leftX, int y) {
		int firstIndex = rightArrow.getBoardIndex();
		rightArrow.drawCells(graphics, firstIndex, Sprite.TRANS_NONE, rightX, y);
		int secondIndex = leftArrow.getBoardIndex();
		leftArrow.drawCells(graphics, secondIndex, Sprite.TRANS_MIRROR, leftX, y);
		rightArrow.nextSubIndex();
		if (rightArrow.isLastSubIndex()) {
			rightArrow.setIndex(0);
		}
		leftArrow.nextSubIndex();
		if (leftArrow.isLastSubIndex()) {
			leftArrow.setIndex(0);
		}
	}

	// 重置加载进度
	private void resetLoadStep() {
		// State 4 entry: loading always restarts from 0 on entry.
		loadStep = 0;
	}

	// === 加载屏幕 ===
	private void loadResources() {
		// Runs once: later passes through loading, such as after the ending, skip it.
		if (!resourcesLoaded) {
			EffectPool.loadImages();
			dialog.initMenus();
			resourcesLoaded = true;
		}
	}

	/**
	 * Runs once, so the HUD gradient, the controller init and the menu lists are not rebuilt on
	 * later loading passes.
	 */
	private void initMenusOnce() {
		if (!menusInitialized) {
			initHud();
			initMenus();
			menusInitialized = true;
		}
	}

	// 每帧推进 5 步，按步数分批加载数据与资源
	private void advanceLoading() {
		// One step per update: step 5 restarts the menu music, steps 10–60 read data files, 65–95
		// load images and menus, and on reaching 100 finishLoading runs. Steps with no case, such
		// as 75 or 85, only move the bar.
		if (loadStep != 100) {
			if (loadStep <= 5) {
				switch (loadStep) {
				case 5:
					GameplayController.stopMusic();
					if (GameConfig.soundEnabled) {
						GameplayController.loadMusic("/r4", "menu.mid",
								1);
						GameplayController.setVolume(SaveManager.soundLevel);
					}
					break;
				}
			} else if (loadStep <= 60) {
				// dataLoaded is set at step 60, so a later loading pass skips every data file.
				if (!dataLoaded) {
					switch (loadStep) {
					case 10:
						loadDataFile("/r15", "system.std",
								(byte) 1);
						loadDataFile("/r15", "playerType.std",
								(byte) 2);
						break;
					case 15:
						loadDataFile("/r15", "bossType.std",
								(byte) 3);
						loadDataFile("/r15", "enemyType.std",
								(byte) 4);
						break;
					case 20:
						loadDataFile("/r15", "enemyData.std",
								(byte) 5);
						break;
					case 25:
						loadDataFile("/r15", "enemyGroup.std",
								(byte) 6);
						break;
					case 30:
						loadDataFile("/r15", "enemyFactory.std",
								(byte) 7);
						break;
					// Step 35 reads four files in a single update.
					case 35:
						loadDataFile("/r15", "propType.std",
								(byte) 8);
						loadDataFile("/r15", "package.std",
								(byte) 9);
						loadDataFile("/r15", "packageGroup.std",
								(byte) 10);
						loadDataFile("/r15", "dataDeploy.std",
								(byte) 13);
						break;
					case 40:
						loadDataFile("/r15", "BuffData.std",
								(byte) 14);
						loadDataFile("/r15", "HurtData.std",
								(byte) 15);
						break;
					case 45:
						loadDataFile("/r15", "LConditionData.std",
								(byte) 16);
						break;
					case 50:
						loadDataFile("/r15", "LConditionGroupData.std",
								(byte) 17);
						break;
					case 55:
						loadDataFile("/r15", "ActionData.std",
								(byte) 18);
						break;
					case 60:
						loadDataFile("/r15", "LianJiData.std",
								(byte) 19);
						dataLoaded = true;
						break;
					}
				}
			} else {
				switch (loadStep) {
				case 65:
					loadResources();
					break;
				case 70:
					loadMenuImages();
					break;
				case 80:
					initMenusOnce();
					break;
				case 90:
					loadHudAssets();
					break;
				case 95:
					createHelpScreen();
					helpScreen.loadLastImage();
					break;
				}
			}
			loadStep += 5;
		} else {
			finishLoading();
		}
	}

	public void drawLoadingBar(Graphics graphics) {
		GraphicsUtils.clearScreen(graphics);
		drawProgress(graphics, loadStep);
	}

	/**
	 * Sizes the slide movers to the main list's visible window, starts the slide-in state and puts
	 * the main cursor back to its start.
	 */
	private void finishLoading() {
		initSlots(mainCursor.getWindowSize());
		setState((byte) 23);
		mainCursor.reset();
		SaveManager.getInstance().loadRecord("lastLevel", (byte) 6);
	}

	/**
	 * The 120-pixel bar is centred 52 pixels above the bottom and filled in proportion, e.g. 45
	 * gives 120 × 45 / 100 = 54 pixels.
	 */
	public void drawProgress(Graphics graphics, int progress) {
		int barWidth = 120;
		int barHeight = 2;
		int fillWidth = barWidth * progress / 100;
		int barHeight2 = 2;
		int bgColor = 11305563;
		int fillColor = 14996656;
		int barX = (GameConfig.screenWidth - barWidth) / 2;
		int barY = GameConfig.screenHeight - 52;
		graphics.setColor(bgColor);
		graphics.fillRect(barX, barY, barWidth, barHeight);
		graphics.setColor(fillColor);
		graphics.fillRect(barX, barY, fillWidth, barHeight2);
	}

	/**
	 * State 24 entry: the logo starts fully transparent.
	 */
	private void resetFade() {
		fadeImage.setAlpha(0);
	}

	/**
	 * Adds 20 per update; from 0 the requested value reaches 260 after 13 updates, which ends the
	 * fade and goes to the slide-in state.
	 */
	private void updateFade() {
		int alpha = fadeImage.alpha();
		alpha += 20;
		fadeImage.setAlpha(alpha);
		if (fadeImage.alpha() >= 255) {
			setState((byte) 23);
			mainCursor.reset();
		}
	}

	/**
	 * Draws the background without the list, then the fading logo centred at the top margin.
	 */
	private void drawLogo(Graphics graphics) {
		drawBackground(graphics, true);
		fadeImage.paint(graphics, GameConfig.halfWidth,
				topMargin, Graphics.TOP | Graphics.HCENTER);
	}

	/**
	 * The glow length is 66, or 96 at resolution index 13.
	 */
	private void initGlowEffect() {
		titleGlow = new GlowEffect();
		int length = 66;
		if (GameConfig.resolutionIndex == 13) {
			length = 96;
		}
		titleGlow.setup(13709889, 16760642,
				7609894, 9135398, 15, length);
	}

	/**
	 * Draws the glow strip twice through two clips: a 64×45 box at the origin, then a box below it
	 * 99 wide whose height is the strip size minus 45; screens 220 high or less use 42×35 and
	 * 67×16. The glow advances one step per call.
	 */
	private void drawTitleGlow(Graphics graphics, int x, int y) {
		ColorStrip gradient = titleGlow.gradient();
		Rect shadowRect = new Rect();
		shadowRect.x = x;
		shadowRect.y = y;
		shadowRect.width = 64;
		shadowRect.height = 45;
		if (GameConfig.screenHeight <= 220) {
			shadowRect.width = 42;
			shadowRect.height = 35;
		}
		Rect cutRect = new Rect();
		cutRect.x = shadowRect.x;
		cutRect.y = shadowRect.y + shadowRect.height;
		cutRect.width = 99;
		cutRect.height = gradient.size()
				- shadowRect.height;
		if (GameConfig.screenHeight <= 220) {
			cutRect.width = 67;
			cutRect.height = 16;
		}
		GraphicsUtils.pushClip(graphics);
		GraphicsUtils.setClip(graphics, shadowRect);
		gradient.drawHorizontalStrip(graphics, shadowRect.x,
				shadowRect.y, cutRect.width, false);
		GraphicsUtils.setClip(graphics, cutRect);
		gradient.drawHorizontalStrip(graphics, shadowRect.x,
				shadowRect.y, cutRect.width, false);
		GraphicsUtils.popClip(graphics);
		titleGlow.update();
	}

	/**
	 * The glow is placed from half the image width left of centre plus 130 (96 on short screens),
	 * at the image's top; for centre 120 and width 200 that is x = 150.
	 */
	public void drawCenteredImage(Graphics graphics, int centerX, int y) {
		if (titleImage != null) {
			int x = 0;
			if (GameConfig.screenHeight <= 220) {
				x = centerX - titleImage.getWidth() / 2 + 96;
			} else {
				x = centerX - titleImage.getWidth() / 2 + 130;
			}
			drawTitleGlow(graphics, x, y
					- titleImage.getHeight());
			graphics.drawImage(titleImage, centerX, y, Graphics.BOTTOM | Graphics.HCENTER);
		}
	}

	/**
	 * State 5 entry: plays the menu track only when sound is on.
	 */
	private void playMenuMusic() {
		if (GameplayController.isSoundOn()) {
			GameplayController.playMusic("menu.mid", -1);
		}
	}

	private int getBarHeight() {
		return 24;
	}

	private void updateItems() {
		updateItemSprites();
	}

	private void updateSlotsState() {
		updateSlotSprites();
	}

	/**
	 * Up and down move the main cursor and restart the row indent animation; fire passes command
	 * 17 to the left key.
	 */
	public void handleMainListInput() {
		if (GameCanvas.keyState.wasPressed(KeyMap.upCombo)) {
			mainCursor.moveBackward(1);
			resetItemScroll();
		} else if (GameCanvas.keyState.wasPressed(KeyMap.downCombo)) {
			resetItemScroll();
			mainCursor.scrollForward(1);
		} else if (GameCanvas.keyState.wasPressed(KeyMap.fireCombo)
				|| isKeyPressed(KeyMap.fireCombo)) {
			leftKey.press(17);
		}
	}

	/**
	 * Nothing at all is drawn while the first slot mover is still in state 0.
	 */
	private void drawMainScreen(Graphics graphics) {
		if (slotSprites[0].getState() == 0) {
			return;
		}
		drawBackground(graphics, false);
		drawSoftKey(graphics, (byte) 1, (byte) 1);
	}

	/**
	 * hideOption skips the main list, which the fading logo screen needs.
	 */
	private void drawBackground(Graphics graphics, boolean hideOption) {
		GraphicsUtils.clearScreen(graphics, 1509898);
		drawSidePanel(graphics);
		if (!compactMode) {
			drawCenteredImage(graphics, GameConfig.halfWidth,
					GameConfig.screenHeight - 20);
		}
		if (hideOption) {
			return;
		}
		drawItemList(graphics, mainList, mainMenuIds);
	}

	public void resetItemScroll() {
		scrollOffset = 0;
	}

	/**
	 * Row x comes from the slot movers in state 23 and the item movers in state 25; in other
	 * states it is 10 pixels past the right edge, so each label is drawn at screen width − 3 −
	 * half its width.
	 */
	public void drawItemList(Graphics graphics, PageLayout list, byte[] ids) {
		CircularWindow cursor = list.getCursor();
		int firstIndex = cursor.getWindowStart();
		int lastIndex = cursor.getWindowEnd();
		int targetIndex = cursor.getCursor();
		int previousIndex = cursor.getPrevious();
		int baseY = 10;
		int rowStep = list.rowHeight + list.rowGap;
		int indent = 10;
		int slot = 0;
		for (int index = firstIndex; index <= lastIndex; index++) {
			int itemX = GameConfig.screenWidth + 10;
			if (getState() == 23) {
				itemX = slotSprites[slot].getDrawX();
			} else if (getState() == 25) {
				itemX = itemSprites[slot].getDrawX();
			}
			int frameId = cursorSprite.getBoardIndex();
			// 光标切换时的缩进动画
			if (index == previousIndex && scrollOffset < indent
					&& previousIndex != targetIndex) {
				itemX = itemX - 10 + scrollOffset;
				scrollOffset += 4;
			}
			if (index == targetIndex) {
				if (scrollOffset < indent
						&& previousIndex != targetIndex) {
					itemX -= scrollOffset;
					scrollOffset += 4;
				} else {
					itemX -= 10;
				}
				// The cursor image is drawn 110 pixels left of the selected row and 20 below its
				// top, and its animation advances only on that row.
				cursorSprite
						.drawCells(graphics, frameId, Sprite.TRANS_NONE,
								itemX - 110,
								baseY + 20);
				cursorSprite.nextSubIndex();
			}
			byte itemId = ids[index];
			int halfWidth = menuFont.getRect(itemId).width / 2;
			menuFont.drawCells(graphics, itemId, Sprite.TRANS_NONE, itemX
					- 13 - halfWidth, baseY + 11);
			baseY += rowStep;
			slot++;
		}
	}

	/**
	 * Default position is x 107, 52 above the vertical centre; screens under 320 high use x 45, 52
	 * above the bottom; compact mode moves it to half height.
	 */
	private void drawSidePanel(Graphics graphics) {
		int panelDrawX = 107;
		int panelDrawY = GameConfig.halfHeight - 52;
		if (GameConfig.screenHeight < 320) {
			panelDrawX = 45;
			panelDrawY = GameConfig.screenHeight - 52;
		}
		if (compactMode) {
			panelDrawY = GameConfig.halfHeight;
		}
		panelSprite.draw(graphics, panelDrawX, panelDrawY);
		panelSprite.nextSubIndex();
	}

	private void drawMenuBackground(Graphics graphics) {
		MenuUi.fillBackground(graphics, 0, 60);
		drawMenuItemsList(graphics);
	}

	/**
	 * Rows are drawn centred with the cursor image 55 pixels left of centre on the selected row.
	 */
	private void drawMenuItemsList(Graphics graphics) {
		CircularWindow cursor = menuList.getCursor();
		int firstIndex = cursor.getWindowStart();
		int lastIndex = cursor.getWindowEnd();
		int targetIndex = cursor.getCursor();
		int startY = menuList.getStartY();
		int rowStep = menuList.rowHeight + menuList.rowGap;
		int currentY = startY;
		int centerX = GameConfig.halfWidth;
		for (int index = firstIndex; index <= lastIndex; index++) {
			byte itemId = menuIds[index];
			int frameId = cursorSprite.getBoardIndex();
			if (index == targetIndex) {
				cursorSprite
						.drawCells(graphics, frameId, Sprite.TRANS_NONE,
								centerX - 55,
								currentY + 11);
				cursorSprite.nextSubIndex();
			}
			menuFont.drawCells(graphics, itemId, Sprite.TRANS_NONE, centerX,
					currentY);
			currentY += rowStep;
		}
	}

	/**
	 * Reached after the slide-out ends; ids 5 and 9 fall to the default because advanceMainMenu
	 * sends them to the help screen before the slide-out starts.
	 */
	public void runMainItem() {
		int selectedIndex = mainCursor.getCursor();
		switch (mainMenuIds[selectedIndex]) {
		case 0:
			startFromBeginning();
			break;
		case 1:
			restoreGame();
			break;
		case 2:
			openOptions(false);
			break;
		case 3:
			openHelp(false);
			break;
		case 4:
			openAbout();
			break;
		default:
			break;
		}
	}

	/**
	 * Starts the level from the controller's savedZone and savedStage fields.
	 */
	private void restoreGame() {
		int zoneId = GameplayController.getInstance().savedZone;
		int stageId = GameplayController.getInstance().savedStage;
		GameplayController.getInstance().startLevel(zoneId, stageId);
	}

	private void startFromBeginning() {
		GameplayController.getInstance().startLevel(8, 1);
	}

	/**
	 * Records where the page was opened from before entering state 9, because its entry and
	 * drawing read that flag.
	 */
	public void openOptions(boolean inGame) {
		openedInGame = inGame;
		setState((byte) 9);
	}

	public void openHelp(boolean inGame) {
		openedInGame = inGame;
		setState((byte) 10);
	}

	public void openAbout() {
		setState((byte) 11);
	}

	/**
	 * Saves options and stops music before asking the application to exit.
	 */
	public void exitGame() {
		SaveManager.saveOptions();
		GameplayController.stopMusic();
		GameApp.getInstance().exit();
	}

	/**
	 * Clears key state so the closing press is not read again; from the confirm state it goes
	 * straight to the main list, otherwise through the slide-in.
	 */
	public void returnOrResume() {
		GameCanvas.keyState.reset();
		if (state == 31) {
			setState((byte) 5);
		} else {
			setState((byte) 23);
		}
	}

	/**
	 * Step 1 wipes saves and the shop bag, wraps the last story line to the title width and places
	 * the text in a full-screen cursor moved to its end; step 2 loads the end logo and starts it
	 * at the bottom edge.
	 */
	private void setEndingStep(byte next) {
		switch (next) {
		case 1:
			// 结局：清档并播放结尾剧情文字
			SaveManager.deleteAllRecords();
			SaveManager.getInstance().setHasRecord(false);
			SaveManager.getInstance().saveRecord("hasRecord", (byte) 9);
			BattleShop.getInstance().bag.
					setItemList(new Vector());
			String msg = GameConfig.storyLines[GameConfig.storyLines.length - 1];
			int width = MenuUi.getTitleWidth();
			dialog.storyLayout = dialog.storyWrapper.wrap(msg, width);
			dialog.setTextColors(12895428, 3750201, (byte) 0);
			Rect rect = new Rect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
			dialog.textCursor.setBounds(rect);
			dialog.textCursor.setBlock(dialog.storyLayout);
			dialog.textCursor.moveToEnd();
			break;
		case 2:
			loadEndLogo();
			logoY = (short) GameConfig.screenHeight;
			break;
		}
		endingStep = next;
	}

	private void startEnding() {
		setEndingStep((byte) 1);
	}

	private void updateEnding() {
		switch (endingStep) {
		case 1:
			scrollStory();
			break;
		case 2:
			scrollLogo();
			break;
		}
	}

	/**
	 * Scrolls by −1 per update, −5 with up held and +3 with down held, until the text leaves the
	 * top, then switches to the logo.
	 */
	private void scrollStory() {
		int step = -1;
		if (GameCanvas.keyState.wasHeld(KeyMap.upCombo)) {
			step -= 4;
		} else if (GameCanvas.keyState.wasHeld(KeyMap.downCombo)) {
			step += 4;
		}
		dialog.textCursor.shift(step);
		if (dialog.textCursor.isAboveBounds()) {
			setEndingStep((byte) 2);
		}
	}

	/**
	 * The logo moves by −2 per update, −4 with up and +2 with down, and is clamped at minLogoY;
	 * once there any key or any touch (identifier 100) restarts loading, which skips the guarded
	 * steps already done.
	 */
	private void scrollLogo() {
		if (logoY > minLogoY) {
			int step = -2;
			if (GameCanvas.keyState.wasHeld(KeyMap.upCombo)) {
				step -= 2;
			} else if (GameCanvas.keyState.wasHeld(KeyMap.downCombo)) {
				step += 4;
			}
			logoY += step;
			if (logoY <= minLogoY) {
				logoY = minLogoY;
			}
		} else if (GameCanvas.keyState.hasPressed() || isKeyPressed(100L)) {
			transitionScreen = null;
			setState((byte) 4);
		}
	}

	/**
	 * Phase 1 draws the scrolling text on a cleared screen; phase 2 draws the logo centred at
	 * logoY on a cleared white screen.
	 */
	private void drawEnding(Graphics graphics) {
		switch (endingStep) {
		case 1:
			GraphicsUtils.clearScreen(graphics);
			dialog.paintText(graphics);
			break;
		case 2:
			// 绘制Logo
			GraphicsUtils.clearScreen(graphics, 16777215);
			int logoX = GameConfig.halfWidth;
			graphics.drawImage(logoImage,
					logoX, logoY, Graphics.HCENTER | Graphics.VCENTER);
			break;
		}
	}

	/**
	 * Reads the pack entry on each call but creates the image only once.
	 */
	private void loadEndLogo() {
		ResourceLoader imageReader = new ResourceLoader("/r0", false);
		String[] imageIds = new String[]{"logoEnd.png"};
		MediaResource[] logoImages = imageReader.loadBatch(imageIds);
		if (logoImage == null) {
			logoImage = logoImages[0].createImage();
		}
	}

	/**
	 * The key image sits 5 pixels in from its edge, anchored at the bottom of the screen; an
	 * unknown position or key id draws nothing.
	 */
	public void drawSoftKey(Graphics graphics, byte positionId, byte keyId) {
		int anchor;
		int x;
		// 1 为左软键位，2 为右软键位；设备可交换左右
		switch (positionId) {
		case 1:
			if (GameConfig.swapSoftKeys) {
				x = GameConfig.screenWidth - 5;
				anchor = Graphics.BOTTOM | Graphics.RIGHT;
			} else {
				x = 5;
				anchor = Graphics.BOTTOM | Graphics.LEFT;
			}
			break;
		case 2:
			if (GameConfig.swapSoftKeys) {
				x = 5;
				anchor = Graphics.BOTTOM | Graphics.LEFT;
			} else {
				x = GameConfig.screenWidth - 5;
				anchor = Graphics.BOTTOM | Graphics.RIGHT;
			}
			break;
		default:
			return;
		}
		int y = GameConfig.screenHeight - 0;
		AnimatedElement softKey = null;
		switch (keyId) {
		case 1:
			softKey = leftKey;
			break;
		case 2:
			softKey = rightKey;
			break;
		case 3:
			softKey = upKey;
			break;
		case 4:
			softKey = backKey;
			break;
		default:
			return;
		}
		softKey.paint(graphics, x, y,
				anchor);
	}

	/**
	 * Returns null for any id other than 1 to 4.
	 */
	public AnimatedElement getSoftKey(byte keyId) {
		AnimatedElement softKey = null;
		switch (keyId) {
		case 1:
			softKey = leftKey;
			break;
		case 2:
			softKey = rightKey;
			break;
		case 3:
			softKey = upKey;
			break;
		case 4:
			softKey = backKey;
			break;
		default:
			break;
		}
		return softKey;
	}

	/** 触屏按键判定：软键常量或 100~106 的触屏区域编号。 */
	public boolean isKeyPressed(long identifier) {
		// Touch regions: fire is 40×32 at the bottom left, the back key 40×32 at the bottom right,
		// 101 is 42×20 at bottom centre and 100 any touch; 102 and 104–106 use HUD hit boxes 0, 2,
		// 3 and 4, and the last three also press their HUD panel with 99. Device model 23 never
		// matches the HUD boxes, and other identifiers return false.
		if (!GameConfig.touchScreen) {
			return false;
		}

		boolean pressed = false;
		if (GameCanvas.touchState.isTouched()) {
			if (identifier == KeyMap.fireCombo) {
				if (GameCanvas.touchState.inRect(0, GameConfig.screenHeight
						- 32, 40, 32)) {
					pressed = true;
				}
			} else if (identifier == KeyMap.codeCombo) {
				if (GameCanvas.touchState.inRect(GameConfig.screenWidth
						- 40, GameConfig.screenHeight - 32, 40, 32)) {
					pressed = true;
				}
			} else if (identifier == 101L) {
				if (GameCanvas.touchState.inRect(GameConfig.halfWidth
						- 21, GameConfig.screenHeight - 20, 42, 20)) {
					pressed = true;
				}
			} else if (identifier == 100L) {
				pressed = true;
			} else if (identifier == 102L) {
				if (GameConfig.phoneModel == 23) {
					return false;
				}
				if (GameCanvas.touchState.inRect(HudOverlay.hitBoxes[0][0],
						HudOverlay.hitBoxes[0][1],
						HudOverlay.hitBoxes[0][2],
						HudOverlay.hitBoxes[0][3])) {
					pressed = true;
				}
			} else if (identifier == 104L) {
				if (GameConfig.phoneModel == 23) {
					return false;
				}
				if (GameCanvas.touchState.inRect(HudOverlay.hitBoxes[2][0],
						HudOverlay.hitBoxes[2][1],
						HudOverlay.hitBoxes[2][2],
						HudOverlay.hitBoxes[2][3])) {
					HudOverlay.thirdPanel.press(99);
					pressed = true;
				}
			} else if (identifier == 105L) {
				if (GameConfig.phoneModel == 23) {
					return false;
				}
				if (GameCanvas.touchState.inRect(HudOverlay.hitBoxes[3][0],
						HudOverlay.hitBoxes[3][1],
						HudOverlay.hitBoxes[3][2],
						HudOverlay.hitBoxes[3][3])) {
					HudOverlay.firstPanel.press(99);
					pressed = true;
				}
			} else if (identifier == 106L) {
				if (GameConfig.phoneModel == 23) {
					return false;
				}
				if (GameCanvas.touchState.inRect(HudOverlay.hitBoxes[4][0],
						HudOverlay.hitBoxes[4][1],
						HudOverlay.hitBoxes[4][2],
						HudOverlay.hitBoxes[4][3])) {
					HudOverlay.secondPanel.press(99);
					pressed = true;
				}
			}
		}
		return pressed;
	}

	// === 选关 ===
	private void initLevelCursor() {
		// Built once, with a 12-row window over the level list.
		if (levelCursor == null) {
			levelCursor = new CircularWindow(GameConfig.levelList.length, 12);
		}
	}

	/**
	 * Up and down use held checks, so holding a key keeps moving; fire passes command 6 and back
	 * command 9.
	 */
	private void handleLevelInput() {
		if (GameCanvas.keyState.wasHeld(KeyMap.downCombo)) {
			levelCursor.selectNext();
		} else if (GameCanvas.keyState.wasHeld(KeyMap.upCombo)) {
			levelCursor.selectPrevious();
		} else if (GameCanvas.keyState.wasPressed(KeyMap.fireCombo)
				|| isKeyPressed(KeyMap.fireCombo)) {
			leftKey.press(6);
		} else if (GameCanvas.keyState.wasPressed(KeyMap.codeCombo)
				|| isKeyPressed(KeyMap.codeCombo)) {
			backKey.press(9);
		}
	}

	/**
	 * Each level list row holds the zone in column 0 and the stage in column 1.
	 */
	public void initLevel() {
		int selectedIndex = levelCursor.getCursor();
		byte zoneId = GameConfig.levelList[selectedIndex][0];
		byte stageId = GameConfig.levelList[selectedIndex][1];
		GameplayController.getInstance().startLevel(zoneId, stageId);
	}

	/**
	 * Rows are 20 pixels apart, with the window centred on the dialog's top offset, e.g. 12 rows
	 * start 120 pixels above it; each row reads zone_stage and the selected one uses a different
	 * colour.
	 */
	private void drawLevelList(Graphics graphics) {
		GraphicsUtils.clearScreen(graphics);
		CircularWindow cursor = levelCursor;
		int rowHeight = 20;
		int startY = dialog.getTopOffset(0)
				- cursor.getWindowSize() * rowHeight / 2;
		int firstIndex = cursor.getWindowStart();
		int lastIndex = cursor.getWindowEnd();
		int targetIndex = cursor.getCursor();
		int centerX = GameConfig.halfWidth;
		for (int index = firstIndex; index <= lastIndex; index++) {
			int currentY = startY + (index - firstIndex)
					* rowHeight;
			int displayColor = (index == targetIndex) ? 65280
					: 16777215;
			byte zoneId = GameConfig.levelList[index][0];
			byte stageId = GameConfig.levelList[index][1];
			String text = ""
					+ zoneId
					+ "_"
					+ stageId;
			graphics.setColor(displayColor);
			graphics.drawString(text, centerX, currentY,
					Graphics.BASELINE | Graphics.HCENTER);
		}
		drawSoftKey(graphics, (byte) 1, (byte) 1);
		drawSoftKey(graphics, (byte) 2, (byte) 4);
	}

	// === 软键资源 ===
	public void loadAssets() {
		// Cuts one image into four tiles, one per soft key in the order left, right, up, back; all
		// four report to the same command handler.
		ResourceLoader packReader = new ResourceLoader("/r1", false);
		String[] imageIds = new String[]{"ui2.png"};
		MediaResource[] imageData = packReader.loadBatch(imageIds);
		TileSheet keySheet = TileSheet
				.ofTileCount(imageData[0].createImage(), 4, 1);
		CommandHandler handler = CommandHandler.getInstance();
		leftKey = new AnimatedElement(keySheet, 0);
		rightKey = new AnimatedElement(keySheet, 1);
		upKey = new AnimatedElement(keySheet, 2);
		backKey = new AnimatedElement(keySheet, 3);
		leftKey.setListener(handler);
		rightKey.setListener(handler);
		upKey.setListener(handler);
		backKey.setListener(handler);
	}

	/**
	 * Each part is built only if still null, so repeat calls read the packs but reuse the objects;
	 * the left arrow is built from the right arrow and drawn mirrored.
	 */
	public static void loadHudAssets() {
		ResourceLoader packReader = new ResourceLoader("/r1", false);
		String[] hudIds = new String[]{
				"ui21.png",
				"ui24.png",
				"ui24.sprite",
		};
		MediaResource[] hudEntries = packReader
				.loadBatch(hudIds);
		if (iconSet == null) {
			iconSet = TileSheet.ofTileCount(
					hudEntries[0].createImage(), 2, 1);
		}
		if (rightArrow == null) {
			Image icons = hudEntries[1].createImage();
			AnimationFrame spriteData = new AnimationFrame(
					hudEntries[2]);
			rightArrow = new TilePiece(icons, spriteData);
			leftArrow = new TilePiece(rightArrow);
		}
		packReader = new ResourceLoader("/r12", false);
		String[] fontIds = new String[]{"uif9.png",
				"uif9.sprite"};
		MediaResource[] fontEntries = packReader
				.loadBatch(fontIds);
		if (iconFont == null) {
			Image icons = fontEntries[0].createImage();
			AnimationFrame spriteData = new AnimationFrame(
					fontEntries[1]);
			iconFont = new TilePiece(icons, spriteData);
			iconFont.setIndex(0);
		}
	}

	public static void clearCachedImage() {
		cachedImage = null;
	}

	// === 菜单图片 ===
	public void loadMenuImages() {
		// Entries are used by position in the name list: font image and data, two GameView images,
		// the digit sheet, then cursor and panel images with their data; GameView.init runs on
		// every call while the other objects are built only when null.
		ResourceLoader packReader = new ResourceLoader("/r1", false);
		String[] fileNames = new String[]{"ui13.png",
				"ui13.sprite", "ui25.png", "ui26.png",
				"ui27.png", "ui14.png", "ui14.sprite",
				"ui11.png", "ui11.sprite"
		};
		MediaResource[] entries = packReader
				.loadBatch(fileNames);
		if (menuFont == null) {
			Image font = entries[0].createImage();
			AnimationFrame spriteData = new AnimationFrame(entries[1]);
			menuFont = new TilePiece(font, spriteData);
		}
		GameView.init(entries[2].createImage(), entries[3]
				.createImage());
		if (digitSheet == null) {
			digitSheet = TileSheet.ofTileCount(entries[4].createImage(), 1,
					11);
		}
		if (cursorSprite == null) {
			Image cursorImage = entries[5].createImage();
			cursorSprite = new TilePiece(cursorImage,
					new AnimationFrame(entries[6]));
		}
		if (panelSprite == null) {
			Image panelImage = entries[7].createImage();
			panelSprite = new TilePiece(panelImage,
					new AnimationFrame(entries[8]));
		}
		// The title image and its glow are prepared only outside compact mode.
		if (!compactMode) {
			if (titleImage == null) {
				fileNames = new String[]{"ui12.png"};
				entries = packReader.loadBatch(fileNames);
				titleImage = entries[0].createImage();
				initGlowEffect();
			}
		}
	}

	public void idleAction() {
	}

	public void clearPanelSprite() {
		panelSprite = null;
	}

	// === 离屏缓冲 ===
	private void createOffscreen() {
		// Built once at screen size; its graphics object is kept for drawOffscreen.
		if (offscreen == null) {
			offscreen = Image.createImage(GameConfig.screenWidth, GameConfig.screenHeight);
			offscreenGraphics = offscreen.getGraphics();
		}
	}

	/**
	 * Draws the whole state into the buffer, then copies it to the screen in one image draw.
	 */
	private void drawOffscreen(Graphics graphics) {
		drawState(offscreenGraphics);
		graphics.drawImage(offscreen, 0, 0, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * 主菜单确认选中项：新游戏/继续需要先检查存档。
	 */
	public void advanceMainMenu() {
		// Existing saves route id 0 to confirm type 1 and a missing save routes id 1 to type 2;
		// ids 5 and 9 open the help screen in sub-states 6 and 5; everything else, including id 0
		// without a save and id 1 with one, starts the slide-out that ends in runMainItem.
		int selectedIndex = mainCursor.getCursor();
		byte itemId = mainMenuIds[selectedIndex];
		if (itemId == 0) {
			if (SaveManager.getInstance().hasRecord()) {
				openConfirm((byte) 1);
				return;
			}
		} else if (itemId == 1) {
			if (!SaveManager.getInstance().hasRecord()) {
				openConfirm((byte) 2);
				return;
			}
		} else if (itemId == 5) {
			setState((byte) 33);
			helpScreen.setState((byte) 6);
			return;
		} else if (itemId == 9) {
			setState((byte) 33);
			helpScreen.setState((byte) 5);
			return;
		}
		setState((byte) 25);
	}

	// === 菜单项滑入动画 ===
	public void initSlots(int count) {
		// Slot and item movers are always created together with the same count.
		createSlotSprites(count);
		createItemSprites(count);
	}

	/**
	 * Builds a new array, so every slot gets a fresh mover placed 10 pixels past the right edge in
	 * state 0.
	 */
	private void createSlotSprites(int count) {
		slotSprites = new SpriteMover[count];
		for (int i = 0; i < slotSprites.length; i++) {
			if (slotSprites[i] == null) {
				slotSprites[i] = new SpriteMover();
				slotSprites[i].setX(GameConfig.screenWidth + 10);
				slotSprites[i].setState((byte) 0);
			}
		}
	}

	/**
	 * State 23 entry: putting every slot back to 0 makes the slide-in start again.
	 */
	public void resetSlots() {
		for (int i = 0; i < slotSprites.length; i++) {
			slotSprites[i].setState((byte) 0);
		}
	}

	/**
	 * A slot in state 0 restarts the moves of all slots, a slot in state 4 advances, and the first
	 * slot found in state 1 ends the slide-in by entering the main list.
	 */
	public void updateSlotSprites() {
		for (int i = 0; i < slotSprites.length; i++) {
			switch (slotSprites[i].getState()) {
			case 0:
				animateSlots();
				break;
			case 1:
				setState((byte) 5);
				return;
			case 4:
				slotSprites[i].advance(true, (byte) 1);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Targets step back by 40 per row, e.g. on a 240-wide screen slot 0 aims at 480 and slot 2 at
	 * 400.
	 */
	private void animateSlots() {
		for (int i = 0; i < slotSprites.length; i++) {
			int targetX = GameConfig.screenWidth + 240 - i * 40;
			int currentX = slotSprites[i].getX();
			slotSprites[i].moveTo(targetX, currentX, -30, -3,
					(byte) 4);
		}
	}

	/**
	 * Item movers start 200 pixels past the right edge, then get their moves set.
	 */
	private void createItemSprites(int count) {
		itemSprites = new SpriteMover[count];
		for (int i = 0; i < itemSprites.length; i++) {
			if (itemSprites[i] == null) {
				itemSprites[i] = new SpriteMover();
				itemSprites[i].setX(GameConfig.screenWidth + 200);
			}
		}
		positionItemSprites();
	}

	/**
	 * State 25 entry: sets the slide-out moves for every row.
	 */
	public void layoutSprites() {
		positionItemSprites();
	}

	/**
	 * Movers in state 3 advance; when one reaches state 0 the selected main menu item runs.
	 */
	public void updateItemSprites() {
		for (int i = 0; i < itemSprites.length; i++) {
			switch (itemSprites[i].getState()) {
			case 3:
				itemSprites[i].advance(true, (byte) 0);
				if (itemSprites[i].getState() == 0) {
					runMainItem();
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Every row targets 10 pixels past the right edge, with the third argument falling by 4 per
	 * row: 25, 21, 17 and so on.
	 */
	public void positionItemSprites() {
		for (int i = 0; i < itemSprites.length; i++) {
			int targetX = GameConfig.screenWidth + 10;
			int currentX = itemSprites[i].getX();
			itemSprites[i].moveTo(targetX, currentX,
					25 - i * 4, 3, (byte) 3);
		}
	}

	// === 声音询问与帮助画面 ===
	private void openSettingsScreen() {
		// State 32 entry: builds the sound question screen, told whether sound is supported.
		settingsScreen = new MainScreen(GameConfig.soundEnabled);
	}

	/**
	 * Only updates the screen; its finish is checked in drawSettingsScreen.
	 */
	private void updateSettingsScreen() {
		settingsScreen.update();
	}

	/**
	 * Completion is checked after painting: the chosen sound setting is applied, the screen is
	 * released and loading starts.
	 */
	private void drawSettingsScreen(Graphics graphics) {
		settingsScreen.paint(graphics);
		if (settingsScreen.isFinished()) {
			if (settingsScreen.soundOn) {
				enableSound();
			} else {
				disableSound();
			}
			settingsScreen = null;
			enterLoading();
		}
	}

	/**
	 * The help screen box is the full width and the screen height minus the 24-pixel bar.
	 */
	private void createHelpScreen() {
		Rect boxRect = new Rect();
		boxRect.x = 0;
		boxRect.width = GameConfig.screenWidth;
		boxRect.y = 0;
		boxRect.height = GameConfig.screenHeight - getBarHeight();
		helpScreen = new MainScreen(boxRect);
	}

	private void idleStep() {
	}

	/**
	 * State 33 forwards update and paint to the help screen; advanceMainMenu sets its sub-state
	 * right after entering.
	 */
	private void updateHelpScreen() {
		helpScreen.update();
	}

	private void drawHelpScreen(Graphics graphics) {
		helpScreen.paint(graphics);
	}

}
