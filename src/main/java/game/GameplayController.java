package game;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

import app.input.KeyMap;
import app.ui.GameCanvas;
import app.ui.GameConfig;
import app.ui.MediaResource;
import app.ui.ResourceLoader;
import app.ui.TileSheet;
import app.ui.Utils;
import game.carousel.Slot;
import game.combat.Entity;
import game.combat.CameraController;
import game.combat.MatchScreen;
import game.combat.UnitStats;
import game.event.Branch;
import game.event.Dialogue;
import game.event.Elevator;
import game.event.GuardTrigger;
import game.event.ScriptEntry;
import game.event.WaypointTrigger;
import game.shop.BattleShop;
import game.shop.ShopPanel;
import game.task.TaskManager;
import game.task.TaskRegistry;
import game.ui.stripe.StripePair;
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
	public BattleMenu promptBox = new BattleMenu();
	/** The dialogue and caption box. */
	public BattleMenu battleMenu = promptBox;
	/**
	 * enterStage sets chapter with worldId and stageIndex with levelId. Only chapter and
	 * stageIndex go into the flags record.
	 */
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

	/**
	 * 0 while the level runs. 13, 14, MAP and STORY hand update and paint to another screen.
	 */
	private byte state;
	/** States of the screens over the level: the world map, a story. */
	private static final byte MAP = 22;
	private static final byte STORY = 18;
	/** The striped wipe that uncovers a screen while it runs. */
	private StripePair wipe;
	/**
	 * 2 while a script runs: the player's keys are ignored and the action queue is stepped.
	 */
	private byte subState;
	/** Where a level's data lives: the entries stage<zone>_<stage>.dat and tiles<zone>.png. */
	private static final String LEVEL_PACK = "/r5";
	/**
	 * Made anew in each enterStage once the map is loaded; null before the first stage.
	 */
	private CameraController camera;
	/** Shakes the view when a hit lands. */
	private Oscillator shake = new Oscillator();
	/** Frames since the player was defeated; 0 while the player fights. */
	private int defeatTime;
	/** The player as it came into the stage. */
	private UnitStats stageStats;
	/** The stage of this zone a lift the player stepped into leads to; 0 while there is none. */
	private int exitStage;
	/** That lift, closing over the player. */
	private Elevator exit;
	/** How dark a script has made the game picture, 0 (clear) to 16 (black), and where it goes. */
	private int fade;
	/**
	 * Set by script commands 1 and 2; tickCommand moves fade toward fadeTarget by fadeStep.
	 */
	private int fadeTarget;
	private int fadeStep;
	/**
	 * One black, screen-sized image, made once in init and faded by its alpha.
	 */
	private AlphaImage fadeImage;
	/** Frames a script step still waits. */
	private int waitTicks;

	public static GameplayController getInstance() {
		if (instance == null) {
			instance = new GameplayController();
		}
		return instance;
	}

	public void init() {
		// This reads the screen size, so setScreenSize must run before init.
		viewArea = new Position(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
		BattleShop.getInstance().build();
		TaskRegistry.getInstance().addCurrentQuest();
		promptBox.loadResources();
		promptBox.setRenderer(MenuUi.getInstance().talkRenderer);
		promptBox.setWrapper(MenuUi.getInstance().talkWrapper);
		promptBox.loadTable("/r15", "DialogData.std");
		ShopPanel.getInstance().loadImages();
		ShopPanel.getInstance().init();
		Image black = Image.createImage(GameConfig.screenWidth, GameConfig.screenHeight);
		// A new mutable image starts white, and the fill uses the default colour, black.
		black.getGraphics().fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
		fadeImage = new AlphaImage(black);
	}

	/** The up key by a lever or a guard: the lever is pulled, the guard's event runs. */
	private void useObjects(MatchScreen player) {
		if (player.getState() != 1 || !GameCanvas.keyState.wasPressed(KeyMap.upCombo)) {
			return;
		}
		Scene scene = Scene.getInstance();
		// Levers and guards are both checked, so one press can pull a lever and also set off a
		// guard.
		for (int i = 0; i < scene.levers.size(); i++) {
			Branch lever = (Branch) scene.levers.elementAt(i);
			if (lever.overlapsBox(player.getBodyBounds())) {
				lever.pull();
			}
		}
		for (int i = 0; i < scene.guards.size(); i++) {
			GuardTrigger guard = (GuardTrigger) scene.guards.elementAt(i);
			if (guard.isInsideHitBox(player)) {
				guard.checkTrigger(player);
			}
		}
	}

	/** The lift the player stepped into closes over it; then the stage it leads to. */
	private boolean updateExit() {
		Vector lifts = Scene.getInstance().lifts;
		// The search stops once a lift is found, and a lift already closing is kept across frames.
		for (int i = 0; exit == null && i < lifts.size(); i++) {
			Elevator lift = (Elevator) lifts.elementAt(i);
			if (lift.overlapsBox(GameData.getInstance().player.getBodyBounds())) {
				exit = lift;
				exit.startClosing();
				ActionQueue.getInstance().setFlags(false, false, false, false);
			}
		}
		// With no lift under the player the stage changes at once; otherwise it changes once the
		// lift has closed.
		if (exit == null || exit.isFinished()) {
			// exitStage is read and cleared first, so the next frame does not leave again.
			int stage = exitStage;
			exitStage = 0;
			exit = null;
			enterStage(worldId, stage);
			return true;
		}
		return false;
	}

	/** One frame of the level: the scene and the player, the units, the effects, the camera. */
	public void update() {
		// The wipe covers every screen, so it is stepped before any state returns.
		updateWipe();
		if (state == MAP) {
			updateMap();
			return;
		}
		if (state == STORY) {
			StoryScreen.getInstance().update();
			return;
		}
		if (state == 13) {
			GameFlow.getInstance().update();
			return;
		}
		if (state == 14) {
			BattleShop.getInstance().runState();
			return;
		}
		GameData data = GameData.getInstance();
		MainGameCanvas canvas = MainGameCanvas.getInstance();
		// The in-game menu takes the keys and freezes the level.
		if (canvas.inputBlocked) {
			canvas.handleGameMenuInput();
			return;
		}
		// State 27 is the defeated player: only the die music, the effects and the countdown run.
		if (data.player.getState() == 27) {
			onDefeat();
			return;
		}
		if (promptBox.isBusy()) {
			promptBox.updateState();
		} else if (subState != 2) {
			if (GameCanvas.keyState.wasPressed(KeyMap.codeCombo) || canvas.isKeyPressed(KeyMap.codeCombo)) {
				// the right soft key, or a tap on its corner, opens the in-game menu
				canvas.enterMenu();
				return;
			} else if (GameCanvas.keyState.wasPressed(KeyMap.upCombo)) {
				talk();
			} else if (GameCanvas.keyState.wasPressed(KeyMap.key0)) {
				CommandHandler.getInstance().handle(new Slot(37));
			} else if (canvas.isKeyPressed(102L) && !data.hasBoss()) {
				// the map button of a touch screen, shown while no boss fights
				HudOverlay.mapPanel.press(43);
			}
		}
		// Once processQueue reports the script done, the queue is cleared, sub-state returns to 0
		// and the view follows the player again.
		if (subState == 2 && ActionQueue.getInstance().processQueue()) {
			ActionQueue.getInstance().clearQueue();
			subState = 0;
			resetMapView();
		}
		// A stage change returns at once, so the old scene is not stepped after enterStage has
		// reset it.
		if (exitStage != 0 && updateExit()) {
			return;
		}
		Scene.getInstance().update();
		// While waiting, only the scene, items, effects and camera move.
		if (!isWaiting()) {
			Entity.updateIfVisible(data.liveUnits);
			data.updateActive();
			useObjects(data.player);
		}
		Entity.cullDead(ItemData.getInstance().items);
		updateEffects();
		camera.update();
		TaskManager.getInstance().updateActiveTasks(null);
	}

	/** The defeated player: the die music, then the level again. */
	private void onDefeat() {
		// The music starts once, on the first defeated frame.
		if (defeatTime == 0) {
			loadMusic("/r4", "die.mid", 1);
			playMusic("die.mid", 1);
		}
		defeatTime++;
		updateEffects();
		// The level restarts after 31 frames, and enterStage sets defeatTime back to 0.
		if (defeatTime > 30) {
			retry();
		}
	}

	public void paint(Graphics g) {
		if (state == MAP) {
			CampusMap.getInstance().paint(g);
			MainGameCanvas.getInstance().drawSoftKey(g, (byte) 2, (byte) 4);
		} else if (state == STORY) {
			StoryScreen.getInstance().paint(g);
		} else if (state == 13) {
			GameFlow.getInstance().paint(g);
		} else if (state == 14) {
			BattleShop.getInstance().draw(g);
		} else {
			paintBackground(g);
			// Fade levels 0-16 map to alpha 0-255: 8 gives 127, 16 gives 255.
			if (fade > 0) {
				fadeImage.setAlpha(fade * 255 / 16);
				fadeImage.paint(g, 0, 0, Graphics.TOP | Graphics.LEFT);
			}
			promptBox.paint(g);
			if (MainGameCanvas.getInstance().inputBlocked) {
				MainGameCanvas.getInstance().drawGameMenu(g);
			}
		}
		// The wipe is drawn over whichever screen is showing.
		if (wipe != null) {
			wipe.draw(g);
		}
	}

	/** The world map: the arrows scroll it, the right soft key goes back to the level. */
	private void updateMap() {
		CampusMap.getInstance().update();
		if (GameCanvas.keyState.wasPressed(KeyMap.codeCombo) || MainGameCanvas.getInstance().isKeyPressed(KeyMap.codeCombo)) {
			changeState((byte) 0);
		}
	}

	private void startWipe() {
		wipe = new StripePair(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
		wipe.retreat();
	}

	private void updateWipe() {
		if (wipe != null) {
			wipe.update();
			if (wipe.isFinished()) {
				wipe = null;
			}
		}
	}

	/**
	 * The action key (up) by a character: the entry of the quest it is marked for, when that
	 * entry can run; else the character talks.
	 */
	private void talk() {
		Vector people = Scene.getInstance().people;
		for (int i = 0; i < people.size(); i++) {
			Dialogue person = (Dialogue) people.elementAt(i);
			// Only the first active character in range answers.
			if (person.isActive() && person.isInRange()) {
				if (GameFlow.getInstance().canEnter(person)) {
					Scene.getInstance().runEntry(person.getMatchValue());
				} else {
					person.talk();
				}
				return;
			}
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
		// Painted back to front; later calls cover earlier ones, so this order is the layering.
		mapRenderer.paint(g);
		scene.paintBackLayers(g);
		scene.paintBackground(g);
		effects.drawLow(g);
		data.drawActive(g);
		Entity.drawVisible(g, data.liveUnits);
		Entity.drawVisible(g, ItemData.getInstance().items);
		data.player.draw(g);
		effects.drawPlain(g);
		scene.paintForeground(g);
		effects.drawTop(g);
		FloatText.drawAll(g, HudOverlay.getInstance().hitDigits);
		scene.paintOverlay(g);
	}

	/**
	 * A level's data (type 23): its tile map, the camera's margins, its task variables and
	 * tasks, its scripts, the scene and its characters, the player, the units and the boss slots.
	 */
	public void readData(DataInputStream dis) throws IOException {
		// The parts lie back to back in the entry and must be read in exactly this order.
		mapRenderer.load(dis);
		CameraController.readMargins(dis);
		TaskRegistry.getInstance().loadTasks(dis);
		TaskManager.getInstance().loadTasks(dis);
		DataRegistry.getInstance().load(dis);
		Scene.getInstance().load(dis);
		Scene.getInstance().loadNameGroups(dis);
		GameData data = GameData.getInstance();
		data.readPlayer(dis);
		data.readUnits(dis);
		data.readBossIds(dis);
		data.readBosses(dis);
		ItemData.getInstance().readItems(dis);
	}

	/**
	 * A game started from the main menu: the save (or, without one, the defaults: the bag's
	 * start items, the level's own player) is read into the stage, the player put where it was saved.
	 */
	public void startLevel(int zone, int stage) {
		SaveManager save = SaveManager.getInstance();
		// Order matters here. The bag is read after BattleShop.build, and the tasks and quests
		// after enterStage, which loads the level's own tasks from its data.
		GameData.getInstance().releasePlayer(true);
		TaskRegistry.getInstance().reset();
		TaskManager.getInstance().reset();
		save.loadRecord("lastLevel", (byte) 6);
		save.loadRecord("events", (byte) 5);
		BattleShop.getInstance().build();
		save.loadRecord("bag", (byte) 3);
		enterStage(zone, stage);
		save.loadRecord("tasks", (byte) 1);
		save.loadRecord("quests", (byte) 2);
		MatchScreen player = GameData.getInstance().player;
		player.setStats(save.loadPlayerData());
		stageStats = player.getStats();
		// savedX 0 means there is no saved place, and a saved place is used only in the stage it
		// was saved in.
		if (savedX > 0 && zone == savedZone && stage == savedStage) {
			player.setPos(savedX, savedY);
			camera.follow(player, true);
		}
	}

	/** Loads the stage of the zone, places the player and the units, and shows it. */
	public void enterStage(int zone, int stage) {
		// the player goes on as it is to another stage; defeated, it starts the stage again as it came
		GameData data = GameData.getInstance();
		// This is read before releasePlayer below drops the player.
		UnitStats kept = data.player == null ? null : defeatTime > 0 ? stageStats : data.player.getStats();
		worldId = zone;
		levelId = stage;
		chapter = zone;
		stageIndex = stage;
		// These resets come before the data load, which refills what they clear.
		changeState((byte) 0);
		defeatTime = 0;
		subState = 0;
		fade = 0;
		ActionQueue.getInstance().clearQueue();
		Scene scene = Scene.getInstance();
		HudOverlay hud = HudOverlay.getInstance();
		scene.resetScene(true);
		data.clearUnits(true);
		data.clearBosses(true);
		data.releasePlayer(true);
		ItemData.getInstance().items.removeAllElements();
		EffectPool.getInstance().reset(false);
		FloatText.clearAll(true);
		hud.reset();
		// The viewport is made once and reused; each stage loads its map into it.
		if (mapRenderer == null) {
			mapRenderer = new Viewport(GameConfig.screenWidth, GameConfig.screenHeight);
		}
		Entity.map = mapRenderer;
		// Type 23 is read through readData, which loads into mapRenderer, so the viewport must
		// already exist here.
		MainGameCanvas.loadDataFile(LEVEL_PACK, "stage" + zone + "_" + stage + ".dat", (byte) 23);
		Image tiles = new ResourceLoader(LEVEL_PACK, false).load("tiles" + zone + ".png").createImage();
		// The tile sheet is cut by the cell size the stage data has just set.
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
		data.initBosses();
		data.selectBoss();
		data.loadPlayerFrames(1);
		data.assignPlayerFrame(1);
		// The player is the one readData has just read, with its frames assigned above.
		data.player.init();
		if (kept != null) {
			// This overrides the stats init set, so progress carries over from stage to stage.
			data.player.setStats(kept);
		}
		stageStats = data.player.getStats();
		EffectPool.loadImages();
		hud.loadAssets();
		hud.reinitCells();
		TaskRegistry tasks = TaskRegistry.getInstance();
		tasks.addListener(TaskManager.getInstance());
		tasks.addListener(GameFlow.getInstance());
		// Task 1000 is added only when the stage data lacks it.
		if (tasks.getTask(1000) == null) {
			tasks.addCurrentQuest();
		}
		GameFlow.getInstance().loadQuestMark();
		GameFlow.getInstance().onTaskChanged(tasks.getTask(1000));
		GameFlow.getInstance().notifyRefresh();
		data.player.money.addListener(ShopPanel.getInstance().goldPanel);
		data.player.experience.addListener(ShopPanel.getInstance().expPanel);
		BattleShop.getInstance().refreshItems();
		shake.setTarget(mapRenderer.getPosition());
		// The camera is made last, once the map's size and the player's place are known.
		camera = new CameraController(mapRenderer.getPosition(), mapRenderer, shake);
		camera.follow(data.player, true);
		MainGameCanvas.getInstance().enterGame();
	}

	/** Travel: the chosen stage of the zone. */
	public void travelTo(int zone, int stage, int cost) {
		enterStage(zone, stage);
	}

	/** After a story over the level: the ending after the last story, else the level again. */
	public void closeStory() {
		changeState((byte) 0);
		// A storyId equal to the number of chapter texts marks the last story.
		if (StoryScreen.storyId == StoryData.chapterTexts.length) {
			MainGameCanvas.getInstance().setState((byte) 20);
		} else {
			startWipe();
		}
	}

	/**
	 * A story, as a level's script shows it (command "show screen"): the first, the opening, is the
	 * canvas's own screen and leads into chapter 1; the others are shown over the level.
	 */
	private void showStory(int id) {
		// Story 1 is the opening, run by the canvas rather than over the level.
		if (id == 1) {
			MainGameCanvas.getInstance().setState((byte) 7);
		} else {
			StoryScreen.getInstance().open(id, false);
			changeState(STORY);
			startWipe();
		}
	}

	public void enterWorldStage() {
	}

	public void reloadStage() {
	}

	/** Leaves the level for the main menu, through the loading screen that loads the menus again. */
	public void quitToMainMenu() {
		MainGameCanvas canvas = MainGameCanvas.getInstance();
		canvas.inputBlocked = false;
		canvas.confirmingExit = false;
		canvas.setState((byte) 4);
	}

	/** The level again from its start. */
	public void retry() {
		stopMusic();
		// After a defeat defeatTime is still above 0, so enterStage restores the stats the player
		// came in with.
		enterStage(worldId, levelId);
	}

	/** Saves the game: the player's stats, the bag, the flags, the tasks and the level and place reached. */
	public void saveGame() {
		SaveManager save = SaveManager.getInstance();
		// hasRecord is written last, so it is set only after all the other records are saved.
		save.savePlayerData(GameData.getInstance().player.getStats());
		save.saveRecord("bag", (byte) 3);
		save.saveRecord("events", (byte) 5);
		save.saveRecord("tasks", (byte) 1);
		save.saveRecord("quests", (byte) 2);
		save.saveRecord("lastLevel", (byte) 6);
		save.setHasRecord(true);
		save.saveRecord("hasRecord", (byte) 9);
	}

	public boolean canPause() {
		return true;
	}

	public boolean isOver() {
		return defeatTime > 0;
	}

	/** While a script runs (sub-state 2) or the prompt or a caption shows, the player and what it sets off wait. */
	public boolean isWaiting() {
		return subState == 2 || promptBox.isBusy();
	}

	/** The screen over the level: 13 a talk, 14 the bag, 21 the help, 22 the world map, 0 none. */
	public void changeState(byte state) {
		this.state = state;
		if (state == MAP) {
			CampusMap.getInstance().open(0, 0);
		} else if (state == 21) {
			this.state = 0;
			MainGameCanvas.getInstance().openHelp(true);
		}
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

	/** The world map, centred on the player's place (the map item, the HUD's map button). */
	public void openMap() {
		changeState(MAP);
	}

	/** Back to the level from the screen over it. */
	public void backToLevel() {
		// Sets the state directly, without changeState's side effects.
		state = 0;
	}

	public void closeMenu() {
		backToLevel();
	}

	/** A text of the dialogue box, in the box's mode (3: paged by the player). */
	public void showDialogue(int textId, byte mode) {
		battleMenu.start(textId, mode);
	}

	/** The prompt (mode 1) or a caption (mode 2) over the level; false when there is no such text. */
	public boolean showPrompt(short textId, byte mode) {
		return promptBox.start(textId, mode);
	}

	/** A waypoint's event: its first result whose conditions hold runs as one script step. */
	public void triggerEvent(short id) {
		WaypointTrigger waypoint = (WaypointTrigger) Scene.getInstance().findObject(14, id);
		// Nothing runs when the waypoint is missing or none of its results holds.
		if (waypoint != null && waypoint.chooseResult()) {
			ScriptEntry.create((short) 0, (short) waypoint.getResultKind(), (short) waypoint.getResultId(),
					(byte) waypoint.getResultAction(), (short) 1).run();
		}
	}

	/** The player stepped into a lift to that stage of this zone. */
	public void setExitStage(int stage) {
		exitStage = stage;
	}

	/** The view follows the player again. */
	public void resetMapView() {
		camera.follow(GameData.getInstance().player, false);
	}

	/** The effects and the floating numbers. */
	public void updateEffects() {
		EffectPool.getInstance().update();
		FloatText.updateAll();
	}

	/** Shakes the view, harder with a greater amount. */
	public void shakeView(int amount, boolean b) {
		shake.start(amount);
		shake.activate();
	}

	/** A floating number where a hit landed; the bigger ones with the icon. */
	public void addHitNumber(int amount, int x, int y, boolean upperHalf) {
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

	/**
	 * Starts a script step of the controller's own (ids below 100; 3, 10 and 18-31 are CommandDecoder's);
	 * 14, a step the decoder hands on as it is, is the checkpoint.
	 */
	public void executeCommand(Slot slot) {
		int[] v = slot.values;
		switch (slot.id) {
		case 1:
		case 2:
			// Commands 1 and 2 are handled alike; both move fade toward v[0], v[1] levels a frame.
			fadeTarget = v[0];
			fadeStep = v[1];
			break;
		case 4:
			showStory(v[0]);
			break;
		case 5:
			battleMenu.start(v[0], (byte) 3);
			break;
		case 6:
			game.combat.Actor effect = EffectPool.getInstance().addEffect((byte) v[0], (byte) v[1], v[2], v[3]);
			// 0 keeps the effect's own single play.
			if (v[4] > 0) {
				effect.setLoops(v[4]);
			}
			waitTicks = v[5];
			break;
		case 7:
			// v[0] becomes the unit's object id, so later commands can find it by that id.
			GameData.getInstance().spawnUnit(v[1], v[2], v[3], (byte) v[4]).setObjectId(v[0]);
			EffectPool.getInstance().addEffect((byte) v[5], (byte) v[4], v[2], v[3]);
			waitTicks = v[6];
			break;
		case 8:
			camera.follow(GameData.getInstance().findByKind(v[0], v[1], v[2]), false);
			break;
		case 9:
			camera.moveTo(v[0], v[1], v[2], v[3], false);
			break;
		case 11:
			Vector effects = EffectPool.getInstance().listFor(v[0]);
			for (int i = 0; i < effects.size(); i++) {
				((Entity) effects.elementAt(i)).setFinished(true);
			}
			break;
		case 12:
			waitTicks = v[0];
			break;
		case 13:
			Entity actor = GameData.getInstance().findByKind(v[0], v[1], v[2]);
			camera.moveTo(actor.getX(), actor.getMapY(), v[3], v[4], false);
			break;
		case 14:
			saveGame();
			break;
		}
	}

	/** One frame of a step started by executeCommand; true once it is done. */
	public boolean tickCommand(Slot slot) {
		switch (slot.id) {
		case 1:
		case 2:
			// From 0 to 16 in steps of 3 gives 3, 6, 9, 12, 15, 16; the last step clamps to the
			// target.
			fade = fade < fadeTarget ? Math.min(fade + fadeStep, fadeTarget) : Math.max(fade - fadeStep, fadeTarget);
			return fade == fadeTarget;
		case 5:
			return !battleMenu.isBusy();
		case 6:
		case 7:
		case 12:
			// The decrement comes first: a wait of 1 ends on the first tick, and 0 or less also
			// ends at once.
			return --waitTicks <= 0;
		case 9:
		case 13:
			return camera.hasArrived();
		default:
			// Steps with nothing ongoing (4, 8, 11, 14) end on their first tick.
			return true;
		}
	}

	/** The game picture fades to level (of 16, 16 black), step levels a frame. */
	public Slot makeFadeCommand(int level, int step) {
		return slot(1, new int[] { level, step });
	}

	public Slot makeFadeOutCommand(int level, int step) {
		return slot(2, new int[] { level, step });
	}

	public Slot makeWaitTicksCommand(int ticks) {
		return slot(12, new int[] { ticks });
	}

	/** Shows story storyId (see showStory). */
	public Slot makeShowScreenCommand(int storyId) {
		return slot(4, new int[] { storyId });
	}

	/** Text textId in the dialogue box, until the player has paged through it. */
	public Slot makeSpeakCommand(int textId) {
		return slot(5, new int[] { textId });
	}

	/** An effect of the given type at (x, y), played anim times (0: once), then delay frames. */
	public Slot makeSpawnSpriteCommand(int type, int dir, int x, int y, int anim, int delay) {
		return slot(6, new int[] { type, dir, x, y, anim, delay });
	}

	/** A unit of the enemy data enemyId, its id unitId, at (x, y) facing dir, with an effect; then delay frames. */
	public Slot makeSpawnCommand(int unitId, int enemyId, int x, int y, int dir, int effect, int delay) {
		return slot(7, new int[] { unitId, enemyId, x, y, dir, effect, delay });
	}

	/** The view follows the actor of the kind (a scene object of objectKind) with the id. */
	public Slot makeFollowCommand(int kind, int objectKind, int id) {
		return slot(8, new int[] { kind, objectKind, id });
	}

	/** The view moves to centre on (x, y), speedX and speedY pixels a frame. */
	public Slot makeMoveViewCommand(int x, int y, int speedX, int speedY) {
		return slot(9, new int[] { x, y, speedX, speedY });
	}

	/** The view moves to centre on the actor of the kind (a scene object of objectKind) with the id, speedX and speedY pixels a frame. */
	public Slot makeViewActorCommand(int kind, int objectKind, int id, int speedX, int speedY) {
		return slot(13, new int[] { kind, objectKind, id, speedX, speedY });
	}

	/** The effects of a type end. */
	public Slot makeStopEffectCommand(short id) {
		return slot(11, new int[] { id });
	}

	private static Slot slot(int id, int[] values) {
		Slot slot = new Slot(id);
		slot.values = values;
		return slot;
	}

	/** A boss's bound from its data (in units of the given size) in pixels: the unit's centre, as positions are. */
	public static int boundToPixels(int value, int unit) {
		return Entity.centerPixel(value, unit);
	}

	public static int resolveVar(int value) {
		return value;
	}

	/** The flags a save keeps: where the story is (chapter, stage on the world map). */
	public void resetFlags() {
		chapter = 0;
		stageIndex = 0;
	}

	/** Without a save: the first level, from its start. */
	public void setDefaultProgress() {
		// Zone 8, stage 1: the same pair levelList starts with.
		savedZone = 8;
		savedStage = 1;
		savedX = 0;
		savedY = 0;
	}

	public void readFlags(DataInputStream dis) throws IOException {
		// Two ints in the order writeFlags writes them; the record's layout depends on that order.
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
		// Written as zone, stage, x, y; readProgress reads them back as savedZone, savedStage,
		// savedX, savedY.
		dos.writeInt(worldId);
		dos.writeInt(levelId);
		dos.writeInt(player.getX());
		dos.writeInt(player.getY());
	}

	// ---- music ----

	private static Hashtable musicPlayers = new Hashtable();
	private static Player music;
	private static String musicName;
	/**
	 * 0 means sound off, and resumeMusic checks it through isSoundOn.
	 */
	private static int volume;

	/** Reads a MIDI entry of a pack into a player kept under its name. */
	public static void loadMusic(String pack, String name, int type) {
		// Each name is loaded once. A failed load is not stored, so it is tried again on the next
		// call.
		if (musicPlayers.get(name) == null) {
			MediaResource resource = new ResourceLoader(pack, false).load(name);
			Player player = resource == null ? null : resource.createMidiPlayer();
			if (player != null) {
				musicPlayers.put(name, player);
			}
		}
	}

	public static void playMusic(String name, int loops) {
		// The previous track stops even when the new name was never loaded, leaving no music.
		stopMusic();
		musicName = name;
		music = (Player) musicPlayers.get(name);
		if (music != null) {
			try {
				// Realized first because VolumeControl is available only once the player is
				// realized.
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
		// Stops playback before forgetting the player; the player stays in musicPlayers for reuse.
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
				// The volume is passed straight to the control's 0-100 level.
				control.setLevel(volume);
			}
		}
	}
}
