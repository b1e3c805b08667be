package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import game.combat.Command;
import game.combat.MatchScreen;
import game.combat.Stage;
import emulator.Phone;

/**
 * The boss of zone 8 (stage 4) as a player meets it: it walks up and punches, blocks with its
 * armour, roars at half health and then rushes in, takes the player's hits and falls.
 */
public class BossTest {
	private static final int LEFT = -3, RIGHT = -4, FIRE = -5;

	/** The boss's stage, just started in a loaded game (the MIDlet may have been started again). */
	private static Stage stage() throws InterruptedException {
		Play.stage(8, 4);
		assertEquals(8, MainGameCanvas.getInstance().getState());
		return GameData.getInstance().activeUnit;
	}

	@Test
	public void theBossFightsInItsModesTakesTheHitsAndFalls() throws InterruptedException {
		Stage boss = stage();
		MatchScreen player = GameData.getInstance().player;
		boolean punched = false, rushed = false, hurt = false;
		int lowest = boss.health.getValue();
		// Capped at 1000 rounds, so a boss that never reaches state 27 fails the test instead of
		// hanging.
		for (int i = 0; i < 1000 && boss.getState() != 27; i++) {
			int dx = boss.getX() - player.getX();
			int toward = dx > 0 ? RIGHT : LEFT;
			// Beyond 28 pixels the player walks one frame toward the boss. Closer in, it turns to
			// face the boss if needed, then punches.
			if (Math.abs(dx) > 28) {
				Phone.hold(toward, 1);
			} else {
				// Facing 4 is taken here as toward a boss on the right, and 3 toward one on the
				// left.
				if (player.getFacing() != (dx > 0 ? 4 : 3)) {
					Phone.press(toward);
				}
				Phone.press(FIRE);
			}
			punched |= boss.currentId() == 31 && boss.getState() == 72;
			rushed |= boss.currentId() == 51 && boss.getState() == 15;
			hurt |= player.health.getValue() < player.health.getMaxValue();
			// The boss's health may only fall during the fight.
			assertTrue(boss.health.getValue() <= lowest);
			lowest = boss.health.getValue();
		}
		assertTrue(punched && rushed && hurt);
		assertEquals(27, boss.getState());
		assertEquals(0, boss.health.getValue());
		assertFalse(boss.isGrounded());
		// its fall runs the stage's entry: the opening story
		Phone.frames(5);
		assertEquals(7, MainGameCanvas.getInstance().getState());
	}

	@Test
	public void theBossIsReadAsItsDataSays() throws InterruptedException {
		Stage boss = stage();
		// 14 * 16 + 8 = 232.
		assertEquals(14 * 16 + 8, boss.getX());
		assertEquals(6, boss.health.getMaxValue());
		assertEquals(1, boss.config.imageId);
		assertEquals(50, boss.hurtPercent);
		assertEquals(1, boss.prevY);
		// 8 * 8 + 4 = 68 and 40 * 8 + 4 = 324.
		assertEquals(8 * 8 + 4, boss.leftBound);
		assertEquals(40 * 8 + 4, boss.rightBound);
	}

	@Test
	public void itsArmourBlocksAWeakHitAndLessensAStrongOne() throws InterruptedException {
		Stage boss = stage();
		MatchScreen player = GameData.getInstance().player;
		Command weak = GameData.getInstance().findHurt(1);
		Command strong = GameData.getInstance().findHurt(2);
		// The weak hit returns false, moves the boss to 12 and leaves its health at 6. The strong
		// one returns true, moves it to 5 and takes one point.
		assertFalse(boss.moveController.takeHit(weak, player));
		assertEquals(12, boss.currentId());
		assertEquals(6, boss.health.getValue());
		assertTrue(boss.moveController.takeHit(strong, player));
		assertEquals(5, boss.currentId());
		assertEquals(5, boss.health.getValue());
	}
}
