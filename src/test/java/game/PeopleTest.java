/*
 * Plays stage 8_3's first character in Scene.people: walking to her with Right, talking with Up,
 * and paging or answering with Fire or the right soft key. Every walking test goes through
 * stage(), which clears the command flag and both task singletons before Play.stage. The tests
 * check GameFlow's state, the talk and prompt boxes, money, and the state of TaskManager and
 * TaskRegistry. Two tests skip the stage and check a task's save round trip and a talk box's
 * resource reload.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import emulator.Phone;
import game.combat.MatchScreen;
import game.combat.PatrolActor;
import game.event.Dialogue;
import game.task.TaskManager;
import game.task.TaskRegistry;

/**
 * Stage 8_3, the characters: 徐迪雅 talks, asks whether the player will help her, and gives a
 * quest that is done in the stage. Keys go to the phone between the frames the test steps.
 */
public class PeopleTest {
	/**
	 * RIGHT_SOFT answers no to her question and closes her talk as back.
	 */
	private static final int UP = -1, RIGHT = -4, LEFT = -3, FIRE = -5, RIGHT_SOFT = -7;

	/** Stage 8_3 just started, no quest taken yet (the MIDlet may have been started again). */
	private static MatchScreen stage() throws InterruptedException {
		Play.loaded();
		CommandHandler.getInstance().busy = false;
		// The task singletons keep quests from earlier tests; without these resets an already
		// active quest would change what Up at her starts.
		TaskManager.getInstance().reset();
		TaskRegistry.getInstance().reset();
		return Play.stage(8, 3);
	}

	private static Dialogue xuDiya() {
		return (Dialogue) Scene.getInstance().people.elementAt(0);
	}

	/** Walks right until the player stands by 徐迪雅. */
	private static void walkToHer(MatchScreen player) {
		// Holds Right for 3 frames at a time, for at most 60 rounds.
		for (int i = 0; i < 60 && !xuDiya().isInRange(); i++) {
			Phone.hold(RIGHT, 3);
		}
		assertTrue(xuDiya().isInRange());
	}

	/** Frames until the prompt's panel has slid in and waits for an answer. */
	private static void promptShown() {
		BattleMenu prompt = GameplayController.getInstance().promptBox;
		assertTrue(prompt.isBusy());
		Phone.frames(30);
	}

	@Test
	public void byHerTheActionKeyStartsHerTalkWhosePagesTheFireKeyTurnsThenTheLevelGoesOn() throws Exception {
		MatchScreen player = stage();
		// With quest 1 already running, Up opens her talk rather than her question, unlike the
		// test below.
		TaskManager.getInstance().startTask(1);
		walkToHer(player);
		Phone.press(UP);
		assertEquals(1, GameFlow.getInstance().getState());
		BattleMenu box = GameplayController.getInstance().battleMenu;
		int x = player.getX();
		Phone.hold(RIGHT, 5);
		// While GameFlow is in state 1, holding Right does not move the player.
		assertEquals(x, player.getX());
		// Each of the three pages gets 30 frames before Fire turns it.
		for (int page = 1; page <= 3; page++) {
			assertTrue("page " + page, box.isBusy());
			Phone.frames(30);
			Phone.press(FIRE);
		}
		Phone.frames(3);
		assertFalse(box.isBusy());
		// GameFlow state 4 follows the closed talk, and Right moves the player again.
		assertEquals(4, GameFlow.getInstance().getState());
		Phone.hold(RIGHT, 5);
		assertTrue(player.getX() > x);
	}

	@Test
	public void herQuestionAnsweredNoShowsHerRegretAndYesGivesTheQuest() throws Exception {
		MatchScreen player = stage();
		walkToHer(player);
		assertTrue(xuDiya().matched);
		Phone.press(UP);
		promptShown();
		Phone.press(RIGHT_SOFT);
		Phone.frames(3);
		// Answering no leaves quest 1 inactive. The prompt stays busy with her reply and closes
		// within 120 frames.
		assertNull(TaskManager.getInstance().getActiveTask(1));
		assertTrue(GameplayController.getInstance().promptBox.isBusy());
		Phone.frames(120);
		assertFalse(GameplayController.getInstance().promptBox.isBusy());

		Phone.press(UP);
		promptShown();
		Phone.press(FIRE);
		Phone.frames(3);
		assertNotNull(TaskManager.getInstance().getActiveTask(1));
		// Answering yes starts quest 1, moves task 1000 to progress 1 and clears her matched flag.
		assertEquals(1, TaskRegistry.getInstance().getTask(1000).progress);
		assertFalse(xuDiya().matched);
	}

	@Test
	public void beatingTheTwoThugsCompletesHerQuestAndReportingBackTheNextWithTheirRewards() throws Exception {
		MatchScreen player = stage();
		// Runs the stage's entry 12 directly, after which the test expects units 1 and 2 to fight.
		Scene.getInstance().runEntry(12);
		int money = player.money.getValue();
		for (int unit = 1; unit <= 2; unit++) {
			PatrolActor thug = GameData.getInstance().findUnitById(unit);
			for (int i = 0; i < 600 && !thug.isFinished(); i++) {
				// Health is reset to 10 every round so the player cannot lose the fight within the
				// 600 rounds.
				player.setHealth(10);
				// The player closes in until within 30 pixels, then punches only while in state 1.
				if (Math.abs(thug.getX() - player.getX()) > 30) {
					Phone.hold(thug.getX() > player.getX() ? RIGHT : LEFT, 1);
				} else if (player.getState() == 1) {
					Phone.press(FIRE);
				} else {
					Phone.frames(1);
				}
			}
			assertTrue(thug.isFinished());
		}
		Phone.frames(3);
		assertNull(TaskManager.getInstance().getActiveTask(1));
		// Beating both units ends quest 1, pays 50 and moves task 1000 to progress 2.
		assertEquals(money + 50, player.money.getValue());
		assertEquals(2, TaskRegistry.getInstance().getTask(1000).progress);
		assertTrue(xuDiya().matched);
		Phone.frames(120);
		for (int i = 0; i < 100 && !xuDiya().isInRange(); i++) {
			Phone.hold(LEFT, 1);
		}
		Phone.press(UP);
		assertNull(TaskManager.getInstance().getActiveTask(2));
		// Reporting back pays 100 more, 150 in all, and leaves quest 2 inactive.
		assertEquals(money + 150, player.money.getValue());
		assertTrue(GameplayController.getInstance().promptBox.isBusy());
	}

	@Test
	public void theBackKeyClosesHerTalkAtOnce() throws Exception {
		MatchScreen player = stage();
		TaskManager.getInstance().startTask(1);
		walkToHer(player);
		Phone.press(UP);
		Phone.frames(30);
		Phone.press(RIGHT_SOFT);
		Phone.frames(3);
		assertFalse(GameplayController.getInstance().battleMenu.isBusy());
		assertEquals(4, GameFlow.getInstance().getState());
	}

	@Test
	public void aQuestsVariableMovesOnlyWhileItsQuestRunsAndASaveKeepsThatRule() throws Exception {
		stage();
		TaskRegistry tasks = TaskRegistry.getInstance();
		// Advancing variable 72 before quest 2 runs has no effect; the same call after
		// startTask(2) completes it.
		tasks.advance(72, 1);
		assertFalse(tasks.isDone(72));
		TaskManager.getInstance().startTask(2);
		tasks.advance(72, 1);
		assertTrue(tasks.isDone(72));
		java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
		tasks.getTask(72).write(new java.io.DataOutputStream(bytes));
		game.task.TaskData saved = new game.task.TaskData();
		// Writing the task and reading it into a fresh TaskData keeps both its required quest id 2
		// and its done flag.
		saved.readState(new java.io.DataInputStream(new java.io.ByteArrayInputStream(bytes.toByteArray())));
		assertEquals(2, saved.requiredTaskId);
		assertTrue(saved.done);
	}

	@Test
	public void aTalkBoxUnloadedThenLoadedAgainReadsItsTextsAndStarts() throws Exception {
		Play.loaded();
		BattleMenu box = new BattleMenu();
		box.setRenderer(MenuUi.getInstance().talkRenderer);
		box.setWrapper(MenuUi.getInstance().talkWrapper);
		// Unloading and then reloading resources before loadTable must still let start succeed.
		box.unloadResources();
		box.loadResources();
		box.loadTable("/r15", "DialogData.std");
		assertTrue(box.start(701, (byte) 3));
	}
}
