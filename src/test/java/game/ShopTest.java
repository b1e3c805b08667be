/*
 * Plays stage 8_3's shopkeeper, teacher and coachman, the bag opened with key 0, and the items
 * lying in the stage. stage() resets the tasks and rebuilds BattleShop before Play.stage. visit
 * walks to a character, talks, pages once and expects GameFlow 2 with ShopPanel mode 2. Tests then
 * press keys and compare ShopPanel's mode, the title text, money, health and the bag's counts.
 * Holding Left for 30 frames from the start collects the stage's ground items.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import emulator.Phone;
import game.combat.MatchScreen;
import game.data.ScriptHeader;
import game.event.Dialogue;
import game.shop.BattleShop;
import game.shop.ItemSlot;
import game.shop.ShopPanel;
import game.task.TaskManager;
import game.task.TaskRegistry;

/**
 * Stage 8_3's shopkeeper, teacher and coachman, the bag with the battlefield shop row (key 0),
 * and the items lying in the stage. Keys go to the phone between the frames the test steps.
 */
public class ShopTest {
	private static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, RIGHT_SOFT = -7, KEY0 = 48;
	/**
	 * The item id used to look up the salve's stack in the bag.
	 */
	private static final int SALVE = ScriptHeader.jinChuangYaoHash;

	/** Stage 8_3 just started with an empty bag (the MIDlet may have been started again). */
	private static MatchScreen stage() throws InterruptedException {
		Play.loaded();
		CommandHandler.getInstance().busy = false;
		TaskManager.getInstance().reset();
		TaskRegistry.getInstance().reset();
		BattleShop.getInstance().build();
		return Play.stage(8, 3);
	}

	/** Walks to the character and talks; the shop, school or list is open once its text is read. */
	private static void visit(int character) {
		Dialogue person = (Dialogue) Scene.getInstance().people.elementAt(character - 1);
		MatchScreen player = GameData.getInstance().player;
		// Walks towards the character for at most 100 frames, choosing the direction again each
		// frame.
		for (int i = 0; i < 100 && !person.isInRange(); i++) {
			Phone.hold(person.getX() > player.getX() ? RIGHT : LEFT, 1);
		}
		Phone.press(UP);
		Phone.frames(40);
		Phone.press(FIRE);
		Phone.frames(30);
		assertEquals(2, GameFlow.getInstance().getState());
		assertEquals(2, ShopPanel.getInstance().getMode());
	}

	private static int inBag(int item) {
		ItemSlot slot = BattleShop.getInstance().bag.grid.findItemById(item);
		// An item missing from the bag counts as 0.
		return slot == null ? 0 : slot.getCount();
	}

	@Test
	public void theShopkeeperSellsWhatMoneyAndBagRoomAllowInTheQuantityChosen() throws Exception {
		MatchScreen player = stage();
		player.addMoney(55);
		visit(2);
		Phone.press(FIRE);
		assertEquals(6, ShopPanel.getInstance().getMode());
		Phone.press(UP);
		Phone.press(UP);
		Phone.press(FIRE);
		assertEquals(3, ShopPanel.getInstance().getMode());
		Phone.press(FIRE);
		// 55 money leaves 15 after the purchase, with 2 salves in the bag, so 40 was spent.
		assertEquals(15, player.money.getValue());
		assertEquals(2, inBag(SALVE));
		Phone.press(FIRE);
		// A second purchase with 15 left is refused with mode 5 and the not-enough-money line.
		assertEquals(5, ShopPanel.getInstance().getMode());
		assertEquals("您的金钱不足！", MenuUi.getInstance().titleLayout.getLine(0));
		Phone.press(FIRE);
		BattleShop.getInstance().bag.grid.findItemById(SALVE).setCount(10);
		player.addMoney(100);
		Phone.press(FIRE);
		// With the stack forced to 10 and money raised to 115, the purchase is refused again and
		// no money is taken.
		assertEquals(5, ShopPanel.getInstance().getMode());
		assertEquals(115, player.money.getValue());
	}

	@Test
	public void theItemsLyingInTheStageAreMoneyExperienceAndAnItemForTheBag() throws Exception {
		MatchScreen player = stage();
		Phone.hold(LEFT, 30);
		// The ground items give 5 money, 20 experience and 1 salve, and none of them remain in
		// ItemData.
		assertEquals(5, player.money.getValue());
		assertEquals(20, player.experience.getValue());
		assertEquals(1, inBag(SALVE));
		assertEquals(0, ItemData.getInstance().items.size());
	}

	@Test
	public void key0OpensTheBagWhoseItemsAreUsedWhenTheirCheckAllowsAndItsShopRowSells() throws Exception {
		MatchScreen player = stage();
		Phone.hold(LEFT, 30);
		Phone.press(KEY0);
		Phone.frames(30);
		assertEquals(2, ShopPanel.getInstance().getMode());
		Phone.press(RIGHT);
		Phone.press(RIGHT);
		Phone.press(FIRE);
		assertEquals(5, ShopPanel.getInstance().getMode());
		// Using the salve at full health is refused; at 3 health it is used, health rises to 8 and
		// the bag is left empty.
		assertEquals("您的生命值是满的！", MenuUi.getInstance().titleLayout.getLine(0));
		Phone.press(FIRE);
		player.setHealth(3);
		Phone.press(FIRE);
		assertEquals(3, ShopPanel.getInstance().getMode());
		Phone.press(FIRE);
		assertEquals(8, player.health.getValue());
		assertEquals(0, inBag(SALVE));

		player.addMoney(15);
		Phone.press(LEFT);
		Phone.press(LEFT);
		for (int row = 0; row < 4; row++) {
			Phone.press(DOWN);
		}
		// Two Lefts and four Downs move the cursor onto the shop row.
		assertTrue(ShopPanel.getInstance().getTarget() == BattleShop.getInstance().stock);
		Phone.press(FIRE);
		Phone.press(FIRE);
		Phone.press(FIRE);
		// Exactly 15 money buys one salve, and the shop's stock drops to 9.
		assertEquals(0, player.money.getValue());
		assertEquals(1, inBag(SALVE));
		assertEquals(9, BattleShop.getInstance().stock.currentItem().getCount());
		// The back key closes the bag, and Right moves the player again.
		Phone.press(RIGHT_SOFT);
		Phone.frames(30);
		int x = player.getX();
		Phone.hold(RIGHT, 3);
		assertTrue(player.getX() > x);
	}

	@Test
	public void theTeacherTeachesASkillForMoneyAndEnoughExperienceOnly() throws Exception {
		MatchScreen player = stage();
		player.addMoney(150);
		player.addExperience(40);
		visit(3);
		Phone.press(FIRE);
		assertEquals(5, ShopPanel.getInstance().getMode());
		// 40 experience is refused for the first skill; the second skill is taught for 50 money
		// (150 to 100) and completes task 14.
		assertEquals("您的经验不足！", MenuUi.getInstance().titleLayout.getLine(0));
		Phone.press(FIRE);
		Phone.press(DOWN);
		Phone.press(FIRE);
		assertEquals(3, ShopPanel.getInstance().getMode());
		Phone.press(FIRE);
		assertTrue(TaskRegistry.getInstance().isDone(14));
		assertEquals(100, player.money.getValue());
	}

	@Test
	public void theCoachmanTakesTheFareAndThePlayerToTheStreet() throws Exception {
		MatchScreen player = stage();
		player.addMoney(120);
		visit(4);
		Phone.hold(FIRE, 1);
		// The fare is 100 (120 to 20). After 40 frames the level id is 1, with two live units, and
		// GameFlow is back in state 0.
		assertEquals(20, player.money.getValue());
		Phone.frames(40);
		assertEquals(1, GameplayController.getInstance().levelId);
		assertEquals(2, GameData.getInstance().liveUnits.size());
		Phone.hold(RIGHT, 3);
		assertEquals(0, GameFlow.getInstance().getState());
	}

	@Test
	public void anItemPickedUpOnAFullStackOfTenHealsInstead() throws Exception {
		MatchScreen player = stage();
		ItemSlot slot = new ItemSlot();
		slot.setItemId(SALVE);
		slot.setCount(10);
		BattleShop.getInstance().bag.grid.addItem(slot);
		player.setHealth(3);
		Phone.hold(LEFT, 30);
		// The stack stays at 10, and the salve picked up raises health from 3 to 5 instead.
		assertEquals(10, inBag(SALVE));
		assertEquals(5, player.health.getValue());
	}
}
