package game.combat;

import app.input.KeyMap;
import app.ui.GameCanvas;
import app.ui.Rect;

import game.GameData;
import game.carousel.BoundedValue;
import game.carousel.PageSplitter;
import game.carousel.Slot;
import game.effect.EffectManager;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * The player: the CombatActor the keys drive. Its moves are the steps of its combo graph
 * (ItemController), whose transitions read the keys; being hurt, dying and falling are its own
 * states. Besides health (path) it keeps money, experience, excitement and the combo meter.
 */
public class MatchScreen extends CombatActor {
   public static byte gameMode;
   // health: the path every CombatActor loses when hit
   public BoundedValue hp = this.path;
   // excitement points: one more each time the combo meter fills
   public BoundedValue roadPath = new BoundedValue();
   // what a guard or a special spends: the excitement points
   public BoundedValue inventory = this.roadPath;
   // combo meter
   public BoundedValue startPath = new BoundedValue();
   // money
   public BoundedValue trackPath = new BoundedValue();
   // experience
   public BoundedValue leftBoundPath = new BoundedValue();
   // the effects on the player, poison among them
   public EffectManager poison;
   // the excitement points as cells on the HUD, one point a cell
   public PageSplitter roadTimer;
   public Panel panel = new Panel();
   // added to the damage the player deals
   public int moveBonus;
   public int finishLine;
   private short startX;
   private short startY;
   private byte startDirection;
   private short comboId;
   private Vector items = new Vector();
   private int selectedItem;
   private byte status;
   private int lap;
   private boolean flagA = true;
   private boolean flagB = true;
   private boolean flagC = true;
   private boolean flagD = true;

   public MatchScreen() {
      this.kind = 1;
   }

   // Default stats when there is no save: the player's own, as the level made them
   public static UnitStats createStartBounds() {
      return GameData.getInstance().player.getStats();
   }

   public void readState(DataInputStream stream) throws IOException {
      this.startX = stream.readShort();
      this.startY = stream.readShort();
      this.startDirection = stream.readByte();
      this.comboId = stream.readShort();
      this.path.setMaxValue(stream.readShort());
      this.startPath.setMaxValue(stream.readShort());
      this.roadPath.setMaxValue(stream.readShort());
   }

   public void init() {
      this.effects = new EffectManager(this);
      this.poison = this.effects;
      this.moveController = new MoveController(this);
      this.moveController.setWallRule(Trigger.forGuard(this));
      this.moveController.setItemRule(Trigger.forArmour(this));
      this.setPathData(GameData.getInstance().findCombo(this.comboId));
      this.animator = new ItemController(this);
      this.animator.buildSteps();
      this.path.reset();
      this.roadTimer = new PageSplitter(this.roadPath.getMaxValue(), 1);
      this.roadPath.addListener(this.roadTimer);
      this.setStateAndDir((byte)1, this.startDirection);
      this.stepToTile(-1);
      this.setTargetByTile(this.startX, this.startY);
      this.setMode((byte)1);
      this.resetFlags();
   }

   public void setStateAndFacing(byte state, byte facing) {
      game.combat.Frame frame = GameData.getInstance().findAction(state);
      if (frame != null) {
         this.view.setIndex(frame.animation);
      }

      if (state == 1) {
         this.lap = 0;
      }

      this.setPlayerAnim(facing);
   }

   public void update() {
      if (this.isFinished()) {
         return;
      }

      this.effects.update();
      this.advanceTick();
      this.resolveOverlap();
      this.resetFrame(false);
      this.tickCommandTimer(true);
      switch(this.getState()) {
      case 1:
         // the combo graph's entry reads the keys
         if (this.isControllable()) {
            this.turnByKeys();
            this.animator.tryStartFromStand();
         }
         break;
      case 3:
         this.animator.processInput();
         break;
      case 24:
         this.setFacingByValue((byte)1, (byte)25);
         break;
      case 97:
      case 98:
      case 99:
      case 112:
         this.setStateIfLast((byte)1);
         break;
      case 25:
         this.setStateIfLast((byte)27);
      }

      switch(this.getMode()) {
      case 1:
         this.afterMove();
         this.updateTarget();
         break;
      case 2:
         this.setLimits(Actor2.dirFlag, Actor2.flipDir);
         this.moveHalfStep();
         this.applyDirectionRules((byte)15, (byte)16, (byte)1);
      }

      this.updateGroundMove();
      this.advanceSubIndex(false);
   }

   // The moves go the way the player faces: left and right turn it first
   private void turnByKeys() {
      if (GameCanvas.keyState.wasHeld(KeyMap.leftCombo)) {
         this.setFacing((byte)3);
      } else if (GameCanvas.keyState.wasHeld(KeyMap.rightCombo)) {
         this.setFacing((byte)4);
      }
   }

   // Guards a hit while it has excitement points to spend on it
   public boolean canEnter(Command command) {
      return this.inventory.getValue() > 0 && super.canEnter(command);
   }

   // Called in the scene's pass, after its objects
   public void onLoadStartAlt() {
      this.update();
   }

   protected void onFinish() {
      this.stepForward();
   }

   public boolean isGrounded() {
      return this.isAlive();
   }

   public void onPacket(Slot slot) {
      switch(slot.id) {
      case 101:
         this.turnTowards(GameData.getInstance().findByKind(6, 24, slot.values[0]));
         break;
      case 106:
         this.applySlotAction(slot);
         break;
      case 107:
         this.applyActiveFlag(slot);
         break;
      case 118:
         this.runJumpAction(slot);
         break;
      case 119:
         this.applyTargetStep(slot);
      }
   }

   public boolean handlePacket(Slot slot) {
      this.resetFrame(false);
      boolean done = true;
      switch(slot.id) {
      case 106:
         done = this.slotDone(slot);
         break;
      case 107:
         done = this.isReady(slot);
         break;
      case 118:
         done = this.checkJumpDone(slot);
         break;
      case 119:
         done = this.runMoveAction(slot);
      }

      this.advanceSubIndex(done);
      return done;
   }

   // The player turns to the one it talks to
   public Slot buildHeroEvent(int id) {
      Slot slot = new Slot(101);
      slot.values = new int[]{id};
      return slot;
   }

   // A script step of the player: state, facing, and how long it lasts
   public Slot createCommand(int[] args) {
      return this.makeSlot((short)106, (short)0, (short)0, (short)0, (short)args[0], (short)args[1], (short)args[2]);
   }

   public void setFlagA(boolean flag) {
      this.flagA = flag;
   }

   public void setFlagB(boolean flag) {
      this.flagB = flag;
   }

   public void setFlagC(boolean flag) {
      this.flagC = flag;
   }

   public void setFlagD(boolean flag) {
      this.flagD = flag;
   }

   // Sets off plates, lifts and crushers
   public boolean isReady() {
      return this.flagA;
   }

   // Sets off zones that run an entry
   public boolean canInteract() {
      return this.flagB;
   }

   // Sets off waypoints and zones
   public boolean isControllable() {
      return this.flagC;
   }

   // Can be pushed by the enemies
   public boolean notHalted() {
      return this.flagD;
   }

   // Blinking after a hit
   public boolean isInvincible() {
      return this.hasCommandPending();
   }

   protected boolean isWaiting() {
      return !this.isControllable();
   }

   public void setHealth(int value) {
      this.path.setValue(value);
   }

   public void restoreHp(int amount) {
      this.path.increase(amount);
   }

   // Gains money
   public void addDistance(int amount) {
      this.trackPath.increase(amount);
   }

   // Pays
   public void addStep(int amount) {
      this.trackPath.decrease(amount);
   }

   // Gains experience
   public void addScroll(int amount) {
      this.leftBoundPath.increase(amount);
   }

   public void addItem(int id) {
      this.items.addElement(new Integer(id));
   }

   public boolean hasItem(int id) {
      return this.items.contains(new Integer(id));
   }

   public void setSelectedItem(int id) {
      this.selectedItem = id;
   }

   public void setStatus(byte status) {
      this.status = status;
   }

   // One more hit of the combo
   public void advanceLap() {
      ++this.lap;
   }

   // The hits of the combo so far
   public int getLaneIndex() {
      return this.lap;
   }

   public void onAdvanceRequest() {
   }

   public void resetPosition() {
      this.setMode((byte)1);
      this.setState((byte)1);
   }

   // What the player stands on
   public Rect pitBoundsOnScreen() {
      return this.body.getExpandedRect();
   }

   /** The player's meters as the HUD shows them. */
   public class Panel {
      // Shows the meters' current values again
      public void show() {
         MatchScreen.this.path.notifyListeners();
         MatchScreen.this.roadPath.notifyListeners();
         MatchScreen.this.startPath.notifyListeners();
         MatchScreen.this.trackPath.notifyListeners();
         MatchScreen.this.leftBoundPath.notifyListeners();
      }
   }

   // The stats a save keeps: health, the damage bonus, experience, money, excitement points
   public UnitStats getStats() {
      UnitStats stats = new UnitStats();
      stats.hp = this.path.getValue();
      stats.maxHp = this.path.getMaxValue();
      stats.attack = this.moveBonus;
      stats.exp = this.leftBoundPath.getValue();
      stats.gold = this.trackPath.getValue();
      stats.mp = this.roadPath.getValue();
      return stats;
   }

   public void setStats(UnitStats stats) {
      this.path.setMaxValue(stats.maxHp);
      this.path.setValue(stats.hp);
      this.moveBonus = stats.attack;
      this.leftBoundPath.setValue(stats.exp);
      this.trackPath.setValue(stats.gold);
      this.roadPath.setValue(stats.mp);
   }
}
