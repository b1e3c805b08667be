/*
 * Each test reaches a fresh menu or stage through Play's helpers and then pushes keys between
 * frames it steps itself. Outcomes therefore depend on how many frames each hold or press spans,
 * and most loops are bounded so that a test fails instead of hanging.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Vector;

import org.junit.Test;

import game.combat.MatchScreen;
import game.combat.PatrolActor;
import game.effect.DrainEffect;
import emulator.Phone;

/**
 * The first level as a player plays it: New game, walking, the camera, punches, enemies that
 * fight back, fall and give experience, and the player's defeat. Keys go to the phone between
 * the frames the test steps.
 */
public class LevelTest {
	private static final int LEFT = -3, RIGHT = -4, FIRE = -5;

	/** The game at its main menu, its tables and menus loaded (the MIDlet may have been started again). */
	private static MainGameCanvas menu() throws InterruptedException {
		return Play.menu();
	}

	/** The first level, just started. */
	private static MatchScreen level() throws InterruptedException {
		return Play.stage(8, 1);
	}

	private static void until(MainGameCanvas game, int state) {
		Play.until(game, state, 200);
	}

	/** Punches whenever the player stands, until the unit has fallen. */
	private static void defeat(PatrolActor unit) {
		// At most 300 rounds; in any state other than 1 a bare frame passes instead of a press.
		for (int i = 0; i < 300 && !unit.isFinished(); i++) {
			if (GameData.getInstance().player.getState() == 1) {
				Phone.press(FIRE);
			} else {
				Phone.frames(1);
			}
		}
	}

	/**
	 * Sums the sizes of FloatText's two private static Vectors, read by name through reflection,
	 * so renaming either field breaks this count.
	 */
	private static int floatingNumbers() throws Exception {
		int count = 0;
		for (String name : new String[] { "floatingTexts", "fixedTexts" }) {
			Field field = FloatText.class.getDeclaredField(name);
			field.setAccessible(true);
			count += ((Vector<?>) field.get(null)).size();
		}
		return count;
	}

	@Test
	public void newGameAsksWhenASaveExistsThenOpensTheFirstLevel() throws InterruptedException {
		MainGameCanvas game = menu();
		SaveManager.getInstance().setHasRecord(true);
		Phone.press(FIRE);
		// With a save marked present, New game first stops at state 31, and only a second fire
		// reaches the level in state 8.
		until(game, 31);
		Phone.press(FIRE);
		until(game, 8);
		MatchScreen player = GameData.getInstance().player;
		assertEquals(8, GameplayController.getInstance().worldId);
		assertEquals(1, GameplayController.getInstance().levelId);
		// The player starts at the centre of column 3 of 16-pixel cells: 3 * 16 + 8 = 56.
		assertEquals(3 * 16 + 8, player.getX());
		assertEquals(2, GameData.getInstance().liveUnits.size());
	}

	@Test
	public void arrowsWalkTheCameraFollowsAndAPunchHitsWithAFloatingNumber() throws Exception {
		MatchScreen player = level();
		int x = player.getX();
		// Thirty frames held right must carry the player over 100 pixels and scroll the camera;
		// eight frames left then turn the player to facing 3 and pull the camera back.
		Phone.hold(RIGHT, 30);
		int camera = GameplayController.getInstance().mapRenderer.getPosition().getX();
		assertTrue(player.getX() > x + 100);
		assertTrue(camera > 0);
		Phone.hold(LEFT, 8);
		assertEquals(3, player.getFacing());
		assertTrue(GameplayController.getInstance().mapRenderer.getPosition().getX() < camera);
		Phone.hold(RIGHT, 1);
		PatrolActor enemy = GameData.getInstance().findUnitById(1);
		for (int i = 0; i < 100 && enemy.health.getValue() == enemy.health.getMaxValue(); i++) {
			if (player.getState() == 1) {
				Phone.press(FIRE);
			} else {
				Phone.frames(1);
			}
		}
		assertTrue(enemy.health.getValue() < enemy.health.getMaxValue());
		assertTrue(floatingNumbers() > 0);
	}

	@Test
	public void theLevelIsReadAsItsDataSays() throws InterruptedException {
		MatchScreen player = level();
		Viewport map = GameplayController.getInstance().mapRenderer;
		assertEquals(60 * 16, map.getMaxX());
		assertEquals(16, map.getCellHeight());
		// The player's own cell, column 3 and row 11, carries flag 5, and the cell above it
		// carries 0.
		assertEquals(5, map.flagIndex(3, 11));
		assertEquals(0, map.flagIndex(3, 10));
		assertEquals(11 * 16, player.getY());
		assertEquals(4, player.getFacing());
		assertEquals(10, player.health.getMaxValue());
		PatrolActor thug = GameData.getInstance().findUnitById(1);
		PatrolActor fighter = GameData.getInstance().findUnitById(2);
		assertEquals(16 * 16 + 8, thug.getX());
		assertEquals(3, thug.health.getMaxValue());
		assertEquals(5, fighter.health.getMaxValue());
		assertEquals(20, fighter.config.experience);
		assertTrue(thug.getTemplateKey() != fighter.getTemplateKey());
	}

	@Test
	public void excitementPointsGuardAHitAndWithoutThemItHurts() throws InterruptedException {
		MatchScreen player = level();
		game.combat.Command punch = GameData.getInstance().findHurt(3);
		// One excitement point absorbs the punch: health stays at 10 and the point is spent, so
		// the next punch costs one health.
		player.excitement.setValue(1);
		player.moveController.takeHit(punch, GameData.getInstance().findUnitById(1));
		assertEquals(10, player.health.getValue());
		assertEquals(0, player.excitement.getValue());
		Phone.frames(10);
		player.moveController.takeHit(punch, GameData.getInstance().findUnitById(1));
		assertEquals(9, player.health.getValue());
	}

	@Test
	public void enemiesFightFallGiveExperienceAndDropMoney() throws InterruptedException {
		MatchScreen player = level();
		PatrolActor thug = GameData.getInstance().findUnitById(1);
		int x = thug.getX();
		// Within 30 frames and before any key, the thug moves on its own.
		Phone.frames(30);
		assertTrue(thug.getX() != x);
		Phone.hold(RIGHT, 30);
		for (int i = 0; i < 100 && player.health.getValue() == player.health.getMaxValue(); i++) {
			Phone.frames(1);
		}
		assertTrue(player.health.getValue() < player.health.getMaxValue());
		assertEquals(0, player.comboMeter.getValue());
		// Health is refilled to 10 so that the player survives the fights that follow.
		player.setHealth(10);
		defeat(thug);
		// Experience adds up: the thug gives 10, and the fighter's config value of 20 brings it to
		// 30; only the fighter drops an item.
		assertEquals(10, player.experience.getValue());
		assertEquals(0, ItemData.getInstance().items.size());
		Phone.hold(RIGHT, 25);
		defeat(GameData.getInstance().findUnitById(2));
		assertEquals(30, player.experience.getValue());
		assertEquals(1, ItemData.getInstance().items.size());
	}

	@Test
	public void atNoHealthThePlayerIsDefeatedAndTheLevelStartsAgain() throws InterruptedException {
		MatchScreen player = level();
		Phone.hold(RIGHT, 25);
		player.setHealth(1);
		// Left with 1 health near the enemies, the player should reach state 27 within 200 frames.
		for (int i = 0; i < 200 && player.getState() != 27; i++) {
			Phone.frames(1);
		}
		assertEquals(27, player.getState());
		Phone.frames(1);
		assertTrue(GameplayController.getInstance().isOver());
		assertEquals("die.mid", GameplayController.currentMusic());
		// Thirty-five more frames bring a new player with full health at the start position.
		Phone.frames(35);
		assertNotNull(GameData.getInstance().player);
		assertEquals(10, GameData.getInstance().player.health.getValue());
		assertEquals(3 * 16 + 8, GameData.getInstance().player.getX());
	}

	@Test
	public void aDefeatBringsThePlayerBackAsItCameAndAnotherStageTakesItAsItIs() throws InterruptedException {
		MatchScreen player = level();
		player.money.setValue(7);
		Phone.hold(RIGHT, 25);
		player.setHealth(1);
		// Steps frames until GameData holds a different player object, which happens once the
		// level has started again.
		for (int i = 0; i < 300 && GameData.getInstance().player == player; i++) {
			Phone.frames(1);
		}
		player = GameData.getInstance().player;
		// Money gained during the attempt is not kept, so the player comes back with what it had
		// on entering the stage.
		assertEquals(0, player.money.getValue());
		player.money.setValue(7);
		player.experience.setValue(30);
		GameplayController.getInstance().setExitStage(2);
		// Two frames after setExitStage(2), level 2 is running, and the money and experience set
		// just before carry over unchanged.
		Phone.frames(2);
		assertEquals(2, GameplayController.getInstance().levelId);
		assertEquals(7, GameData.getInstance().player.money.getValue());
		assertEquals(30, GameData.getInstance().player.experience.getValue());
	}

	@Test
	public void anEffectTickedPastItsDurationHasRunOut() throws InterruptedException {
		DrainEffect drain = new DrainEffect(2, 1);
		drain.setOwner(level());
		drain.tick();
		drain.tick();
		// The first two ticks are not checked; the third returns true once the effect has run out.
		assertTrue(drain.tick());
	}
}
