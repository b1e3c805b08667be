package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import game.combat.MatchScreen;
import emulator.Phone;

/**
 * The in-game menu, the pause, the checkpoint's save and Continue, and the touch screen, as a
 * player meets them in the first level. Keys and taps go to the phone between the frames the
 * test steps.
 */
public class MenuTest {
	/**
	 * Key codes handed to the phone: the two soft keys, Right and Down.
	 */
	private static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, RIGHT = -4, DOWN = -2;

	/** The game at its main menu, its tables and menus loaded (the MIDlet may have been started again). */
	private static MainGameCanvas menu() throws InterruptedException {
		return Play.menu();
	}

	/** The first level, just started from the main menu without a save. */
	private static MainGameCanvas level() throws InterruptedException {
		MainGameCanvas game = Play.loaded();
		// Flags and saves left by an earlier test are cleared, so the level starts as it would
		// from the main menu without a save.
		game.inputBlocked = false;
		game.confirmingExit = false;
		SaveManager.deleteAllRecords();
		GameplayController.getInstance().startLevel(8, 1);
		Phone.frames(3);
		return game;
	}

	private static void until(MainGameCanvas game, int state) {
		Play.until(game, state, 200);
	}

	/** A soft key pressed, then the frames of its bounce. */
	private static void soft(int key) {
		Phone.press(key);
		Phone.frames(5);
	}

	/** A tap, then the frames of the soft key's bounce. */
	private static void tap(int x, int y) {
		Phone.tap(x, y);
		Phone.frames(5);
	}

	/** Steps frames until the panel (options, help) has slid in. */
	private static void opened() {
		for (int i = 0; i < 50 && GameView.getInstance().getState() != 1; i++) {
			Phone.frames(1);
		}
		assertEquals(1, GameView.getInstance().getState());
	}

	private static int pixel(int x, int y) {
		int[] rgb = new int[1];
		Phone.screen().getRGB(rgb, 0, 1, x, y, 1, 1);
		// The mask drops alpha, so colours compare as 0xRRGGBB.
		return rgb[0] & 0xffffff;
	}

	@Test
	public void theMenuKeyOpensTheInGameMenuAndEachItemWorks() throws InterruptedException {
		MainGameCanvas game = level();
		MatchScreen player = GameData.getInstance().player;
		Phone.hold(RIGHT, 10);
		int x = player.getX();
		soft(RIGHT_SOFT);
		// The open menu blocks input: five frames of Right leave x unchanged.
		assertTrue(game.inputBlocked);
		Phone.hold(RIGHT, 5);
		assertEquals(x, player.getX());
		soft(LEFT_SOFT); // continue
		assertFalse(game.inputBlocked);
		soft(RIGHT_SOFT);
		// Each Down moves one item along: continue, retry, options, help, main menu.
		Phone.press(DOWN);
		soft(LEFT_SOFT); // retry
		assertFalse(game.inputBlocked);
		assertEquals(3 * 16 + 8, GameData.getInstance().player.getX());
		soft(RIGHT_SOFT);
		Phone.press(DOWN);
		Phone.press(DOWN);
		soft(LEFT_SOFT); // options, over the game
		// Options opens as state 9. The right soft key closes it back to state 8 with the in-game
		// menu still open.
		assertEquals(9, game.getState());
		opened();
		soft(RIGHT_SOFT);
		until(game, 8);
		assertTrue(game.inputBlocked);
		Phone.press(DOWN);
		soft(LEFT_SOFT); // help
		assertEquals(10, game.getState());
		opened();
		soft(RIGHT_SOFT);
		until(game, 8);
		Phone.press(DOWN);
		soft(LEFT_SOFT); // main menu: asked first
		assertTrue(game.confirmingExit);
		assertEquals("确定返回主菜单吗？", MenuUi.getInstance().titleLayout.getLine(0));
		// The right soft key declines. The left soft key then asks again and confirms, which
		// reaches the main menu, state 5.
		soft(RIGHT_SOFT);
		assertFalse(game.confirmingExit);
		assertTrue(game.inputBlocked);
		soft(LEFT_SOFT);
		soft(LEFT_SOFT);
		until(game, 5);
		assertFalse(game.inputBlocked);
	}

	@Test
	public void anInterruptionPausesTheGameAndTheRightSoftKeyResumesIt() throws Exception {
		MainGameCanvas game = level();
		MatchScreen player = GameData.getInstance().player;
		Phone.interrupt();
		// The frame loop is stopped again, as Play.menu does, so only the frames the test steps
		// run the game.
		game.shutdown();
		Thread.sleep(200);
		int x = player.getX();
		Phone.hold(RIGHT, 5);
		assertEquals(x, player.getX());
		// While paused, the screen at (20, 150) is black. After resuming, the level's colour
		// 0x9ad0f0 is back.
		assertEquals(0, pixel(20, 150));
		soft(RIGHT_SOFT); // resumed, in the in-game menu
		assertTrue(game.inputBlocked);
		soft(LEFT_SOFT);
		assertEquals(0x9ad0f0, pixel(20, 150));
		Phone.hold(RIGHT, 5);
		assertTrue(player.getX() > x);
	}

	@Test
	public void theCheckpointSavesAndContinueFindsThePlayerWhereAndAsTheyWere() throws InterruptedException {
		level();
		SaveManager.getInstance().setHasRecord(false);
		MatchScreen player = GameData.getInstance().player;
		player.money.setValue(25);
		player.experience.setValue(40);
		// The player is set at cell 38 on the floor row. Right is held frame by frame, at most 30,
		// until the checkpoint has written a save.
		player.setPos(38 * 16, 11 * 16);
		for (int i = 0; i < 30 && !SaveManager.getInstance().hasRecord(); i++) {
			Phone.hold(RIGHT, 1);
		}
		int x = player.getX();
		MainGameCanvas old = MainGameCanvas.getInstance();
		MainGameCanvas.titleImage = null;
		CommandHandler.getInstance().busy = false;
		Phone.restart();
		// Polls without a limit until the restarted MIDlet has made a new canvas.
		while (MainGameCanvas.getInstance() == old) {
			Thread.sleep(10);
		}
		MainGameCanvas game = menu();
		// Down then the left soft key picks Continue, the second item of the main menu.
		Phone.press(DOWN);
		Phone.press(LEFT_SOFT);
		until(game, 8);
		player = GameData.getInstance().player;
		assertEquals(x, player.getX());
		assertEquals(25, player.money.getValue());
		assertEquals(40, player.experience.getValue());
		// New game asks, then clears the save
		soft(RIGHT_SOFT);
		// Four Downs reach main menu in the in-game menu. The first left soft key asks, the second
		// confirms.
		Phone.press(DOWN);
		Phone.press(DOWN);
		Phone.press(DOWN);
		Phone.press(DOWN);
		soft(LEFT_SOFT);
		soft(LEFT_SOFT);
		until(game, 5);
		// A save exists, so New game asks first (state 31) before the level.
		Phone.press(LEFT_SOFT);
		until(game, 31);
		Phone.press(LEFT_SOFT);
		until(game, 8);
		assertEquals(3 * 16 + 8, GameData.getInstance().player.getX());
		assertFalse(SaveManager.getInstance().hasRecord());
		assertEquals(0, GameData.getInstance().player.money.getValue());
	}

	@Test
	public void onATouchScreenTheCornersAreTheSoftKeys() throws Exception {
		MainGameCanvas game = level();
		// A tap at (170, 200) acts as the right soft key, one at (5, 200) as the left.
		tap(170, 200);
		assertTrue(game.inputBlocked);
		tap(5, 200);
		assertFalse(game.inputBlocked);
		Phone.interrupt();
		game.shutdown();
		Thread.sleep(200);
		Phone.frames(1);
		assertEquals(0, pixel(20, 150));
		tap(170, 200);
		assertTrue(game.inputBlocked);
		tap(5, 200);
		assertFalse(game.inputBlocked);
		assertEquals(0x9ad0f0, pixel(20, 150));
	}
}
