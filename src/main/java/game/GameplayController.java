package game;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

import app.input.KeyMap;
import app.ui.AnimationFrame;
import app.ui.GameCanvas;
import app.ui.GameConfig;
import app.ui.MediaResource;
import app.ui.ResourceLoader;
import app.ui.TileSheet;
import app.ui.Utils;
import game.carousel.Slot;
import game.combat.Actor2;
import game.combat.CameraController;
import game.combat.MatchScreen;
import game.event.WaypointTrigger;
import game.shop.BattleShop;
import game.task.TaskManager;
import game.task.TaskRegistry;
import layout.Oscillator;
import layout.Position;

/**
 * The game in a level: loads a stage, steps and paints it each frame, and runs the screens
 * opened over it. Also the game's music.
 */
public class GameplayController {
	private static GameplayController instance;

	/** The level's tile map, with the camera's view. */
	public Viewport mapRenderer;
	/** The prompt box with two choices. */
	public BattleMenu worldMap = new BattleMenu();
	/** The dialogue and caption box. */
	public BattleMenu battleMenu = worldMap;
	public int chapter;
	public int stageIndex;
	public int worldId;
	public int levelId;
	/** The level the save holds, for Continue. */
	public int savedZone;
	public int savedStage;
	/** Where the player stood when the game was saved (pixels; 0 without a save). */
	private int savedX;
	private int savedY;
	/** The part of the screen the game picture takes. */
	public Position viewArea;

	private byte state;
	private byte subState;
	/** Where a level's data lives: the entries stage<zone>_<stage>.dat and tiles<zone>.png. */
	private static final String LEVEL_PACK = "/r5";
	private CameraController camera;
	/** Shakes the view when a hit lands. */
	private Oscillator shake = new Oscillator();
	/** Frames since the player was defeated; 0 while the player fights. */
	private int defeatTime;

	public static GameplayController getInstance() {
		if (instance == null) {
			instance = new GameplayController();
		}
		return instance;
	}

	public void init() {
		viewArea = new Position(0, 0, app.ui.GameConfig.screenWidth, app.ui.GameConfig.screenHeight);
		BattleShop.getInstance().build();
	}

	/** One frame of the level: the scene and the player, the units, the effects, the camera. */
	public void update() {
		GameData data = GameData.getInstance();
		MainGameCanvas canvas = MainGameCanvas.getInstance();
		if (canvas.inputBlocked) {
			canvas.handleMainMenuInput();
			return;
		}
		if (data.player.getState() == 27) {
			onDefeat();
			return;
		}
		// the right soft key, or a tap on its corner, opens the in-game menu
		if (GameCanvas.keyState.wasPressed(KeyMap.codeCombo) || canvas.isKeyPressed(KeyMap.codeCombo)) {
			canvas.enterMenu();
			return;
		}
		// the map button of a touch screen, shown while no boss fights
		if (canvas.isKeyPressed(102L) && !data.hasAnySlot()) {
			HudOverlay.mapPanel.setValue(43);
		}
		Scene.getInstance().releaseResources();
		Actor2.updateIfVisible(data.liveUnits);
		data.updateActive();
		Actor2.cullDead(ItemData.getInstance().items);
		updateEffects();
		camera.update();
		TaskManager.getInstance().updateActiveTasks(null);
	}

	/** The defeated player: the die music, then the level again. */
	private void onDefeat() {
		if (defeatTime == 0) {
			loadMusic("/r4", "die.mid", 1);
			playMusic("die.mid", 1);
		}
		defeatTime++;
		updateEffects();
		if (defeatTime > 30) {
			retry();
		}
	}

	public void paint(Graphics g) {
		paintBackground(g);
		if (MainGameCanvas.getInstance().inputBlocked) {
			MainGameCanvas.getInstance().drawMainMenu(g);
		}
	}

	/** The game picture with the HUD over it. */
	public void paintBackground(Graphics g) {
		paintScene(g);
		HudOverlay.getInstance().paint(g);
	}

	/** The map, the scene's layers, the actors, the effects and the floating numbers. */
	public void paintScene(Graphics g) {
		Scene scene = Scene.getInstance();
		GameData data = GameData.getInstance();
		EffectPool effects = EffectPool.getInstance();
		mapRenderer.paint(g);
		scene.paintObjects(g);
		scene.paintBackground(g);
		effects.drawLow(g);
		data.drawActive(g);
		Actor2.drawVisible(g, data.liveUnits);
		Actor2.drawVisible(g, ItemData.getInstance().items);
		data.player.draw(g);
		effects.drawPlain(g);
		scene.paintForeground(g);
		effects.drawTop(g);
		FloatText.drawAll(g, HudOverlay.getInstance().scoreGauge);
		scene.paintOverlay(g);
	}

	/**
	 * A level's data (type 23): its tile map, the camera's margins, its task variables and
	 * tasks, its scripts, the scene and its characters, the player, the units and the boss slots.
	 */
	public void readData(DataInputStream dis) throws IOException {
		mapRenderer.load(dis);
		CameraController.readLimits(dis);
		TaskRegistry.getInstance().loadTasks(dis);
		TaskManager.getInstance().loadTasks(dis);
		DataRegistry.getInstance().load(dis);
		Scene.getInstance().load(dis);
		Scene.getInstance().loadNameGroups(dis);
		GameData data = GameData.getInstance();
		data.readPlayer(dis);
		data.readUnits(dis);
		data.readBossIds(dis);
		data.readSlots(dis);
	}

	/**
	 * A game started from the main menu: the save (or, without one, the defaults: the bag's
	 * start items, the level's own player) is read into the stage, the player put where it was saved.
	 */
	public void startLevel(int zone, int stage) {
		SaveManager save = SaveManager.getInstance();
		TaskRegistry.getInstance().reset();
		TaskManager.getInstance().reset();
		save.loadRecord("lastLevel", (byte) 6);
		save.loadRecord("events", (byte) 5);
		enterStageDefault(zone, stage);
		BattleShop.getInstance().build();
		save.loadRecord("bag", (byte) 3);
		save.loadRecord("tasks", (byte) 1);
		save.loadRecord("quests", (byte) 2);
		MatchScreen player = GameData.getInstance().player;
		player.setStats(save.loadPlayerData());
		if (savedX > 0 && zone == savedZone && stage == savedStage) {
			player.setTargetPos(savedX, savedY);
			camera.follow(player, true);
		}
	}

	/** Loads the stage of the zone, places the player and the units, and shows it. */
	public void enterStageDefault(int zone, int stage) {
		worldId = zone;
		levelId = stage;
		defeatTime = 0;
		Scene scene = Scene.getInstance();
		GameData data = GameData.getInstance();
		HudOverlay hud = HudOverlay.getInstance();
		scene.resetScene(true);
		data.clearUnits(true);
		data.clearSlots(true);
		data.releasePlayer(true);
		ItemData.getInstance().items.removeAllElements();
		EffectPool.getInstance().reset(false);
		FloatText.clearAll(true);
		hud.reset();
		if (mapRenderer == null) {
			mapRenderer = new Viewport(GameConfig.screenWidth, GameConfig.screenHeight);
		}
		Actor2.map = mapRenderer;
		MainGameCanvas.loadDataFile(LEVEL_PACK, "stage" + zone + "_" + stage + ".dat", (byte) 23);
		Image tiles = new ResourceLoader(LEVEL_PACK, false).load("tiles" + zone + ".png").createImage();
		mapRenderer.tiles = TileSheet.ofTileSize(tiles, mapRenderer.getCellWidth(), mapRenderer.getCellHeight());
		scene.loadTileImages();
		scene.initAllLayers();
		scene.loadAllImages();
		scene.resolveImages();
		data.loadUiAssets();
		data.linkUnits();
		data.loadEmyAssets();
		data.relinkUnits();
		data.loadBossAssets();
		data.updateSlotAnims();
		data.selectActiveSlot();
		data.loadPlayerFrames(1);
		data.assignPlayerFrame(1);
		data.player.init();
		EffectPool.loadImages();
		hud.loadAssets();
		hud.reinitCells();
		TaskRegistry.getInstance().addListener(TaskManager.getInstance());
		shake.setTarget(mapRenderer.getPosition());
		camera = new CameraController(mapRenderer.getPosition(), mapRenderer, shake);
		camera.follow(data.player, true);
		MainGameCanvas.getInstance().enterGame();
	}

	public void enterStageWithState(int zone, int stage, int cost) {
	}

	public void enterPhaseA() {
	}

	public void enterWorldStage() {
	}

	public void reloadStage() {
	}

	/** Leaves the level for the main menu, through the loading screen that loads the menus again. */
	public void restartStage() {
		MainGameCanvas canvas = MainGameCanvas.getInstance();
		canvas.inputBlocked = false;
		canvas.confirmingExit = false;
		canvas.setState((byte) 4);
	}

	/** The level again from its start. */
	public void retry() {
		stopMusic();
		enterStageDefault(worldId, levelId);
	}

	/** Saves the game: the player's stats, the bag, the flags, the tasks and the level and place reached. */
	public void onCheckpoint() {
		SaveManager save = SaveManager.getInstance();
		save.savePlayerData(GameData.getInstance().player.getStats());
		save.saveRecord("bag", (byte) 3);
		save.saveRecord("events", (byte) 5);
		save.saveRecord("tasks", (byte) 1);
		save.saveRecord("quests", (byte) 2);
		save.saveRecord("lastLevel", (byte) 6);
		save.setMusicOn(true);
		save.saveRecord("hasRecord", (byte) 9);
	}

	public boolean canPause() {
		return true;
	}

	public boolean isOver() {
		return defeatTime > 0;
	}

	public boolean isWaiting() {
		return false;
	}

	public void changeState(byte state) {
		this.state = state;
	}

	public byte getSubState() {
		return subState;
	}

	public void setSubState(byte subState) {
		this.subState = subState;
	}

	public int getChapter() {
		return chapter;
	}

	public void enterMenu() {
	}

	public void goToMenu() {
	}

	public void closeMenu() {
		goToMenu();
	}

	public void startScene(int textId, byte mode) {
	}

	public boolean triggerMapEvent(short textId, byte mode) {
		return false;
	}

	/**
	 * The player walked into a waypoint: its first result whose conditions hold is run as a
	 * command (code, with its flag and value), e.g. 39 the checkpoint, 30 another stage.
	 */
	public void triggerEvent(short id) {
		WaypointTrigger waypoint = (WaypointTrigger) Scene.getInstance().findObject(14, id);
		if (waypoint != null && waypoint.advanceQueue()) {
			Slot command = new Slot(waypoint.getResultCode());
			command.values = new int[] { waypoint.getResultFlag(), waypoint.getResultValue() };
			CommandHandler.getInstance().handle(command);
		}
	}

	public void setEventId(int id) {
	}

	public void resetMapView() {
	}

	/** The effects and the floating numbers. */
	public void updateEffects() {
		EffectPool.getInstance().update();
		FloatText.updateAll();
	}

	/** Shakes the view, harder with a greater amount. */
	public void updateCamera(int amount, boolean b) {
		shake.start(amount);
		shake.activate();
	}

	/** A floating number where a hit landed; the bigger ones with the icon. */
	public void addEffect(int amount, int x, int y, boolean upperHalf) {
		if (upperHalf) {
			FloatText.addFixedText(amount, x, y);
		} else {
			FloatText.addText(amount, x, y);
		}
	}

	public void activateSecondaryButton() {
	}

	public void resetSecondaryButton() {
	}

	public void executeCommand(Slot slot) {
	}

	public boolean tickCommand(Slot slot) {
		return true;
	}

	public Slot makeFadeCommand(int a, int b) {
		return new Slot(1);
	}

	public Slot makeFadeOutCommand(int a, int b) {
		return new Slot(2);
	}

	public Slot makeWaitTicksCommand(int ticks) {
		return new Slot(3);
	}

	public Slot makeShowScreenCommand(int a) {
		return new Slot(4);
	}

	public Slot makeSpeakCommand(int a) {
		return new Slot(5);
	}

	public Slot makeSpawnSpriteCommand(int type, int dir, int x, int y, int anim, int delay) {
		return new Slot(6);
	}

	public Slot makeSpawnCommand(int type, int subType, int x, int y, int dir, int effect, int delay) {
		return new Slot(7);
	}

	public Slot makeActorCommand(int a, int b, int c) {
		return new Slot(8);
	}

	public Slot makeSetFlagCommand(int a, int b, int c, int d) {
		return new Slot(9);
	}

	public Slot makeMoveCommand(int a, int b, int c, int d, int e) {
		return new Slot(10);
	}

	public Slot makeStopEffectCommand(short id) {
		return new Slot(11);
	}

	public static int packStageKey(int value, int unit) {
		return value * unit;
	}

	public static int resolveVar(int value) {
		return value;
	}

	public static void loadSprites(String path, String prefix, short[] ids, Image[] images, AnimationFrame[] frames) {
	}

	/** The flags a save keeps: where the story is (chapter, stage on the world map). */
	public void resetFlags() {
		chapter = 0;
		stageIndex = 0;
	}

	/** Without a save: the first level, from its start. */
	public void setDefaultProgress() {
		savedZone = 8;
		savedStage = 1;
		savedX = 0;
		savedY = 0;
	}

	public void readFlags2(DataInputStream dis) throws IOException {
		chapter = dis.readInt();
		stageIndex = dis.readInt();
	}

	/** The level reached and where the player stood. */
	public void readProgress(DataInputStream dis) throws IOException {
		savedZone = dis.readInt();
		savedStage = dis.readInt();
		savedX = dis.readInt();
		savedY = dis.readInt();
	}

	public void writeFlags(DataOutputStream dos) throws IOException {
		dos.writeInt(chapter);
		dos.writeInt(stageIndex);
	}

	public void writeProgress(DataOutputStream dos) throws IOException {
		MatchScreen player = GameData.getInstance().player;
		dos.writeInt(worldId);
		dos.writeInt(levelId);
		dos.writeInt(player.getTargetX());
		dos.writeInt(player.getTargetY());
	}

	// ---- music ----

	private static Hashtable musicPlayers = new Hashtable();
	private static Player music;
	private static String musicName;
	private static int volume;

	/** Reads a MIDI entry of a pack into a player kept under its name. */
	public static void loadMusic(String pack, String name, int type) {
		if (musicPlayers.get(name) == null) {
			MediaResource resource = new ResourceLoader(pack, false).load(name);
			Player player = resource == null ? null : resource.createMidiPlayer();
			if (player != null) {
				musicPlayers.put(name, player);
			}
		}
	}

	public static void playMusic(String name, int loops) {
		stopMusic();
		musicName = name;
		music = (Player) musicPlayers.get(name);
		if (music != null) {
			try {
				music.realize();
				music.setLoopCount(loops);
				applyVolume();
				music.start();
			} catch (Exception e) {
				Utils.logError(e);
			}
		}
	}

	public static void pauseMusic() {
		if (music != null) {
			try {
				music.stop();
			} catch (Exception e) {
				Utils.logError(e);
			}
		}
	}

	public static void resumeMusic(int loops) {
		if (music != null && isSoundOn()) {
			try {
				applyVolume();
				music.start();
			} catch (Exception e) {
				Utils.logError(e);
			}
		}
	}

	public static void stopMusic() {
		pauseMusic();
		music = null;
		musicName = null;
	}

	public static String currentMusic() {
		return musicName;
	}

	public static boolean isSoundOn() {
		return volume > 0;
	}

	public static void setVolume(int percent) {
		volume = percent;
		applyVolume();
	}

	private static void applyVolume() {
		if (music != null) {
			VolumeControl control = (VolumeControl) music.getControl("VolumeControl");
			if (control != null) {
				control.setLevel(volume);
			}
		}
	}
}
