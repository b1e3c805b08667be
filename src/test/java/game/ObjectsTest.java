package game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Graphics;

import org.junit.Test;

import app.ui.Rect;
import emulator.Phone;
import game.combat.PlayerActor;
import game.combat.PatrolActor;
import game.event.Actor;
import game.event.Elevator;
import game.event.Hitbox;

/**
 * The level objects and the cutscene of stage 8_2, and the lift at the end of 8_1, as a player
 * meets them: the arrows walk, Up pulls a lever or asks a guard, Fire punches.
 */
public class ObjectsTest {
	private static final int LEFT = -3, RIGHT = -4, UP = -1, FIRE = -5;

	/** Stage 8_n just started, the game loaded first (the MIDlet may have been started again). */
	private static PlayerActor stage(int n) throws InterruptedException {
		return Play.stage(8, n);
	}

	/** Walks towards x until the player is there, or until something stops it. */
	private static void walkTo(PlayerActor player, int x) {
		int way = player.getTargetX() < x ? 1 : -1;
		for (int stuck = 0; (x - player.getTargetX()) * way > 3 && stuck < 8;) {
			int before = player.getTargetX();
			Phone.hold(way > 0 ? RIGHT : LEFT, 1);
			stuck = player.getTargetX() == before ? stuck + 1 : 0;
		}
	}

	/** The player set down on the floor at x, as if it had walked there. */
	private static void place(PlayerActor player, int x) {
		player.setTargetPos(x, 176);
		Phone.frames(2);
	}

	private static Actor object(int kind, int id) {
		return Scene.getInstance().findObject(kind, id);
	}

	private static void punch(PlayerActor player, Actor target) {
		for (int i = 0; i < 200 && !target.isFinished(); i++) {
			if (player.getState() == 1) {
				Phone.press(FIRE);
			} else {
				Phone.frames(1);
			}
		}
	}

	@Test
	public void theLeverOpensTheSlidingDoorAndThePlayerGoesThrough() throws InterruptedException {
		PlayerActor player = stage(2);
		Actor door = object(8, 1);
		walkTo(player, 200);
		assertTrue(player.getTargetX() < 11 * 16);
		walkTo(player, 136);
		Phone.frames(5);
		Actor lever = object(13, 1);
		assertEquals(1, lever.getState());
		Phone.press(UP);
		Phone.frames(40);
		assertEquals(3, lever.getState());
		assertEquals(2 * 16 + 16, door.getTargetY());
		walkTo(player, 200);
		assertTrue(player.getTargetX() >= 197);
	}

	@Test
	public void theSpotLightsWhileThePlayerStandsOnItAndThePlatePressesDown() throws InterruptedException {
		PlayerActor player = stage(2);
		Actor spot = object(29, 1);
		Actor plate = (Actor) Scene.getInstance().plates.elementAt(0);
		assertFalse(spot.view.isVisible());
		place(player, 220);
		assertTrue(spot.view.isVisible());
		assertEquals(1, plate.getState());
		walkTo(player, 268);
		Phone.frames(5);
		assertFalse(spot.view.isVisible());
		assertEquals(2, plate.getState());
	}

	@Test
	public void theLiftAtTheEndOfTheStreetClosesOverThePlayerAndLeadsToStage2() throws InterruptedException {
		PlayerActor player = stage(1);
		Elevator lift = (Elevator) object(16, 1);
		place(player, 880);
		for (int i = 0; i < 30 && lift.getState() == 1; i++) {
			Phone.hold(RIGHT, 1);
		}
		boolean closedOverThePlayer = false;
		for (int i = 0; i < 20 && GameplayController.getInstance().levelId == 1; i++) {
			closedOverThePlayer |= lift.isDown();
			Phone.frames(1);
		}
		assertTrue(closedOverThePlayer);
		assertEquals(2, GameplayController.getInstance().levelId);
		assertEquals(2 * 16 + 8, GameData.getInstance().player.getTargetX());
	}

	@Test
	public void walkingIntoTheWaypointLocksTheArena() throws InterruptedException {
		PlayerActor player = stage(2);
		Viewport map = GameplayController.getInstance().mapRenderer;
		assertEquals(0, map.getMinX());
		place(player, 730);
		walkTo(player, 780);
		assertEquals(48 * 16, map.getMinX());
		assertEquals(64 * 16, map.getMaxX());
	}

	@Test
	public void upAtTheGuardRunsItsEventWhichOpensTheSecondDoor() throws InterruptedException {
		PlayerActor player = stage(2);
		Actor door = object(8, 2);
		place(player, 652);
		assertEquals(2, object(43, 1).getState());
		Phone.press(UP);
		Phone.frames(40);
		assertEquals(2 * 16 + 16, door.getTargetY());
		assertEquals(0, GameplayController.getInstance().getSubState());
	}

	@Test
	public void theCrusherComingDownHurtsThePlayerUnderIt() throws InterruptedException {
		PlayerActor player = stage(2);
		Actor crusher = object(6, 1);
		for (int i = 0; i < 200 && crusher.getTargetY() != 48; i++) {
			Phone.frames(1);
		}
		place(player, 34 * 16 + 16);
		for (int i = 0; i < 200 && player.path.getValue() == 10; i++) {
			Phone.frames(1);
		}
		assertTrue(player.path.getValue() < 10);
	}

	@Test
	public void punchesBreakTheCrateWhichDropsMoneyAndTheWallWhichFreesItsTiles() throws InterruptedException {
		PlayerActor player = stage(2);
		Actor crate = object(9, 1);
		place(player, 350);
		punch(player, crate);
		assertTrue(crate.isFinished());
		assertEquals(1, ItemData.getInstance().items.size());
		Actor wall = (Actor) Scene.getInstance().walls.elementAt(0);
		Viewport map = GameplayController.getInstance().mapRenderer;
		assertEquals(7, map.flagIndex(27, 10));
		place(player, 420);
		punch(player, wall);
		assertTrue(wall.isFinished());
		assertEquals(0, map.flagIndex(27, 10));
	}

	@Test
	public void theWaveZoneSendsItsEnemiesOneByOneThenTheArenaOpens() throws InterruptedException {
		PlayerActor player = stage(2);
		Actor zone = object(50, 1);
		place(player, 790);
		walkTo(player, 830);
		for (int wave = 0; wave < 3; wave++) {
			PatrolActor enemy = null;
			for (int i = 0; i < 100 && enemy == null; i++) {
				Phone.frames(1);
				for (int k = 0; k < GameData.getInstance().liveUnits.size(); k++) {
					PatrolActor unit = (PatrolActor) GameData.getInstance().liveUnits.elementAt(k);
					enemy = unit.path.getValue() > 0 ? unit : enemy;
				}
			}
			assertNotNull(enemy);
			assertTrue(Math.abs(enemy.getTargetX() - (58 * 16 + 16)) < 32);
			enemy.moveByStep(enemy.path.getValue());
		}
		for (int i = 0; i < 100 && !zone.isFinished(); i++) {
			Phone.frames(1);
		}
		assertTrue(zone.isFinished());
		assertEquals(3, GameData.getInstance().liveUnits.size());
		assertEquals(0, GameplayController.getInstance().mapRenderer.getMinX());
	}

	@Test
	public void theCutscenePlaysItsCommandsThenHandsControlBack() throws InterruptedException {
		PlayerActor player = stage(2);
		GameplayController game = GameplayController.getInstance();
		place(player, 270);
		walkTo(player, 300);
		assertEquals(2, game.getSubState());
		int view = 0;
		boolean dark = false;
		int[] pixel = new int[1];
		boolean spoke = false;
		for (int i = 0; i < 600 && game.getSubState() == 2; i++) {
			if (game.battleMenu.isBusy()) {
				// its word, paged by the player
				spoke = true;
				Phone.press(FIRE);
			} else {
				Phone.frames(1);
			}
			view = Math.max(view, game.mapRenderer.getPosition().getX());
			Phone.screen().getRGB(pixel, 0, 1, 88, 100, 1, 1);
			dark |= (pixel[0] & 0xFFFFFF) == 0;
		}
		assertEquals(0, game.getSubState());
		assertTrue(spoke);
		assertEquals(27 * 16 + 8 - 88, view);
		assertTrue(dark);
		assertEquals(22 * 16 + 8, player.getTargetX());
		assertEquals(26 * 16 + 8, GameData.getInstance().findUnitById(9).getTargetX());
		assertEquals(36 * 16 + 8, object(54, 1).getTargetX());
		int x = player.getTargetX();
		Phone.hold(RIGHT, 4);
		assertTrue(player.getTargetX() > x);
	}

	@Test
	public void aLinkThatScrollsLiesWhereItsAreaIsInTheView() throws InterruptedException {
		PlayerActor player = stage(2);
		place(player, 400);
		int view = GameplayController.getInstance().mapRenderer.getPosition().getX();
		Hitbox link = new Hitbox();
		link.scrolls = true;
		link.setArea(new Rect(400 - view - 8, 0, 16, 208));
		assertTrue(link.collidesWith(player));
		link.setArea(new Rect(400 - view + 40, 0, 16, 208));
		assertFalse(link.collidesWith(player));
	}

	@Test
	public void theLinksOfOneStageAreGoneInTheNext() throws InterruptedException {
		stage(2);
		assertEquals(1, Scene.getInstance().links.size());
		stage(1);
		assertEquals(0, Scene.getInstance().links.size());
	}

	/** A scene of its own, as a level's data starts it. */
	private static Scene scene() throws Exception {
		Constructor<Scene> make = Scene.class.getDeclaredConstructor();
		make.setAccessible(true);
		return make.newInstance();
	}

	@Test
	public void eachObjectIsDrawnOnceAFrameAndALiftOverThePlayerOnlyWhileDown() throws Exception {
		Play.loaded();
		Scene scene = scene();
		final int[] drawn = new int[3];
		scene.ledges.addElement(new Actor() {
			public boolean isInView() { return true; }
			public void draw(Graphics g) { drawn[2]++; }
		});
		for (int i = 0; i < 2; i++) {
			final int n = i;
			scene.lifts.addElement(new Elevator() {
				public boolean isDown() { return n == 1; }
				public boolean isInView() { return true; }
				public void draw(Graphics g) { drawn[n]++; }
			});
		}
		Graphics g = Phone.screen().getGraphics();
		scene.paintBackground(g);
		assertArrayEquals(new int[] { 1, 0, 1 }, drawn);
		scene.paintForeground(g);
		assertArrayEquals(new int[] { 1, 1, 1 }, drawn);
	}

	@Test
	public void aSpriteListedTwiceLeavesTheOthersTheirOwnFlags() throws Exception {
		Scene scene = scene();
		Method read = Scene.class.getDeclaredMethod("loadSpriteFlags", DataInputStream.class);
		read.setAccessible(true);
		// ids 5, 5, 7; flags false, false, true
		read.invoke(scene, new DataInputStream(new ByteArrayInputStream(new byte[] { 0, 3, 0, 5, 0, 5, 0, 7, 0, 3, 0, 0, 1 })));
		Field flags = Scene.class.getDeclaredField("spriteFlags");
		flags.setAccessible(true);
		assertEquals("[false, true]", flags.get(scene).toString());
	}
}
