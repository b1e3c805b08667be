package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Hashtable;

import org.junit.Test;

import emulator.Phone;
import game.combat.PatrolActor;
import game.task.TaskRegistry;

/**
 * The story screens, the world map and the ending as a player meets them: the opening story
 * that leads into chapter 1, the map over the level, and the last stage whose win plays the
 * last story, the ending, and the menu again with the save cleared.
 */
public class StoryTest {
	private static final int UP = -1, DOWN = -2, RIGHT = -4, FIRE = -5, RIGHT_SOFT = -7, KEY_0 = 48;

	/** The game at its main menu, its own frame loop stopped. */
	private static MainGameCanvas menu() throws InterruptedException {
		return Play.menu();
	}

	private static Object field(Class<?> type, Object object, String name) throws Exception {
		// Private fields are read by reflection; a static one takes a null object.
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(object);
	}

	private static byte state() throws Exception {
		// The field is a byte, so it comes back as a Byte.
		return (Byte) field(GameplayController.class, GameplayController.getInstance(), "state");
	}

	@Test
	public void theOpeningStoryPagesAndLeadsIntoTheFirstStageOfChapterOne() throws Exception {
		MainGameCanvas game = menu();
		GameplayController controller = GameplayController.getInstance();
		controller.startLevel(8, 1);
		// Screen 1 is the opening story, state 7; the first FIRE turns a page, the second leaves
		// for chapter 1, level 1.
		controller.executeCommand(controller.makeShowScreenCommand(1));
		assertEquals(7, game.getState());
		Phone.frames(2);
		// a key held scrolls the text, which stays once it is let go
		Phone.hold(DOWN, 3);
		int offset = MenuUi.getInstance().textCursor.getOffset();
		Phone.frames(5);
		assertEquals(offset, MenuUi.getInstance().textCursor.getOffset());
		Phone.press(FIRE);
		assertEquals(7, game.getState());
		Phone.press(FIRE);
		assertEquals(8, game.getState());
		assertEquals(1, controller.worldId);
		assertEquals(1, controller.levelId);
		assertEquals(1, GameData.getInstance().liveUnits.size());
	}

	@Test
	public void theWorldMapOpensOnThePlayersPlaceScrollsAndCloses() throws Exception {
		menu();
		GameplayController.getInstance().startLevel(8, 1);
		Phone.frames(2);
		// the bag's second item is the map
		Phone.press(KEY_0);
		Phone.frames(30);
		Phone.press(RIGHT);
		Phone.press(FIRE);
		assertEquals(22, state());
		CampusMap map = CampusMap.getInstance();
		// zone 8 is the place 外部街道 (41) at (229, 305): its corner at the screen's centre
		assertEquals(88 - 229, field(CampusMap.class, map, "offsetX"));
		assertEquals(104 - 305, field(CampusMap.class, map, "offsetY"));
		// the main quest's step 54 marks a place of the map
		TaskRegistry.getInstance().getTask(1000).progress = 54;
		map.open(0, 0);
		assertNotNull(((Hashtable<?, ?>) field(CampusMap.class, map, "places")).get(field(CampusMap.class, map, "targetPlaceId")));
		int x = GameData.getInstance().player.getX();
		// While the map is open RIGHT scrolls it more than 20 in 10 frames and the player stays
		// put.
		Phone.hold(RIGHT, 10);
		assertTrue((Integer) field(CampusMap.class, map, "offsetX") < 88 - 229 - 20);
		assertEquals(x, GameData.getInstance().player.getX());
		Phone.press(RIGHT_SOFT);
		assertEquals(0, state());
		Phone.hold(RIGHT, 10);
		assertTrue(GameData.getInstance().player.getX() > x);
	}

	@Test
	public void winningTheLastStagePlaysTheEndingAndGoesBackToTheMenuWithTheSaveCleared() throws Exception {
		MainGameCanvas game = menu();
		SaveManager.getInstance().setHasRecord(true);
		SaveManager.getInstance().saveRecord("hasRecord", (byte) 9);
		GameplayController.getInstance().startLevel(1, 1);
		Phone.frames(2);
		PatrolActor thug = GameData.getInstance().findUnitById(1);
		Phone.hold(RIGHT, 12);
		// FIRE only while the player is in state 1 and the thug still fights; otherwise frames
		// run, up to 300 rounds.
		for (int i = 0; i < 300 && state() != 18; i++) {
			if (GameData.getInstance().player.getState() == 1 && !thug.isFinished()) {
				Phone.press(FIRE);
			} else {
				Phone.frames(1);
			}
		}
		assertEquals(18, state());
		assertEquals(2, StoryScreen.storyId);
		Phone.press(FIRE);
		Phone.press(FIRE);
		assertEquals(20, game.getState());
		assertFalse(SaveManager.getInstance().hasRecord());
		// the epilogue crawls up, faster with UP held, then the logo rises; a key goes back
		Phone.hold(UP, 60);
		Play.until(game, 20, 1);
		Phone.frames(120);
		Phone.press(FIRE);
		Play.until(game, 5, 200);
		// Set true in memory, so only the stored record can make it false again.
		SaveManager.getInstance().setHasRecord(true);
		SaveManager.getInstance().loadRecord("hasRecord", (byte) 9);
		assertFalse(SaveManager.getInstance().hasRecord());
	}

	@Test
	public void eachStoryShowsItsOwnPictures() throws Exception {
		menu();
		StoryScreen screen = StoryScreen.getInstance();
		screen.open(1, true);
		Object first = ((Object[]) field(StoryScreen.class, null, "pageImages"))[0];
		screen.open(2, false);
		assertNotSame(first, ((Object[]) field(StoryScreen.class, null, "pageImages"))[0]);
	}
}
