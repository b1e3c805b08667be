package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import game.combat.Command;
import game.combat.PlayerActor;
import game.combat.BossActor;
import emulator.Phone;

/**
 * The boss of zone 8 (stage 4) as a player meets it: it walks up and punches, blocks with its
 * armour, roars at half health and then rushes in, takes the player's hits and falls.
 */
public class BossTest {
	private static final int LEFT = -3, RIGHT = -4, FIRE = -5;

	/** The boss's stage, just started in a loaded game (the MIDlet may have been started again). */
	private static BossActor stage() throws InterruptedException {
		Play.stage(8, 4);
		assertEquals(8, MainGameCanvas.getInstance().getState());
		return GameData.getInstance().activeUnit;
	}

	@Test
	public void theBossFightsInItsModesTakesTheHitsAndFalls() throws InterruptedException {
		BossActor boss = stage();
		PlayerActor player = GameData.getInstance().player;
		boolean punched = false, rushed = false, hurt = false;
		int lowest = boss.path.getValue();
		for (int i = 0; i < 1000 && boss.getState() != 27; i++) {
			int dx = boss.getTargetX() - player.getTargetX();
			int toward = dx > 0 ? RIGHT : LEFT;
			if (Math.abs(dx) > 28) {
				Phone.hold(toward, 1);
			} else {
				if (player.getFacing() != (dx > 0 ? 4 : 3)) {
					Phone.press(toward);
				}
				Phone.press(FIRE);
			}
			punched |= boss.currentId() == 31 && boss.getState() == 72;
			rushed |= boss.currentId() == 51 && boss.getState() == 15;
			hurt |= player.path.getValue() < player.path.getMaxValue();
			assertTrue(boss.path.getValue() <= lowest);
			lowest = boss.path.getValue();
		}
		assertTrue(punched && rushed && hurt);
		assertEquals(27, boss.getState());
		assertEquals(0, boss.path.getValue());
		assertFalse(boss.isGrounded());
		// its fall runs the stage's entry: the opening story
		Phone.frames(5);
		assertEquals(7, MainGameCanvas.getInstance().getState());
	}

	@Test
	public void theBossIsReadAsItsDataSays() throws InterruptedException {
		BossActor boss = stage();
		assertEquals(14 * 16 + 8, boss.getTargetX());
		assertEquals(6, boss.path.getMaxValue());
		assertEquals(1, boss.config.actionId);
		assertEquals(50, boss.hurtPercent);
		assertEquals(1, boss.prevY);
		assertEquals(8 * 8 + 4, boss.leftBound);
		assertEquals(40 * 8 + 4, boss.rightBound);
	}

	@Test
	public void itsArmourBlocksAWeakHitAndLessensAStrongOne() throws InterruptedException {
		BossActor boss = stage();
		PlayerActor player = GameData.getInstance().player;
		Command weak = GameData.getInstance().findHurt(1);
		Command strong = GameData.getInstance().findHurt(2);
		assertFalse(boss.moveController.takeHit(weak, player));
		assertEquals(12, boss.currentId());
		assertEquals(6, boss.path.getValue());
		assertTrue(boss.moveController.takeHit(strong, player));
		assertEquals(5, boss.currentId());
		assertEquals(5, boss.path.getValue());
	}
}
