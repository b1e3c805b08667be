package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;

import emulator.Phone;

/**
 * The story screens, the world map and the ending as a player meets them.
 */
public class StoryTest {
	private static final int RIGHT = -4, RIGHT_SOFT = -7, KEY_0 = 48;

	/** The game at its main menu, its own frame loop stopped. */
	private static MainGameCanvas menu() throws InterruptedException {
		if (MainGameCanvas.getInstance() == null) {
			Phone.start("game.GameApp");
			while (MainGameCanvas.getInstance() == null) {
				Thread.sleep(10);
			}
		}
		MainGameCanvas game = MainGameCanvas.getInstance();
		game.shutdown();
		Thread.sleep(200);
		game.setState((byte) 4);
		until(game, 5, 200);
		return game;
	}

	private static void until(MainGameCanvas game, int state, int frames) {
		for (int i = 0; i < frames && game.getState() != state; i++) {
			Phone.frames(1);
		}
		assertEquals(state, game.getState());
	}

	private static Object field(Class<?> type, Object object, String name) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(object);
	}

	private static byte state() throws Exception {
		return (Byte) field(GameplayController.class, GameplayController.getInstance(), "state");
	}

	@Test
	public void theWorldMapOpensOnThePlayersPlaceScrollsAndCloses() throws Exception {
		menu();
		GameplayController.getInstance().startLevel(8, 1);
		Phone.frames(2);
		Phone.press(KEY_0);
		assertEquals(17, state());
		CampusMap map = CampusMap.getInstance();
		// zone 8 is the place 外部街道 (41) at (229, 305): its corner at the screen's centre
		assertEquals(88 - 229, field(CampusMap.class, map, "offsetX"));
		assertEquals(104 - 305, field(CampusMap.class, map, "offsetY"));
		int x = GameData.getInstance().player.getTargetX();
		Phone.hold(RIGHT, 10);
		assertTrue((Integer) field(CampusMap.class, map, "offsetX") < 88 - 229 - 20);
		assertEquals(x, GameData.getInstance().player.getTargetX());
		Phone.press(RIGHT_SOFT);
		assertEquals(0, state());
		Phone.hold(RIGHT, 10);
		assertTrue(GameData.getInstance().player.getTargetX() > x);
	}
}
