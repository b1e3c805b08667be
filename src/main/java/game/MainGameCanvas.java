package game;

import engine.core.AlphaImage;
import engine.core.BaseCanvas;
import engine.core.Device;
import engine.core.Draw;
import engine.core.GlowEffect;
import engine.core.Gradient;
import engine.core.PackEntry;
import engine.core.PackReader;
import engine.core.Palette;
import app.ui.Rect;
import engine.core.Sprite;
import engine.core.SpriteData;
import engine.core.TileSet;
import engine.core.Util;
import engine.geom.Box;
import engine.input.Keys;
import engine.text.TextBlock;

import game.actor.Hero;
import game.data.MissionData;
import game.data.SaveData;
import game.gfx.Resources;
import game.ui.Intro;
import game.ui.ListCursor;
import game.ui.ListLayout;
import game.ui.MessageScreen;
import game.ui.SlideItem;
import game.ui.SoftKey;
import game.ui.Splash;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 主画布：以状态机驱动开场、加载、主菜单、选项/帮助页面与游戏画面。
 */
public final class MainGameCanvas extends BaseCanvas {
	// 单例
	private static MainGameCanvas instance;

	public static MainGameCanvas getInstance() {
		return instance;
	}

	private byte state;
	public static boolean compactMode;
	Dialog dialog = Dialog.getInstance();
	private boolean wasMusicPlaying;
	private boolean paused;
	private byte confirmType;
	private byte confirmButton;
	private byte confirmAction;
	private boolean confirmShown;
	private boolean confirmEnabled;
	private boolean dataLoaded;
	private Gradient tileMap;
	private Splash loadingScreen;
	private static short minLogoY;
	private Intro transitionScreen;
	private boolean soundOn;
	private byte volume;
	private ListCursor optionCursor;
	private ListLayout optionList;
	private static byte[] optionIds;
	private byte selectedIndex;
	public Box cursorRect = new Box(0, 0, Device.screenWidth, Device.screenHeight);
	public boolean inputBlocked = false;

	public boolean confirmingExit = false;
	private static byte listGap = 20;
	private static byte[] menuIds;

	private ListCursor menuCursor;

	private ListLayout menuList;

	public SoftKey leftKey;

	public SoftKey rightKey;

	public SoftKey upKey;

	public SoftKey backKey;

	public static Sprite hudFont;

	public static Sprite hudFontShadow;
	private byte loadStep;

	private boolean progressBarDone = false;
	private boolean isLoaded = false;
	private AlphaImage progress;
	private GlowEffect progressBar;
	private static byte mainListGap = 10;
	private static byte[] mainMenuIds;
	private ListCursor mainCursor;
	private ListLayout mainList;
	public static Image titleImage;
	public static Sprite menuFont;
	public static Sprite iconFont;
	public TileSet tileSet;
	private static TileSet iconSet;
	public boolean showHint;
	public boolean isSelecting;
	private static short pageX = 10;
	public static int scrollOffset = 10;
	private static Image cachedImage;
	private byte stage;
	private short panelX = 60;
	private short logoY;
	private Image logoImage;
	private ListCursor levelCursor;
	private Sprite cursorSprite;
	private Sprite panelSprite;
	private Image offscreen;
	private Graphics offscreenGraphics;
	public SlideItem[] slotSprites;
	public SlideItem[] itemSprites;
	private MessageScreen settingsScreen;
	public MessageScreen helpScreen;

	public MainGameCanvas() {
		instance = this;
		compactMode = false;
		PackReader.setCaching(true);
		Draw.setFontMode(Draw.defaultMode);
		setupDisplay();
		loadAssets();
		Settings.load();
		Settings.getInstance().register("hasRecord", (byte) 9);
		setState((byte) 32);
	}

	private void setupDisplay() {
		if (Device.model == 31) {
			GameConfig.useOffscreen = true;
		}
		if (GameConfig.useOffscreen) {
			createOffscreen();
		}
		minLogoY = (short) Device.centerY;
	}

	protected void hideNotify() {
		if (Device.useNotify) {
			pauseGame();
		}
	}

	private void pauseGame() {
		BaseCanvas.input.reset();
		if (GameConfig.soundEnabled) {
			Game.pauseMusic();
			if (shouldResumeMusic()) {
				wasMusicPlaying = true;
			}
		}
		setPaused();
		if (!inputBlocked && getState() == 8) {
			if (Game.getInstance().canPause()) {
				enterMenu();
			}
		}
	}

	private void setPaused() {
		paused = true;
	}

	private void handlePauseInput() {
		if (BaseCanvas.input.isPressed(Keys.RIGHT_SOFT)
				|| isKeyPressed(Keys.RIGHT_SOFT)) {
			backKey.fire(32);
		}
	}

	private void drawPauseScreen(Graphics graphics) {
		Dialog.drawShade(graphics, 0, 0, Device.screenWidth, Device.screenHeight,
				0, 60, true);
		Draw.drawOutlinedString(graphics, "暂停", Device.centerX,
				Device.centerY, 15790136, 8402984, 65);
		drawSoftKey(graphics, (byte) 2, (byte) 4);
	}

	public void resumeFromPause() {
		paused = false;
		if (GameConfig.soundEnabled) {
			resumeGame();
		}
	}

	private void restartAudio() {
		BaseCanvas.input.reset();
	}

	// === 生命周期 ===
	protected void showNotify() {
		if (Device.useNotify) {
			restartAudio();
		}
	}

	public void resumeCanvas() {
		super.resumeCanvas();
		if (!Device.useNotify) {
			restartAudio();
		}
	}

	public void hidePaused() {
		if (!Device.useNotify) {
			pauseGame();
		}
		worker = null;
	}

	public void shutdown() {
		worker = null;
	}

	public void resumeGame() {
		if (wasMusicPlaying) {
			if (Game.isSoundOn()) {
				if (shouldResumeMusic()) {
					Game.resumeMusic(-1);
				}
			} else {
				wasMusicPlaying = false;
			}
		}
	}

	private boolean shouldResumeMusic() {
		String music = Game.currentMusic();
		if (music != null && !music.equals("die.mid")) {
			if (!isSpecialScreen()) {
				if (!Game.getInstance().isOver()) {
					return true;
				}
			}
		}
		return false;
	}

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

	public void setState(byte index) {
		state = index;
		switch (state) {
		case 1:
			startLoading();
			break;
		case 4:
			resetLoadStep();
			break;
		case 5:
			playMenuMusic();
			break;
		case 7:
			CutScene.getInstance().start(1, true);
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
			advanceProgress();
			break;
		case 22:
			initLevelCursor();
			break;
		case 23:
			resetSlotSprites();
			break;
		case 24:
			resetProgress();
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
			updateLoading();
			break;
		case 2:
			handleMainInput();
			break;
		case 4:
			advanceLoading();
			break;
		case 5:
			activateMainItem();
			break;
		case 7:
			CutScene.getInstance().update();
			break;
		case 8:
			Game.getInstance().update();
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
			updateStage();
			break;
		case 22:
			handleLevelInput();
			break;
		case 23:
			updateSlotsState();
			break;
		case 24:
			updateProgress();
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

	protected void paintScreen(Graphics graphics) {
		Font font = Draw.getFont();
		if (font != null) {
			graphics.setFont(font);
		}
		boolean isLandscape = false;
		if (Device.model == 9
				&& this.getWidth() > this
						.getHeight()) {
			isLandscape = true;
		}
		if (!isLandscape) {
			if (!TouchController.getInstance().locked) {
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
		int screenWidth = this.getWidth();
		int screenHeight = this
				.getHeight();
		Draw.saveClip(graphics);
		Draw.setClip(graphics, 0, 0,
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
		Draw.drawOutlinedString(graphics, text1, centerX,
				centerY - 2, highlightColor, shadowColor, 33);
		Draw.drawOutlinedString(graphics, text2, centerX,
				centerY + 2, highlightColor, shadowColor, 17);
		Draw.restoreClip(graphics);
	}

	private void drawState(Graphics graphics) {
		if (paused) {
			drawPauseScreen(graphics);
			return;
		}
		switch (state) {
		case 1:
			drawLoading(graphics);
			break;
		case 2:
			drawSoundOptions(graphics);
			break;
		case 4:
			drawLoadingBar(graphics);
			break;
		case 5:
		case 23:
		case 25:
			drawMainScreen(graphics);
			break;
		case 7:
			CutScene.getInstance().paint(graphics);
			break;
		case 8:
			Game.getInstance().paint(graphics);
			break;
		case 9:
		case 10:
		case 11:
			drawMainPanel(graphics, isSelecting);
			break;
		case 16:
			drawTransition(graphics);
			break;
		case 20:
			drawStage(graphics);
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

	private void openConfirm(byte type) {
		confirmType = type;
		setState((byte) 31);
	}

	private void openConfirm() {
		confirmShown = true;
		confirmEnabled = true;
		confirmButton = 0;
		confirmAction = 0;
		switch (confirmType) {
		case 0:
			confirmButton = 8;
			confirmAction = 9;
			dialog.prepareText("确定退出游戏吗？");
			break;
		case 1:
			confirmButton = 31;
			confirmAction = 9;
			dialog.prepareText("开始游戏会清空所有记录，是否继续？");
			break;
		case 2:
			confirmButton = 9;
			dialog.prepareText("开始游戏后才能继续游戏。");
			confirmEnabled = false;
			break;
		}
	}

	private void handleConfirmInput() {
		if (BaseCanvas.input.isPressed(Keys.LEFT_SOFT)
				|| isKeyPressed(Keys.LEFT_SOFT)) {
			if (confirmShown) {
				leftKey.fire(confirmButton);
			}
		} else if (BaseCanvas.input.isPressed(Keys.RIGHT_SOFT)
				|| isKeyPressed(Keys.RIGHT_SOFT)) {
			if (confirmEnabled) {
				rightKey.fire(confirmAction);
			}
		}
	}

	private void drawConfirm(Graphics graphics) {
		drawBackground(graphics, false);
		dialog.paint(graphics);
		if (confirmShown) {
			drawSoftKey(graphics, (byte) 1, (byte) 1);
		}
		if (confirmEnabled) {
			drawSoftKey(graphics, (byte) 2, (byte) 2);
		}
	}

	public void startNewGame() {
		Settings.clear();
		Settings.getInstance().setEnabled(false);
		Settings.getInstance().write("hasRecord", (byte) 9);
		Game.getInstance().startLevel(8, 1);
	}

	/**
	 * 数据文件加载
	 * @param fileName 资源包路径（如 "/r15"）
	 * @param path 包内文件名
	 * @param loadType 数据类型
	 */
	public static void loadDataFile(String fileName, String path,
			byte loadType) {
		try {
			PackReader packReader = new PackReader(fileName, false);
			PackEntry entry = null;
			entry = packReader.read(path);
			ByteArrayInputStream bais = new ByteArrayInputStream(
					entry.bytes());
			DataInputStream dos = new DataInputStream(bais);
			readDataBlock(loadType, dos);
			dos.close();
			dos = null;
		} catch (IOException e) {
			Util.report(e);
		}
	}

	/**
	 * 按类型把数据块分发到对应的数据模块
	 * @param loadType 加载类型
	 * @param dis 数据流
	 */
	private static void readDataBlock(byte loadType, DataInputStream dis)
			throws IOException {
		switch (loadType) {
		case 1:
			DataTables.getInstance().readSystem(dis);
			break;
		case 2:
			DataTables.getInstance().readPlayerTypes(dis);
			break;
		case 3:
			DataTables.getInstance().readBossTypes(dis);
			break;
		case 4:
			DataTables.getInstance().readEnemyTypes(dis);
			break;
		case 5:
			DataTables.getInstance().readEnemyData(dis);
			break;
		case 6:
			DataTables.getInstance().readEnemyGroups(dis);
			break;
		case 7:
			DataTables.getInstance().readEnemyFactories(dis);
			break;
		case 8:
			ItemTables.getInstance().readPropTypes(dis);
			break;
		case 9:
			ItemTables.getInstance().readPackages(dis);
			break;
		case 10:
			ItemTables.getInstance().readPackageGroups(dis);
			break;
		case 13:
			DataTables.getInstance().readDataDeploy(dis);
			break;
		case 14:
			DataTables.getInstance().readBuffs(dis);
			break;
		case 15:
			DataTables.getInstance().readHurts(dis);
			break;
		case 16:
			DataTables.getInstance().readConditions(dis);
			break;
		case 17:
			DataTables.getInstance().readConditionGroups(dis);
			break;
		case 18:
			DataTables.getInstance().readActions(dis);
			break;
		case 19:
			DataTables.getInstance().readCombos(dis);
			break;
		case 20:
			SaveData.getInstance().read(dis);
			break;
		case 21:
			MissionData.getInstance().read(dis);
			break;
		case 23:
			Game.getInstance().readData(dis);
			break;
		case 24:
			PlayerData.getInstance().readProfile(dis);
			break;
		case 25:
			Achievements.getInstance().read(dis);
			break;
		case 26:
			PlayerData.getInstance().readEquipment(dis);
			break;
		default:
			break;
		}
	}

	private void initHud() {
		createProgressBar();
		Game.getInstance().init();
	}

	private void createProgressBar() {
		int barHeight = 24;
		int topColor = Palette.shade(100);
		int midColor = Palette.shade(60);
		int bottomColor = Palette.shade(0);
		tileMap = new Gradient(barHeight, false);
		tileMap.setOffset(0, 0);
		tileMap.addBand(0, 15, topColor, midColor);
		tileMap.addBand(16, barHeight - 1, midColor, bottomColor);
	}

	/** 按设备能力决定主菜单与游戏内菜单的条目。 */
	private void initMenus() {
		if (Device.canVibrate || GameConfig.soundEnabled) {
			if (Device.model == 6) {
				final byte[] icons = {0, 1, 9, 3, 4, 5};
				mainMenuIds = icons;
				final byte[] otherIcons = {1, 7, 6, 8};
				menuIds = otherIcons;
			} else {
				final byte[] icons = {0, 1, 9, 2, 3, 4, 5};
				mainMenuIds = icons;
				final byte[] otherIcons = {1, 7, 2, 6, 8};
				menuIds = otherIcons;
			}
		} else {
			final byte[] icons = {0, 1, 9, 3, 4, 5};
			mainMenuIds = icons;
			final byte[] otherIcons = {1, 7, 6, 8};
			menuIds = otherIcons;
		}
		Rect viewRect = new Rect(0, pageX, Device.screenWidth,
				Device.screenHeight - pageX - getTopOffset() - Dialog.bottomBarHeight());
		if (Device.screenType == 11) {
			mainListGap = 20;
		}
		mainList = new ListLayout(viewRect, mainMenuIds.length, menuFont.frameRect(0).height, mainListGap);
		mainCursor = mainList.cursor();
		if (Device.screenHeight <= 208) {
			listGap = 13;
		}
		Rect optionRect = Dialog.menuArea(0, 5);
		menuList = new ListLayout(optionRect, menuIds.length, menuFont.frameRect(0).height, listGap);
		menuCursor = menuList.cursor();
	}

	private int getTopOffset() {
		int offset = 100;
		if (!compactMode) {
			return titleImage.getHeight();
		}
		return offset;
	}

	private void startLoading() {
		loadingScreen = new Splash(2);
		loadingScreen.start();
	}

	private void updateLoading() {
		loadingScreen.update();
		if (loadingScreen.isDone()) {
			loadingScreen = null;
			setState((byte) 16);
		}
	}

	private void drawLoading(Graphics graphics) {
		loadingScreen.paint(graphics);
	}

	private void startTransition() {
		transitionScreen = new Intro();
	}

	private void updateTransition() {
		transitionScreen.update();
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
		transitionScreen.paint(graphics, Device.centerX, minLogoY);
	}

	private void handleMainInput() {
		if (BaseCanvas.input.isPressed(Keys.LEFT_SOFT)
				|| isKeyPressed(Keys.LEFT_SOFT)) {
			leftKey.fire(1);
		} else if (BaseCanvas.input.isPressed(Keys.RIGHT_SOFT)
				|| isKeyPressed(Keys.RIGHT_SOFT)) {
			rightKey.fire(2);
		}
	}

	public void initOptions() {
		if (Settings.volume == 0) {
			Settings.volume = 60;
		}
		Game.setVolume(Settings.volume);
	}

	public void applySoundSettings() {
		Settings.volume = 0;
		Game.setVolume(Settings.volume);
	}

	public void enterLoading() {
		setState((byte) 4);
	}

	// === 选项数据 ===
	private void drawSoundOptions(Graphics graphics) {
		// 绘制背景
		Draw.fillBackground(graphics);
		graphics.setColor((int) 5435109);
		graphics.drawString((String) "是否开启声音？",
				(int) Device.centerX,
				(int) (Device.centerY - 4),
				(int) 33);
		graphics.drawString((String) "开启声音，增强游戏体验",
				(int) Device.centerX,
				(int) (Device.centerY + 4),
				(int) 17);
		drawSoftKey(graphics, (byte) 1, (byte) 1);
		drawSoftKey(graphics, (byte) 2, (byte) 2);
	}

	private void applyVolumeSettings() {
		setSoundOn(Settings.vibration);
		setVolume(percentToVolume(Settings.volume));
	}

	private void saveVolume() {
		Settings.vibration = soundOn;
		Settings.volume = (byte) volumeToSteps(volume);
	}

	// === 选项命令处理 ===
	private void initOptionsFromConfig() {
		final byte[] icons;
		if (!GameConfig.soundEnabled) {
			icons = new byte[]{2, 3};
			optionIds = icons;
		} else {
			if (!Device.canVibrate) {
				icons = new byte[]{0, 1};
				optionIds = icons;
			} else {
				icons = new byte[]{0, 1, 2, 3};
				optionIds = icons;
			}
		}
		final Rect rect;
		rect = PagePanel.getInstance().contentRect(Game.getInstance().viewArea);
		optionList = new ListLayout(rect, optionIds.length, iconSet.tileHeight() + 10, 5);

		optionCursor = optionList.cursor();
		optionCursor.select(1);
		optionCursor.setEnabled(0, false);
		if (optionIds.length > 2) {
			optionCursor.setEnabled(2, false);
		}
	}

	private void handleOptionInput() {
		int oldCursor = optionCursor.selected();
		updateFocus();
		int cursorPos = optionCursor.selected();
		if (BaseCanvas.input.isPressed(Keys.DOWN)
				|| BaseCanvas.input.isPressed(Keys.UP)) {
			if (optionIds.length > 2) {
				if (oldCursor == 1) {
					optionCursor.select(3);
				} else {
					optionCursor.select(1);
				}
			}
		} else if (BaseCanvas.input.isPressed(Keys.LEFT)) {
			switch (cursorPos) {
			case 1:
				changeVolume(false);
				break;
			case 3:
				setSoundOn(false);
				break;
			}
		} else if (BaseCanvas.input.isPressed(Keys.RIGHT)) {
			switch (cursorPos) {
			case 1:
				changeVolume(true);
				break;
			case 3:
				setSoundOn(true);
				break;
			}
		} else if (BaseCanvas.input.isPressed(Keys.RIGHT_SOFT)
				|| isKeyPressed(Keys.RIGHT_SOFT)) {
			backKey.fire(5);
		}
	}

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

	private void drawOptions(Graphics graphics) {
		PagePanel page = PagePanel.getInstance();
		page.setBounds(cursorRect);
		int centerX = page.frame.centerX();
		int yPos = page.frame.top() + 5;
		ListCursor cursor = optionList.cursor();
		int firstIndex = cursor.firstVisible();
		int lastIndex = cursor.lastVisible();
		int cursorIndex = cursor.selected();
		int drawY = optionList.startY();
		int anchor = 17;
		int ySpace = optionList.gap;
		int sliderWidth = optionList.itemHeight + ySpace;
		int arrowHalf = Draw.charWidth * 3;
		if (Device.canVibrate && GameConfig.soundEnabled) {
			iconFont.paint(graphics, centerX, drawY);
			int index = iconFont.frame();
			iconFont.drawFrame(graphics, index, 3, centerX, PagePanel.instance.titleRect.y
					+ PagePanel.instance.titleRect.height + 3);
		}
		for (int index = firstIndex; index <= lastIndex; index++) {
			byte cfg = optionIds[index];
			if (index == cursorIndex) {
				drawScoreFont(graphics, centerX + arrowHalf, centerX - arrowHalf,
						drawY + Draw.lineHeight / 2);
			}
			switch (cfg) {
			case 0:
				iconSet.drawTile(graphics, 1, 0, centerX, drawY, anchor);
				break;
			case 1:
				if (volume > 0) {
					graphics.setColor(7825255);
				} else {
					graphics.setColor(15928589);
				}
				graphics.drawString((String) "关 -", (int) (centerX - Draw.charWidth),
						(int) drawY, (int) 24);
				graphics.setColor(15928589);
				graphics.drawString(volume + "", (int) (centerX), (int) drawY,
						(int) 17);
				if (volume > 0) {
					graphics.setColor(15928589);
				} else {
					graphics.setColor(7825255);
				}
				graphics.drawString((String) "+ 开", (int) (centerX + Draw.charWidth),
						(int) drawY, (int) 20);
				break;
			case 2:
				iconSet.drawTile(graphics, 0, 0, centerX, drawY, anchor);
				break;
			case 3:
				if (soundOn) {
					graphics.setColor(15100779);
					graphics.drawString((String) "开",
							(int) (centerX + Draw.charWidth),
							(int) drawY, (int) (anchor));
					graphics.setColor(418656);
					graphics.drawString((String) "关",
							(int) (centerX - Draw.charWidth),
							(int) drawY, (int) (anchor));
				} else {
					graphics.setColor(418656);
					graphics.drawString((String) "开",
							(int) (centerX + Draw.charWidth),
							(int) drawY, (int) (anchor));
					graphics.setColor(15100779);
					graphics.drawString((String) "关",
							(int) (centerX - Draw.charWidth),
							(int) drawY, (int) (anchor));
				}
				break;
			default:
				break;
			}
			drawY += sliderWidth;
		}
	}

	public void saveAndExitOptions() {
		saveVolume();
		Game.setVolume(Settings.volume);
		refreshCursor();
	}

	private void setSoundOn(boolean enabled) {
		if (enabled) {
			GameApp.getInstance().vibrate(500);
		}
		this.soundOn = enabled;
	}

	private void setVolume(int percent) {
		volume = (byte) percent;
		Game.setVolume(volumeToSteps(percent));
	}

	private int percentToVolume(int percent) {
		return 5 * percent / 100;
	}

	private int volumeToSteps(int volumeLevel) {
		return volumeLevel * 100 / 5;
	}

	// === 帮助页面 ===
	private void selectMenuItem(int newIndex) {
		int index = PagePanel.getInstance().contentRect(cursorRect).width - 5;
		selectedIndex = (byte) newIndex;
		String text = dialog.prepareText(GameConfig.helpPages[selectedIndex]);
		dialog.helpText = dialog.helpLayout.layout(text, index);
	}

	private void handleMenuInput() {
		dialog.setScrollSpeed(0);
		dialog.update();
		updateFocus();
		if (BaseCanvas.input.isPressed(Keys.LEFT)) {
			if (selectedIndex > 0) {
				moveUp();
			}
		} else if (BaseCanvas.input.isPressed(Keys.RIGHT)) {
			int menuCount = getMenuCount();
			if (selectedIndex < menuCount - 1) {
				moveDown();
			}
		}
		if (BaseCanvas.input.isPressed(Keys.RIGHT_SOFT)
				|| isKeyPressed(Keys.RIGHT_SOFT)) {
			backKey.fire(4);
		}
	}

	public void updateFocus() {
		// 左右键时让对应箭头闪动
		if (BaseCanvas.input.isPressed(Keys.LEFT)) {
			hudFontShadow.setAction(1);
		} else if (BaseCanvas.input.isPressed(Keys.RIGHT)) {
			hudFont.setAction(1);
		}
	}

	public void moveUp() {
		PagePanel page = PagePanel.getInstance();
		selectMenuItem(selectedIndex - 1);
		dialog.showPagedText(dialog.helpText, page.contentRect(cursorRect));
	}

	public void moveDown() {
		PagePanel page = PagePanel.getInstance();
		selectMenuItem(selectedIndex + 1);
		dialog.showPagedText(dialog.helpText, page.contentRect(cursorRect));
	}

	public void refreshCursor() {
		PagePanel.getInstance().close();
	}

	public int getMenuCount() {
		return GameConfig.helpPages.length;
	}

	public void drawValueLabel(Graphics graphics,
			int value, int labelIndex, int valueIndex, int totalValue) {
		int[] targetData = Util.digits(labelIndex);
		int[] currentData = Util.digits(value);
		int[] slashData = new int[1];
		int y = valueIndex - currentData.length * tileSet.tileWidth();
		int currentY = valueIndex + tileSet.tileWidth();
		// 10 为斜杠所在的图块
		slashData[0] = 10;
		tileSet.drawTiles(graphics, currentData, y,
				totalValue, 0, 17);
		tileSet.drawTiles(graphics, slashData, valueIndex,
				totalValue, 0, 17);
		tileSet.drawTiles(graphics, targetData, currentY,
				totalValue, 0, 17);
	}

	private void handleSubmenuInput() {
		dialog.setScrollSpeed(-2);
		dialog.update();
		if (BaseCanvas.input.isPressed(Keys.RIGHT_SOFT)
				|| isKeyPressed(Keys.RIGHT_SOFT)) {
			backKey.fire(3);
		}
	}

	private void showPage(PagePanel page) {
		Object pageObj = null;
		int index = page.contentRect(cursorRect).width - 5;
		switch (state) {
		case 10:
			selectMenuItem(0);
			pageObj = dialog.helpText;
			dialog.setColors(12895428, 3750201, (byte) 0);
			dialog.showPagedText((TextBlock) pageObj, page.contentRect(cursorRect));
			break;
		case 11:
			String msg = dialog.prepareText(GameConfig.aboutText);
			dialog.aboutText = dialog.aboutLayout.layout(msg, index);
			pageObj = dialog.aboutText;
			dialog.setColors(12895428, 3750201, (byte) 0);
			dialog.showText((TextBlock) pageObj, page.contentRect(cursorRect));
			break;
		}
	}

	private void initPage() {
		PagePanel page = PagePanel.getInstance();
		page.open();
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

	private void handleNavigation() {
		PagePanel page = PagePanel.getInstance();
		switch (page.update()) {
		case 1:
			switch (state) {
			case 9:
				handleOptionInput();
				break;
			case 10:
				handleMenuInput();
				break;
			case 11:
				handleSubmenuInput();
				break;
			}
			break;
		case 4:
			page.finishOpen(true);
			switch (state) {
			case 10:
				dialog.showPagedText(dialog.helpText, page.contentRect(cursorRect));
				break;
			case 11:
				dialog.showText(dialog.aboutText, page.contentRect(cursorRect));
				break;
			}
			page.update();
			break;
		case 5:
			page.finishClose(true);
			switch (state) {
			case 10:
				dialog.hideText(dialog.helpText, page.contentRect(cursorRect));
				break;
			case 11:
				dialog.hideText(dialog.aboutText, page.contentRect(cursorRect));
				break;
			}
			if (page.update() == 0) {
				if (isSelecting) {
					returnToGame();
					break;
				}
				returnOrResume();
			}
			break;
		}
	}

	private void drawMainPanel(Graphics graphics, boolean isSubMenu) {
		PagePanel page = PagePanel.getInstance();
		// 游戏中打开时以游戏画面为底
		if (isSelecting) {
			Game.getInstance().paintBackground(graphics);
			Dialog.drawOverlay(graphics, 0, 60);
			inputBlocked = true;
		} else {
			Draw.fillScreen(graphics, 1509898);
			drawSidePanel(graphics);

			if (!compactMode) {
				drawCenteredImage(graphics, Device.centerX, Device.screenHeight - 20);
			}
		}
		page.setBounds(cursorRect);
		page.paint(graphics);
		switch (state) {
		case 9:
			page.drawTitle(graphics, 0);
			drawOptions(graphics);
			break;
		case 10:
			page.drawTitle(graphics, 1);
			dialog.drawText(graphics);
			drawScoreFont(graphics, PagePanel.instance.pageRect.x
					+ PagePanel.instance.pageRect.width + 3, PagePanel.instance.pageRect.x - 3,
					page.frame.top());
			int menuCount = getMenuCount();
			page.drawPageNumber(graphics, selectedIndex + 1, menuCount);
			page.drawArrows(graphics, iconFont,
					(boolean) true);
			break;
		case 11:
			page.drawTitle(graphics, 2);
			dialog.drawText(graphics);
			page.drawArrows(graphics, iconFont,
					(boolean) false);
			break;
		}
		if (!page.isAnimating()) {
			drawSoftKey(graphics, (byte) 2, (byte) 4);
		}
	}

	public void enterGame() {
		clearPanelSprite();
		clearCachedImage();
		logoImage = null;
		setState((byte) 8);
		helpScreen.release();
	}

	// 按精灵状态推进动画
	public void updateSprite(SlideItem sprite) {
		switch (sprite.state()) {
		case 2:
		case 4:
			sprite.step(true, (byte) 1);
			if (sprite.state() == 1) {
				sprite.moveTo(
						sprite.y(),
						sprite.targetY());
			}
			break;
		case 3:
		case 5:
			sprite.step(true, (byte) 0);
			break;
		case 6:
		case 8:
			sprite.step(false, (byte) 1);
			if (sprite.state() == 1) {
				sprite.moveTo(
						sprite.y(),
						sprite.targetY());
			}
			break;
		case 7:
		case 9:
			sprite.step(false, (byte) 0);
			break;
		}
	}

	public void enterMenu() {
		inputBlocked = true;
		menuCursor.reset();
		showHint = false;
	}

	public void returnToGame() {
		setState((byte) 8);
	}

	public void closeExitConfirm(boolean enabled) {
		confirmingExit = false;
	}

	public void handleMainMenuInput() {
		if (BaseCanvas.input.isPressed(Keys.UP)) {
			if (!confirmingExit) {
				menuCursor.moveUp();
			}
		} else if (BaseCanvas.input.isPressed(Keys.DOWN)) {
			if (!confirmingExit) {
				menuCursor.moveDown();
			}
		} else if (BaseCanvas.input.isPressed(Keys.LEFT_SOFT)
				|| isKeyPressed(Keys.LEFT_SOFT)) {
			if (confirmingExit) {
				leftKey.fire(38);
			} else {
				leftKey.fire(18);
			}
		} else if (BaseCanvas.input.isPressed(Keys.RIGHT_SOFT)
				|| isKeyPressed(Keys.RIGHT_SOFT)) {
			if (confirmingExit) {
				backKey.fire(34);
			} else {
				backKey.fire(29);
			}
		}
	}

	public void executeMenuItem() {
		int cursorIndex = menuCursor.selected();
		switch (menuIds[cursorIndex]) {
		case 1:
			Game.getInstance().closeMenu();
			inputBlocked = false;
			break;
		case 2:
			openOptions(true);
			break;
		case 6:
			openHelp(true);
			break;
		case 7:
			Game.getInstance().retry();
			inputBlocked = false;
			break;
		case 8:
			confirmingExit = true;
			Dialog.getInstance().prepareText("确定返回主菜单吗？");
			break;
		}
	}

	public void drawMainMenu(Graphics graphics) {
		drawMenuBackground(graphics);
		if (confirmingExit) {
			Dialog.getInstance().paint(graphics);
		}
		drawSoftKey(graphics, (byte) 1, (byte) 1);
		drawSoftKey(graphics, (byte) 2, (byte) 4);
	}

	public void drawScoreFont(Graphics graphics,
			int damage, int target, int firstHitDelta) {
		int firstIndex = hudFont.frame();
		hudFont.drawFrame(graphics, firstIndex, 0, damage, firstHitDelta);
		int secondIndex = hudFontShadow.frame();
		hudFontShadow.drawFrame(graphics, secondIndex, 2, target, firstHitDelta);
		hudFont.nextFrame();
		if (hudFont.isLastFrame()) {
			hudFont.setAction(0);
		}
		hudFontShadow.nextFrame();
		if (hudFontShadow.isLastFrame()) {
			hudFontShadow.setAction(0);
		}
	}

	// 重置加载进度
	private void resetLoadStep() {
		loadStep = 0;
	}

	// === 加载屏幕 ===
	private void loadResources() {
		if (!progressBarDone) {
			Resources.preload();
			dialog.init();
			progressBarDone = true;
		}
	}

	private void initMenusOnce() {
		if (!isLoaded) {
			initHud();
			initMenus();
			isLoaded = true;
		}
	}

	// 每帧推进 5 步，按步数分批加载数据与资源
	private void advanceLoading() {
		if (loadStep != 100) {
			if (loadStep <= 5) {
				switch (loadStep) {
				case 5:
					Game.stopMusic();
					if (GameConfig.soundEnabled) {
						Game.loadMusic("/r4", "menu.mid",
								1);
						Game.setVolume(Settings.volume);
					}
					break;
				}
			} else if (loadStep <= 60) {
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
					helpScreen.load();
					break;
				}
			}
			loadStep += 5;
		} else {
			finishLoading();
		}
	}

	public void drawLoadingBar(Graphics graphics) {
		Draw.fillBackground(graphics);
		drawProgress(graphics, loadStep);
	}

	private void finishLoading() {
		initSlots(mainCursor.visibleCount());
		setState((byte) 23);
		mainCursor.reset();
		Settings.getInstance().register("lastLevel", (byte) 6);
	}

	public void drawProgress(Graphics graphics, int progress) {
		int barWidth = 120;
		int barHeight = 2;
		int fillWidth = barWidth * progress / 100;
		int barHeight2 = 2;
		int bgColor = 11305563;
		int fillColor = 14996656;
		int barX = (Device.screenWidth - barWidth) / 2;
		int barY = Device.screenHeight - 52;
		graphics.setColor(bgColor);
		graphics.fillRect(barX, barY, barWidth, barHeight);
		graphics.setColor(fillColor);
		graphics.fillRect(barX, barY, fillWidth, barHeight2);
	}

	private void resetProgress() {
		progress.setAlpha(0);
	}

	private void updateProgress() {
		int progressValue = progress.alpha();
		progressValue += 20;
		progress.setAlpha(progressValue);
		if (progress.alpha() >= 255) {
			setState((byte) 23);
			mainCursor.reset();
		}
	}

	private void drawLogo(Graphics graphics) {
		drawBackground(graphics, true);
		progress.paint(graphics, Device.centerX,
				pageX, 17);
	}

	private void initGlowEffect() {
		progressBar = new GlowEffect();
		int duration = 66;
		if (Device.screenType == 13) {
			duration = 96;
		}
		progressBar.setup(13709889, 16760642,
				7609894, 9135398, 15, duration);
	}

	private void drawButtonPanel(Graphics graphics, int x, int y) {
		Gradient tileMap = progressBar.gradient();
		Rect shadowRect = new Rect();
		shadowRect.x = x;
		shadowRect.y = y;
		shadowRect.width = 64;
		shadowRect.height = 45;
		if (Device.screenHeight <= 220) {
			shadowRect.width = 42;
			shadowRect.height = 35;
		}
		Rect cutRect = new Rect();
		cutRect.x = shadowRect.x;
		cutRect.y = shadowRect.y + shadowRect.height;
		cutRect.width = 99;
		cutRect.height = tileMap.height()
				- shadowRect.height;
		if (Device.screenHeight <= 220) {
			cutRect.width = 67;
			cutRect.height = 16;
		}
		Draw.saveClip(graphics);
		Draw.clipTo(graphics, shadowRect);
		tileMap.paint(graphics, shadowRect.x,
				shadowRect.y, cutRect.width, false);
		Draw.clipTo(graphics, cutRect);
		tileMap.paint(graphics, shadowRect.x,
				shadowRect.y, cutRect.width, false);
		Draw.restoreClip(graphics);
		progressBar.update();
	}

	public void drawCenteredImage(Graphics graphics, int centerX, int y) {
		if (titleImage != null) {
			int x = 0;
			if (Device.screenHeight <= 220) {
				x = centerX - titleImage.getWidth() / 2 + 96;
			} else {
				x = centerX - titleImage.getWidth() / 2 + 130;
			}
			drawButtonPanel(graphics, x, y
					- titleImage.getHeight());
			graphics.drawImage(titleImage, centerX, y, 33);
		}
	}

	private void playMenuMusic() {
		if (Game.isSoundOn()) {
			Game.playMusic("menu.mid", -1);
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

	public void activateMainItem() {
		if (BaseCanvas.input.isPressed(Keys.UP)) {
			mainCursor.scrollUp(1);
			resetItemScroll();
		} else if (BaseCanvas.input.isPressed(Keys.DOWN)) {
			resetItemScroll();
			mainCursor.scrollDown(1);
		} else if (BaseCanvas.input.isPressed(Keys.LEFT_SOFT)
				|| isKeyPressed(Keys.LEFT_SOFT)) {
			leftKey.fire(17);
		}
	}

	private void drawMainScreen(Graphics graphics) {
		if (slotSprites[0].state() == 0) {
			return;
		}
		drawBackground(graphics, false);
		drawSoftKey(graphics, (byte) 1, (byte) 1);
	}

	private void drawBackground(Graphics graphics, boolean hideOption) {
		Draw.fillScreen(graphics, 1509898);
		drawSidePanel(graphics);
		if (!compactMode) {
			drawCenteredImage(graphics, Device.centerX,
					Device.screenHeight - 20);
		}
		if (hideOption) {
			return;
		}
		drawItemList(graphics, mainList, mainMenuIds);
	}

	public void resetItemScroll() {
		scrollOffset = 0;
	}

	public void drawItemList(Graphics graphics, ListLayout config, byte[] ids) {
		ListCursor cursor = config.cursor();
		int firstIndex = cursor.firstVisible();
		int lastIndex = cursor.lastVisible();
		int targetIndex = cursor.selected();
		int scrollIndex = cursor.previous();
		int baseY = 10;
		int ySpeedStep = config.itemHeight + config.gap;
		int positionDirection = 10;
		int centerStep = 0;
		for (int index = firstIndex; index <= lastIndex; index++) {
			int currentY = Device.screenWidth + 10;
			if (getState() == 23) {
				currentY = slotSprites[centerStep].x();
			} else if (getState() == 25) {
				currentY = itemSprites[centerStep].x();
			}
			int frameId = cursorSprite.frame();
			// 光标切换时的缩进动画
			if (index == scrollIndex && scrollOffset < positionDirection
					&& scrollIndex != targetIndex) {
				currentY = currentY - 10 + scrollOffset;
				scrollOffset += 4;
			}
			if (index == targetIndex) {
				if (scrollOffset < positionDirection
						&& scrollIndex != targetIndex) {
					currentY -= scrollOffset;
					scrollOffset += 4;
				} else {
					currentY -= 10;
				}
				cursorSprite
						.drawFrame(graphics, frameId, 0,
								currentY - 110,
								baseY + 20);
				cursorSprite.nextFrame();
			}
			byte itemId = ids[index];
			int lineHeight = menuFont.frameRect(itemId).width / 2;
			menuFont.drawFrame(graphics, itemId, 0, currentY
					- 13 - lineHeight, baseY + 11);
			baseY += ySpeedStep;
			centerStep++;
		}
	}

	private void drawSidePanel(Graphics graphics) {
		int panelDrawX = 107;
		int panelDrawY = Device.centerY - 52;
		if (Device.screenHeight < 320) {
			panelDrawX = 45;
			panelDrawY = Device.screenHeight - 52;
		}
		if (compactMode) {
			panelDrawY = Device.centerY;
		}
		panelSprite.paint(graphics, panelDrawX, panelDrawY);
		panelSprite.nextFrame();
	}

	private void drawMenuBackground(Graphics graphics) {
		Dialog.drawOverlay(graphics, 0, 60);
		drawMenuItemsList(graphics);
	}

	private void drawMenuItemsList(Graphics graphics) {
		ListCursor cursor = menuList.cursor();
		int firstIndex = cursor.firstVisible();
		int lastIndex = cursor.lastVisible();
		int targetIndex = cursor.selected();
		int startY = menuList.startY();
		int itemCount = menuList.itemHeight + menuList.gap;
		int currentY = startY;
		int centerX = Device.centerX;
		for (int index = firstIndex; index <= lastIndex; index++) {
			byte itemId = menuIds[index];
			int frameId = cursorSprite.frame();
			if (index == targetIndex) {
				cursorSprite
						.drawFrame(graphics, frameId, 0,
								centerX - 55,
								currentY + 11);
				cursorSprite.nextFrame();
			}
			menuFont.drawFrame(graphics, itemId, 0, centerX,
					currentY);
			currentY += itemCount;
		}
	}

	public void runMainItem() {
		int selectedIndex = mainCursor.selected();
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
			openLevelSelect();
			break;
		default:
			break;
		}
	}

	private void restoreGame() {
		int level = Game.getInstance().savedZone;
		int clerkId = Game.getInstance().savedStage;
		Game.getInstance().startLevel(level, clerkId);
	}

	private void startFromBeginning() {
		Game.getInstance().startLevel(8, 1);
	}

	public void openOptions(boolean enabled) {
		isSelecting = enabled;
		setState((byte) 9);
	}

	public void openHelp(boolean enabled) {
		isSelecting = enabled;
		setState((byte) 10);
	}

	public void openLevelSelect() {
		setState((byte) 11);
	}

	public void openSavedLevel() {
		Settings.save();
		Game.stopMusic();
		GameApp.getInstance().exit();
	}

	public void returnOrResume() {
		BaseCanvas.input.reset();
		if (state == 31) {
			setState((byte) 5);
		} else {
			setState((byte) 23);
		}
	}

	private void setStage(byte next) {
		switch (next) {
		case 1:
			// 新游戏：清档并播放开场剧情文字
			Settings.clear();
			Settings.getInstance().setEnabled(false);
			Settings.getInstance().write("hasRecord", (byte) 9);
			Hero.getInstance().bag.items.
					setList(new Vector());
			String msg = GameConfig.storyLines[GameConfig.storyLines.length - 1];
			int width = Dialog.textWidth();
			dialog.storyText = dialog.storyLayout.layout(msg, width);
			dialog.setColors(12895428, 3750201, (byte) 0);
			Rect rect = new Rect(0, 0, Device.screenWidth, Device.screenHeight);
			dialog.storyScroller.setArea(rect);
			dialog.storyScroller.setText(dialog.storyText);
			dialog.storyScroller.start();
			break;
		case 2:
			loadImage();
			logoY = (short) Device.screenHeight;
			break;
		}
		stage = next;
	}

	private void advanceProgress() {
		setStage((byte) 1);
	}

	private void updateStage() {
		switch (stage) {
		case 1:
			scrollStory();
			break;
		case 2:
			scrollLogo();
			break;
		}
	}

	private void scrollStory() {
		int step = -1;
		if (BaseCanvas.input.isHeld(Keys.UP)) {
			step -= 4;
		} else if (BaseCanvas.input.isHeld(Keys.DOWN)) {
			step += 4;
		}
		dialog.storyScroller.scroll(step);
		if (dialog.storyScroller.isFinished()) {
			setStage((byte) 2);
		}
	}

	private void scrollLogo() {
		if (logoY > minLogoY) {
			int step = -2;
			if (BaseCanvas.input.isHeld(Keys.UP)) {
				step -= 2;
			} else if (BaseCanvas.input.isHeld(Keys.DOWN)) {
				step += 4;
			}
			logoY += step;
			if (logoY <= minLogoY) {
				logoY = minLogoY;
			}
		} else if (BaseCanvas.input.anyPressed() || isKeyPressed(100L)) {
			transitionScreen = null;
			setState((byte) 4);
		}
	}

	private void drawStage(Graphics graphics) {
		switch (stage) {
		case 1:
			Draw.fillBackground(graphics);
			dialog.drawText(graphics);
			break;
		case 2:
			// 绘制Logo
			Draw.fillScreen(graphics, 16777215);
			int logoX = Device.centerX;
			short logoY = this.logoY;
			graphics.drawImage(logoImage,
					logoX, logoY, 3);
			break;
		}
	}

	private void loadImage() {
		PackReader imageReader = new PackReader("/r0", false);
		String[] imageIds = new String[]{"logoEnd.png"};
		PackEntry[] logoImages = imageReader.readAll(imageIds);
		if (logoImage == null) {
			logoImage = logoImages[0].image();
		}
	}

	public void drawSoftKey(Graphics graphics, byte positionId, byte keyId) {
		int xBase;
		int yBase;
		// 1 为左软键位，2 为右软键位；设备可交换左右
		switch (positionId) {
		case 1:
			if (Device.softKeysSwapped) {
				yBase = Device.screenWidth - 5;
				xBase = 40;
			} else {
				yBase = 5;
				xBase = 36;
			}
			break;
		case 2:
			if (Device.softKeysSwapped) {
				yBase = 5;
				xBase = 36;
			} else {
				yBase = Device.screenWidth - 5;
				xBase = 40;
			}
			break;
		default:
			return;
		}
		int rightX = Device.screenHeight - 0;
		SoftKey softKey = null;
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
		softKey.paint(graphics, yBase, rightX,
				xBase);
	}

	public SoftKey getSoftKey(byte keyId) {
		SoftKey softKey = null;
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
		if (!Device.hasTouch) {
			return false;
		}

		boolean pressed = false;
		if (BaseCanvas.touch.isTouched()) {
			if (identifier == Keys.LEFT_SOFT) {
				if (BaseCanvas.touch.hit(0, Device.screenHeight
						- 32, 40, 32)) {
					pressed = true;
				}
			} else if (identifier == Keys.RIGHT_SOFT) {
				if (BaseCanvas.touch.hit(Device.screenWidth
						- 40, Device.screenHeight - 32, 40, 32)) {
					pressed = true;
				}
			} else if (identifier == 101L) {
				if (BaseCanvas.touch.hit(Device.centerX
						- 21, Device.screenHeight - 20, 42, 20)) {
					pressed = true;
				}
			} else if (identifier == 100L) {
				pressed = true;
			} else if (identifier == 102L) {
				if (Device.model == 23) {
					return false;
				}
				if (BaseCanvas.touch.hit(VirtualPad.buttonRects[0][0],
						VirtualPad.buttonRects[0][1],
						VirtualPad.buttonRects[0][2],
						VirtualPad.buttonRects[0][3])) {
					pressed = true;
				}
			} else if (identifier == 104L) {
				if (Device.model == 23) {
					return false;
				}
				if (BaseCanvas.touch.hit(VirtualPad.buttonRects[2][0],
						VirtualPad.buttonRects[2][1],
						VirtualPad.buttonRects[2][2],
						VirtualPad.buttonRects[2][3])) {
					VirtualPad.skillKey.highlight(99);
					pressed = true;
				}
			} else if (identifier == 105L) {
				if (Device.model == 23) {
					return false;
				}
				if (BaseCanvas.touch.hit(VirtualPad.buttonRects[3][0],
						VirtualPad.buttonRects[3][1],
						VirtualPad.buttonRects[3][2],
						VirtualPad.buttonRects[3][3])) {
					VirtualPad.jumpKey.highlight(99);
					pressed = true;
				}
			} else if (identifier == 106L) {
				if (Device.model == 23) {
					return false;
				}
				if (BaseCanvas.touch.hit(VirtualPad.buttonRects[4][0],
						VirtualPad.buttonRects[4][1],
						VirtualPad.buttonRects[4][2],
						VirtualPad.buttonRects[4][3])) {
					VirtualPad.attackKey.highlight(99);
					pressed = true;
				}
			}
		}
		return pressed;
	}

	// === 选关 ===
	private void initLevelCursor() {
		if (levelCursor == null) {
			levelCursor = new ListCursor(GameConfig.levelList.length, 12);
		}
	}

	private void handleLevelInput() {
		if (BaseCanvas.input.isHeld(Keys.DOWN)) {
			levelCursor.moveDown();
		} else if (BaseCanvas.input.isHeld(Keys.UP)) {
			levelCursor.moveUp();
		} else if (BaseCanvas.input.isPressed(Keys.LEFT_SOFT)
				|| isKeyPressed(Keys.LEFT_SOFT)) {
			leftKey.fire(6);
		} else if (BaseCanvas.input.isPressed(Keys.RIGHT_SOFT)
				|| isKeyPressed(Keys.RIGHT_SOFT)) {
			backKey.fire(9);
		}
	}

	public void initLevel() {
		int selectedIndex = levelCursor.selected();
		byte zoneId = GameConfig.levelList[selectedIndex][0];
		byte clerkId = GameConfig.levelList[selectedIndex][1];
		Game.getInstance().startLevel(zoneId, clerkId);
	}

	private void drawLevelList(Graphics graphics) {
		Draw.fillBackground(graphics);
		ListCursor cursor = levelCursor;
		int ySize = 20;
		int startY = dialog.lineY(0)
				- cursor.visibleCount() * ySize / 2;
		int firstIndex = cursor.firstVisible();
		int lastIndex = cursor.lastVisible();
		int targetIndex = cursor.selected();
		int baseY = Device.centerX;
		for (int index = firstIndex; index <= lastIndex; index++) {
			int currentY = startY + (index - firstIndex)
					* ySize;
			int displayColor = (index == targetIndex) ? 65280
					: 16777215;
			byte zoneId = GameConfig.levelList[index][0];
			byte clerkId = GameConfig.levelList[index][1];
			String text = (String) (""
					+ zoneId
					+ "_"
					+ clerkId);
			graphics.setColor(displayColor);
			graphics.drawString(text, baseY, currentY,
					(int) 65);
		}
		drawSoftKey(graphics, (byte) 1, (byte) 1);
		drawSoftKey(graphics, (byte) 2, (byte) 4);
	}

	// === 软键资源 ===
	public void loadAssets() {
		PackReader packReader = new PackReader("/r1", false);
		String[] imageIds = new String[]{"ui2.png"};
		PackEntry[] imageData = packReader.readAll(imageIds);
		PackEntry uiData = imageData[0];
		TileSet tileSet = TileSet
				.create(uiData.image(), 4, 1);
		TouchController joy = TouchController.getInstance();
		leftKey = new SoftKey(tileSet, 0);
		rightKey = new SoftKey(tileSet, 1);
		upKey = new SoftKey(tileSet, 2);
		backKey = new SoftKey(tileSet, 3);
		leftKey.attach(joy);
		rightKey.attach(joy);
		upKey.attach(joy);
		backKey.attach(joy);
	}

	public static void loadHudAssets() {
		PackReader packReader = new PackReader("/r1", false);
		String[] hudIds = new String[]{
				"ui21.png",
				"ui24.png",
				"ui24.sprite",
		};
		PackEntry[] hudEntries = packReader
				.readAll(hudIds);
		if (iconSet == null) {
			iconSet = TileSet.create(
					hudEntries[0].image(), 2, 1);
		}
		if (hudFont == null) {
			Image icons = hudEntries[1].image();
			SpriteData spriteData = new SpriteData(
					hudEntries[2]);
			hudFont = new Sprite(icons, spriteData);
			hudFontShadow = new Sprite(hudFont);
		}
		packReader = new PackReader("/r12", false);
		String[] fontIds = new String[]{"uif9.png",
				"uif9.sprite"};
		PackEntry[] fontEntries = packReader
				.readAll(fontIds);
		if (iconFont == null) {
			Image icons = fontEntries[0].image();
			SpriteData spriteData = new SpriteData(
					fontEntries[1]);
			iconFont = new Sprite(icons, spriteData);
			iconFont.setAction(0);
		}
	}

	public static void clearCachedImage() {
		cachedImage = null;
	}

	// === 菜单图片 ===
	public void loadMenuImages() {
		PackReader packReader = new PackReader("/r1", false);
		String[] fileNames = new String[]{"ui13.png",
				"ui13.sprite", "ui25.png", "ui26.png",
				"ui27.png", "ui14.png", "ui14.sprite",
				"ui11.png", "ui11.sprite"
		};
		PackEntry[] imageIds = packReader
				.readAll(fileNames);
		if (menuFont == null) {
			Image font = imageIds[0].image();
			SpriteData spriteData = new SpriteData(imageIds[1]);
			menuFont = new Sprite(font, spriteData);
		}
		PagePanel.setImages(imageIds[2].image(), imageIds[3]
				.image());
		if (tileSet == null) {
			tileSet = TileSet.create(imageIds[4].image(), 1,
					11);
		}
		if (cursorSprite == null) {
			Image cursorFont = imageIds[5].image();
			cursorSprite = new Sprite(cursorFont,
					new SpriteData(imageIds[6]));
		}
		if (panelSprite == null) {
			Image panelFont = imageIds[7].image();
			panelSprite = new Sprite(panelFont,
					new SpriteData(imageIds[8]));
		}
		if (!compactMode) {
			if (titleImage == null) {
				fileNames = new String[]{"ui12.png"};
				imageIds = packReader.readAll(fileNames);
				titleImage = imageIds[0].image();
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
		if (offscreen == null) {
			offscreen = Image.createImage(Device.screenWidth, Device.screenHeight);
			offscreenGraphics = offscreen.getGraphics();
		}
	}

	private void drawOffscreen(Graphics graphics) {
		drawState(offscreenGraphics);
		graphics.drawImage(offscreen, 0, 0, 20);
	}

	/**
	 * 主菜单确认选中项：新游戏/继续需要先检查存档。
	 */
	public void advanceMainMenu() {
		int selectedIndex = mainCursor.selected();
		byte itemId = mainMenuIds[selectedIndex];
		if (itemId == 0) {
			if (Settings.getInstance().hasRecord()) {
				openConfirm((byte) 1);
				return;
			}
		} else if (itemId == 1) {
			if (!Settings.getInstance().hasRecord()) {
				openConfirm((byte) 2);
				return;
			}
		} else if (itemId == 5) {
			setState((byte) 33);
			helpScreen.showPage((byte) 6);
			return;
		} else if (itemId == 9) {
			setState((byte) 33);
			helpScreen.showPage((byte) 5);
			return;
		}
		setState((byte) 25);
	}

	// === 菜单项滑入动画 ===
	public void initSlots(int count) {
		createSlotSprites(count);
		createItemSprites(count);
	}

	private void createSlotSprites(int count) {
		slotSprites = new SlideItem[count];
		for (int i = 0; i < slotSprites.length; i++) {
			if (slotSprites[i] == null) {
				slotSprites[i] = new SlideItem();
				slotSprites[i].setX(Device.screenWidth + 10);
				slotSprites[i].setState((byte) 0);
			}
		}
	}

	public void resetSlots() {
		for (int i = 0; i < slotSprites.length; i++) {
			slotSprites[i].setState((byte) 0);
		}
	}

	public void updateSlotSprites() {
		for (int i = 0; i < slotSprites.length; i++) {
			switch (slotSprites[i].state()) {
			case 0:
				animateSlots();
				break;
			case 1:
				setState((byte) 5);
				return;
			case 4:
				slotSprites[i].step(true, (byte) 1);
				break;
			default:
				break;
			}
		}
	}

	private void animateSlots() {
		for (int i = 0; i < slotSprites.length; i++) {
			int targetX = Device.screenWidth + 240 - i * 40;
			int currentY = slotSprites[i].y();
			slotSprites[i].slide(targetX, currentY, -30, -3,
					(byte) 4);
		}
	}

	private void createItemSprites(int count) {
		itemSprites = new SlideItem[count];
		for (int i = 0; i < itemSprites.length; i++) {
			if (itemSprites[i] == null) {
				itemSprites[i] = new SlideItem();
				itemSprites[i].setX(Device.screenWidth + 200);
			}
		}
		positionItemSprites();
	}

	public void layoutSprites() {
		positionItemSprites();
	}

	public void updateItemSprites() {
		for (int i = 0; i < itemSprites.length; i++) {
			switch (itemSprites[i].state()) {
			case 3:
				itemSprites[i].step(true, (byte) 0);
				if (itemSprites[i].state() == 0) {
					runMainItem();
				}
				break;
			default:
				break;
			}
		}
	}

	public void positionItemSprites() {
		for (int i = 0; i < itemSprites.length; i++) {
			int targetX = Device.screenWidth + 10;
			int currentY = itemSprites[i].y();
			itemSprites[i].slide(targetX, currentY,
					25 - i * 4, 3, (byte) 3);
		}
	}

	// === 声音询问与帮助画面 ===
	private void openSettingsScreen() {
		settingsScreen = new MessageScreen(GameConfig.soundEnabled);
	}

	private void updateSettingsScreen() {
		settingsScreen.update();
	}

	private void drawSettingsScreen(Graphics graphics) {
		settingsScreen.paint(graphics);
		if (settingsScreen.isDone()) {
			if (settingsScreen.accepted) {
				initOptions();
			} else {
				applySoundSettings();
			}
			settingsScreen = null;
			enterLoading();
		}
	}

	private void createHelpScreen() {
		Rect boxRect = new Rect();
		boxRect.x = 0;
		boxRect.width = Device.screenWidth;
		boxRect.y = 0;
		boxRect.height = Device.screenHeight - getBarHeight();
		helpScreen = new MessageScreen(boxRect);
	}

	private void idleStep() {
	}

	private void updateHelpScreen() {
		helpScreen.update();
	}

	private void drawHelpScreen(Graphics graphics) {
		helpScreen.paint(graphics);
	}

}
