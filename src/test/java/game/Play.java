package game;

import static org.junit.Assert.assertEquals;

import emulator.Phone;
import game.combat.PlayerActor;

/**
 * The game as the tests play it: its MIDlet started on the phone, its own frame loop stopped,
 * the frames stepped by the tests.
 */
final class Play {
	private static MainGameCanvas loaded;

	private Play() {
	}

	/** The game at its main menu, its tables and menus loaded (the MIDlet may have been started again). */
	static MainGameCanvas menu() throws InterruptedException {
		if (MainGameCanvas.getInstance() == null) {
			Phone.start("game.GameApp");
			while (MainGameCanvas.getInstance() == null) {
				Thread.sleep(10);
			}
		}
		MainGameCanvas game = MainGameCanvas.getInstance();
		game.shutdown();
		Thread.sleep(200);
		CommandHandler.getInstance().busy = false;
		game.setState((byte) 4);
		until(game, 5, 200);
		loaded = game;
		return game;
	}

	/** The game loaded: through the main menu once for each start of the MIDlet. */
	static MainGameCanvas loaded() throws InterruptedException {
		return loaded != null && loaded == MainGameCanvas.getInstance() ? loaded : menu();
	}

	/** A stage of a zone, just started as the main menu starts a game; its player. */
	static PlayerActor stage(int zone, int stage) throws InterruptedException {
		loaded();
		GameplayController.getInstance().startLevel(zone, stage);
		Phone.frames(3);
		return GameData.getInstance().player;
	}

	/** Frames until the canvas is in that state, at most so many. */
	static void until(MainGameCanvas game, int state, int frames) {
		for (int i = 0; i < frames && game.getState() != state; i++) {
			Phone.frames(1);
		}
		assertEquals(state, game.getState());
	}
}
