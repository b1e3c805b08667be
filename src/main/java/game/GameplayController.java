package game;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

import app.ui.AnimationFrame;
import app.ui.MediaResource;
import app.ui.ResourceLoader;
import app.ui.Utils;
import game.carousel.Slot;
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
	public BattleMenu worldMap;
	/** The dialogue and caption box. */
	public BattleMenu battleMenu;
	public int chapter;
	public int stageIndex;
	public int worldId;
	public int levelId;
	/** The level the save holds, for Continue. */
	public int savedZone;
	public int savedStage;
	/** The part of the screen the game picture takes. */
	public Position viewArea;

	private byte state;
	private byte subState;

	public static GameplayController getInstance() {
		if (instance == null) {
			instance = new GameplayController();
		}
		return instance;
	}

	public void init() {
		viewArea = new Position(0, 0, app.ui.GameConfig.screenWidth, app.ui.GameConfig.screenHeight);
	}

	public void update() {
	}

	public void paint(Graphics g) {
	}

	public void paintBackground(Graphics g) {
	}

	public void paintScene(Graphics g) {
	}

	public void readData(DataInputStream dis) throws IOException {
	}

	public void startLevel(int zone, int stage) {
		enterStageDefault(zone, stage);
	}

	public void enterStageDefault(int zone, int stage) {
	}

	public void enterStageWithState(int zone, int stage, int cost) {
	}

	public void enterPhaseA() {
	}

	public void enterWorldStage() {
	}

	public void reloadStage() {
	}

	public void restartStage() {
	}

	public void retry() {
	}

	public void onCheckpoint() {
	}

	public boolean canPause() {
		return true;
	}

	public boolean isOver() {
		return false;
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

	public void triggerEvent(short id) {
	}

	public void setEventId(int id) {
	}

	public void resetMapView() {
	}

	public void updateEffects() {
	}

	public void updateCamera(int shake, boolean b) {
	}

	public void addEffect(int amount, int x, int y, boolean upperHalf) {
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

	public void resetFlags() {
	}

	public void setDefaultProgress() {
	}

	public void readFlags2(DataInputStream dis) throws IOException {
	}

	public void readProgress(DataInputStream dis) throws IOException {
	}

	public void writeFlags(DataOutputStream dos) throws IOException {
	}

	public void writeProgress(DataOutputStream dos) throws IOException {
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
