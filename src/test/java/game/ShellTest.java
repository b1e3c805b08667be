package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;
import org.microemu.app.ui.Message;

import app.ui.GameConfig;
import emulator.Phone;

/**
 * The shell's jobs, driven by keys on the emulated phone: each test starts the program afresh
 * (MicroEmulator starts the MIDlet again) and steps its frames.
 */
public class ShellTest {
	/** The soft keys: left is yes / OK / 否, right is no / back / 是. */
	private static final int LEFT_SOFT = -6, RIGHT_SOFT = -7;
	/** What MicroEmulator was asked to show, platform requests among them. */
	private static final List<String> messages = new Vector<>();

	static {
		// Registered once for the class, so texts pile up across tests; a test clears the list
		// just before the request it looks for.
		Message.addListener((level, title, text, e) -> messages.add(text));
	}

	private MainGameCanvas game;
	private String states = "";

	/** The phone runs the game (its record stores can be read and written). */
	@Before
	public void phone() throws InterruptedException {
		// Only the first test starts the phone; later tests find the canvas and restart the MIDlet
		// in start().
		if (MainGameCanvas.getInstance() == null) {
			Phone.start("game.GameApp");
			running(null);
		}
	}

	/** The game's canvas once the MIDlet has made a new one, its own frame loop stopped. */
	private void running(MainGameCanvas old) throws InterruptedException {
		// Waits, with no time limit, for a canvas other than old; with null, for the first one.
		while ((game = MainGameCanvas.getInstance()) == old) {
			Thread.sleep(10);
		}
		// Stops the game's own loop so only Phone.frames steps it; the pause gives that loop 200
		// ms to end.
		game.shutdown();
		Thread.sleep(200);
	}

	/** Starts the program again, answers the sound question and steps to the main menu. */
	private void start(int answer) throws InterruptedException {
		// the statics the game keeps while it runs, as a new start on the phone has them
		MainGameCanvas.titleImage = null;
		CommandHandler.getInstance().busy = false;
		MainGameCanvas old = MainGameCanvas.getInstance();
		Phone.restart();
		running(old);
		long end = System.currentTimeMillis() + 15000;
		// State 32 is the sound question: the answer is pressed until it leaves, for at most 15 s.
		while (game.getState() == 32 && System.currentTimeMillis() < end) {
			note();
			Phone.press(answer);
			Thread.sleep(10);
		}
		until(5);
	}

	/** Steps frames until the canvas is in that state (some screens run on the clock). */
	private void until(int state) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		// A timeout does not fail here; the assertion below does, its message the trail of states
		// seen.
		while (game.getState() != state && System.currentTimeMillis() < end) {
			note();
			Phone.frames(1);
			Thread.sleep(5);
		}
		note();
		assertEquals(states, state, game.getState());
	}

	/** Steps frames until the panel (options, help, about) has slid in. */
	private void opened() {
		for (int i = 0; i < 50 && GameView.getInstance().getState() != 1; i++) {
			Phone.frames(1);
		}
		assertEquals(1, GameView.getInstance().getState());
	}

	private void note() {
		// Keeps a trail such as ",32,4,23,5": a state repeats only when another came between.
		String s = "," + game.getState();
		if (!states.endsWith(s)) {
			states += s;
		}
	}

	private void press(int key, int times) {
		for (int i = 0; i < times; i++) {
			Phone.press(key);
		}
	}

	private int key(int gameAction) {
		// Key codes come from the canvas' own mapping, so they match whatever phone is emulated.
		return game.getKeyCode(gameAction);
	}

	/** Opens the main menu's item that many steps down. */
	private void open(int downs, int state) throws InterruptedException {
		// Counts from where the cursor rests, the first item after start().
		press(key(Canvas.DOWN), downs);
		Phone.press(LEFT_SOFT);
		until(state);
	}

	private static String text(app.text.TextLayout layout) {
		String s = "";
		for (int i = 0; i < layout.getLineCount(); i++) {
			s += layout.getLine(i);
		}
		return s;
	}

	@Test
	public void startAsksForSoundThenLoadsAndTheMenuSlidesIn() throws InterruptedException {
		// 0 is saved first, so the 60 below can only come from answering yes.
		SaveManager.soundLevel = 0;
		SaveManager.saveOptions();
		start(LEFT_SOFT);
		assertTrue(states, states.endsWith(",32,4,23,5"));
		assertEquals(60, SaveManager.soundLevel);
		assertTrue(GameplayController.isSoundOn());
	}

	@Test
	public void noToTheSoundQuestionMutes() throws InterruptedException {
		start(RIGHT_SOFT);
		assertEquals(0, SaveManager.soundLevel);
		assertFalse(GameplayController.isSoundOn());
	}

	@Test
	public void theMenuCursorMovesDownAndUpAndTheChosenItemSlidesOutAndOpens() throws InterruptedException {
		start(LEFT_SOFT);
		// Four downs and one up land on item 3, the options (9), reached through 25 as the menu
		// slides out.
		press(key(Canvas.DOWN), 4);
		press(key(Canvas.UP), 1);
		Phone.press(LEFT_SOFT);
		until(9);
		assertTrue(states, states.endsWith(",5,25,9"));
	}

	@Test
	public void continueWithoutASaveSaysSoAndReturns() throws InterruptedException {
		// Saved as well, so the restart loads no record and continue has nothing to load.
		SaveManager.getInstance().setHasRecord(false);
		SaveManager.getInstance().saveRecord("hasRecord", (byte) 9);
		start(LEFT_SOFT);
		open(1, 31);
		assertEquals("开始游戏后才能继续游戏。", text(MenuUi.getInstance().titleLayout));
		// Back presses leave the message up; only the left soft key closes it.
		press(RIGHT_SOFT, 5);
		assertEquals(31, game.getState());
		Phone.press(LEFT_SOFT);
		until(5);
	}

	@Test
	public void optionsAreKeptAfterTheProgramIsStartedAgain() throws InterruptedException {
		start(LEFT_SOFT);
		open(3, 9);
		opened();
		// Five lefts take sound to its lowest, one right raises it to 20; down then moves to
		// vibration and left turns it off.
		press(key(Canvas.LEFT), 5);
		Phone.press(key(Canvas.RIGHT));
		Phone.press(key(Canvas.DOWN));
		Phone.press(key(Canvas.LEFT));
		Phone.press(RIGHT_SOFT);
		until(5);
		assertEquals(20, SaveManager.soundLevel);
		assertFalse(SaveManager.vibrateOn);
		// The cursor stays on options, so three more downs reach exit, the item UP reaches from
		// the top.
		open(3, 33);
		press(RIGHT_SOFT, 2);
		assertTrue(Phone.quit());
		start(LEFT_SOFT);
		assertEquals(20, SaveManager.soundLevel);
		assertFalse(SaveManager.vibrateOn);
	}

	@Test
	public void helpPagesTurnWithLeftAndRightAndReturn() throws InterruptedException {
		start(LEFT_SOFT);
		open(4, 10);
		opened();
		MenuUi dialog = MenuUi.getInstance();
		assertTrue(text(dialog.helpLayout).startsWith("【操作】"));
		Phone.press(key(Canvas.RIGHT));
		assertTrue(text(dialog.helpLayout).startsWith("【菜单】"));
		press(key(Canvas.LEFT), 2);
		assertTrue(text(dialog.helpLayout).startsWith("【操作】"));
		Phone.press(RIGHT_SOFT);
		until(5);
	}

	@Test
	public void aboutScrollsAndReturns() throws InterruptedException {
		start(LEFT_SOFT);
		open(5, 11);
		opened();
		// The about text moves 2 per frame: 3 frames take the offset down by 6.
		int offset = MenuUi.getInstance().textCursor.getOffset();
		Phone.frames(3);
		assertEquals(offset - 6, MenuUi.getInstance().textCursor.getOffset());
		Phone.press(RIGHT_SOFT);
		until(5);
	}

	@Test
	public void moreGamesConfirmedOpensThePortalAndQuits() throws InterruptedException {
		start(LEFT_SOFT);
		open(2, 33);
		// On this question right goes back to the menu and left confirms.
		Phone.press(RIGHT_SOFT);
		until(5);
		Phone.press(LEFT_SOFT);
		until(33);
		messages.clear();
		Phone.press(LEFT_SOFT);
		assertTrue(Phone.quit());
		// The platform request may come after quit returns, so this waits up to about a second.
		for (int i = 0; i < 100 && messages.isEmpty(); i++) {
			Thread.sleep(10);
		}
		assertTrue(messages.toString(), messages.toString().contains("URL: http://portal.example/gamecms/go/jpgd"));
	}

	@Test
	public void exitAsksThenQuits() throws InterruptedException {
		start(LEFT_SOFT);
		Phone.press(key(Canvas.UP));
		Phone.press(LEFT_SOFT);
		until(33);
		Phone.press(LEFT_SOFT); // 否
		until(5);
		Phone.press(LEFT_SOFT);
		until(33);
		Phone.press(RIGHT_SOFT); // 是: the game channel's page
		// The first 是 only shows the page; the program quits on the next press.
		assertFalse(Phone.quit());
		Phone.press(RIGHT_SOFT); // 退出
		assertTrue(Phone.quit());
	}

	@Test
	public void withoutSoundLeftAndRightInTheOptionsSwitchVibration() throws InterruptedException {
		GameConfig.soundEnabled = false;
		try {
			start(LEFT_SOFT);
			// Forced off so that the one RIGHT turning it on proves the key reached vibration,
			// sound staying 0.
			SaveManager.vibrateOn = false;
			open(3, 9);
			opened();
			Phone.press(key(Canvas.RIGHT));
			Phone.press(RIGHT_SOFT);
			until(5);
			assertTrue(SaveManager.vibrateOn);
			assertEquals(0, SaveManager.soundLevel);
		} finally {
			// Restored for later tests.
			GameConfig.soundEnabled = true;
		}
	}
}
