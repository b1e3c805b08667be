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
   public BoundedValue hp = this.health;
   // excitement points: one more each time the combo meter fills
   public BoundedValue excitement = new BoundedValue();
   // what a guard or a special spends: the excitement points
   public BoundedValue guardPoints = this.excitement;
   public BoundedValue comboMeter = new BoundedValue();
   public BoundedValue money = new BoundedValue();
   public BoundedValue experience = new BoundedValue();
   // the effects on the player, poison among them
   public EffectManager statusEffects;
   // the excitement points as cells on the HUD, one point a cell
   public PageSplitter excitementCells;
   public Panel panel = new Panel();
   // added to the damage the player deals
   public int damageBonus;
   public int finishLine;
   private short startX;
   private short startY;
   private byte startDirection;
   private short comboId;
   private Vector items = new Vector();
   private int selectedItem;
   private byte status;
   private int comboHits;
   private boolean activatesObjects = true;
   private boolean interactive = true;
   private boolean controllable = true;
   private boolean pushable = true;

   public MatchScreen() {
      this.kind = 1;
   }

   // Default stats when there is no save: the player's own, as the level made them
   public static UnitStats defaultStats() {
      return GameData.getInstance().player.getStats();
   }

   /**
    * The reads follow the record layout: x, y, a direction byte, the combo id, then the maxima of
    * health, combo meter and excitement. That is 2+2+1+2+2+2+2 = 13 bytes. Reordering them
    * misreads every later field.
    */
   public void readState(DataInputStream stream) throws IOException {
      this.startX = stream.readShort();
      this.startY = stream.readShort();
      this.startDirection = stream.readByte();
      this.comboId = stream.readShort();
      this.health.setMaxValue(stream.readShort());
      this.comboMeter.setMaxValue(stream.readShort());
      this.excitement.setMaxValue(stream.readShort());
   }

   /**
    * Runs after readState: the cells are sized from excitement's maximum and health is reset
    * against its read maximum. The combo data must be set before the ItemController builds its
    * steps, and effects exists before statusEffects aliases it.
    */
   public void init() {
      this.effects = new EffectManager(this);
      this.statusEffects = this.effects;
      this.moveController = new MoveController(this);
      this.moveController.setWallRule(Trigger.forGuard(this));
      this.moveController.setItemRule(Trigger.forArmour(this));
      this.setComboData(GameData.getInstance().findCombo(this.comboId));
      this.animator = new ItemController(this);
      this.animator.buildSteps();
      this.health.reset();
      this.excitementCells = new PageSplitter(this.excitement.getMaxValue(), 1);
      this.excitement.addListener(this.excitementCells);
      this.setStateAndDir((byte)1, this.startDirection);
      this.stepToTile(-1);
      this.setPosByTile(this.startX, this.startY);
      this.setMode((byte)1);
      this.resetFlags();
   }

   public void setStateAndFacing(byte state, byte facing) {
      Frame action = GameData.getInstance().findAction(state);
      // With no action for the state, the current animation stays.
      if (action != null) {
         this.view.setIndex(action.animation);
      }

      // Entering state 1 ends the combo, so the hit count starts again from zero.
      if (state == 1) {
         this.comboHits = 0;
      }

      this.mirrorWhenFacingLeft(facing);
   }

   public void update() {
      // A finished player skips everything below, effects and gravity included.
      if (this.isFinished()) {
         return;
      }

      this.effects.update();
      this.advanceTick();
      this.updateSlide();
      this.resetFrame(false);
      this.tickBlink(true);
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
         // Health decides the way out of state 24: back to 1, or on to 25, which runs its last
         // frame and then goes to 27.
         this.setStateByHealth((byte)1, (byte)25);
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
         this.checkSupport();
         this.followPlatform();
         break;
      case 2:
         this.setGravity(Entity.gravity, Entity.maxFallSpeed);
         this.moveHalfStep();
         this.updateAirState((byte)15, (byte)16, (byte)1);
      }

      this.applyFloorDamage();
      this.advanceSubIndex(false);
   }

   // The moves go the way the player faces: left and right turn it first
   private void turnByKeys() {
      // Left is checked first, so with both held the player faces left.
      if (GameCanvas.keyState.wasHeld(KeyMap.leftCombo)) {
         this.setFacing((byte)3);
      } else if (GameCanvas.keyState.wasHeld(KeyMap.rightCombo)) {
         this.setFacing((byte)4);
      }
   }

   // Guards a hit while it has excitement points to spend on it
   public boolean canEnter(Command command) {
      // With zero points the guard is refused before the superclass is asked.
      return this.guardPoints.getValue() > 0 && super.canEnter(command);
   }

   // Called in the scene's pass, after its objects
   public void updateAfterObjects() {
      this.update();
   }

   protected void onFinish() {
      this.startFalling();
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
         this.startMoveToX(slot);
         break;
      case 119:
         this.startMoveToY(slot);
      }
   }

   public boolean handlePacket(Slot slot) {
      this.resetFrame(false);
      // Slot ids not listed here count as done at once.
      boolean done = true;
      switch(slot.id) {
      case 106:
         done = this.slotDone(slot);
         break;
      case 107:
         done = this.isReady(slot);
         break;
      case 118:
         done = this.moveToXDone(slot);
         break;
      case 119:
         done = this.moveToYDone(slot);
      }

      this.advanceSubIndex(done);
      return done;
   }

   // The player turns to the one it talks to
   public Slot makeTurnTowards(int id) {
      Slot slot = new Slot(101);
      slot.values = new int[]{id};
      return slot;
   }

   // A script step of the player: state, facing, and how long it lasts
   public Slot makeScriptStep(int[] args) {
      // args needs at least three entries; each is cast to short, so values outside its range
      // wrap.
      return this.makeSlot((short)106, (short)0, (short)0, (short)0, (short)args[0], (short)args[1], (short)args[2]);
   }

   public void setActivatesObjects(boolean flag) {
      this.activatesObjects = flag;
   }

   public void setInteractive(boolean flag) {
      this.interactive = flag;
   }

   public void setControllable(boolean flag) {
      this.controllable = flag;
   }

   public void setPushable(boolean flag) {
      this.pushable = flag;
   }

   // Sets off plates, lifts and crushers
   public boolean activatesObjects() {
      return this.activatesObjects;
   }

   // Sets off zones that run an entry
   public boolean canInteract() {
      return this.interactive;
   }

   // Sets off waypoints and zones
   public boolean isControllable() {
      return this.controllable;
   }

   // Can be pushed by the enemies
   public boolean isPushable() {
      return this.pushable;
   }

   // Blinking after a hit
   public boolean isInvincible() {
      return this.isBlinking();
   }

   protected boolean isWaiting() {
      return !this.isControllable();
   }

   public void setHealth(int value) {
      this.health.setValue(value);
   }

   public void restoreHp(int amount) {
      this.health.increase(amount);
   }

   public void addMoney(int amount) {
      this.money.increase(amount);
   }

   public void pay(int amount) {
      this.money.decrease(amount);
   }

   public void addExperience(int amount) {
      this.experience.increase(amount);
   }

   public void addItem(int id) {
      // Duplicates are kept; hasItem matches by value, since Integer compares by value.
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
   public void addComboHit() {
      ++this.comboHits;
   }

   // The hits of the combo so far
   public int getComboHits() {
      return this.comboHits;
   }

   public void onAdvanceRequest() {
   }

   public void resetState() {
      this.setMode((byte)1);
      this.setState((byte)1);
   }

   // What the player stands on
   public Rect footBounds() {
      return this.body.getBottomOutline();
   }

   /** The player's meters as the HUD shows them. */
   public class Panel {
      // Shows the meters' current values again
      public void show() {
         // Pushes the current values to every listener, so a rebuilt HUD shows them without
         // waiting for a change.
         MatchScreen.this.health.notifyListeners();
         MatchScreen.this.excitement.notifyListeners();
         MatchScreen.this.comboMeter.notifyListeners();
         MatchScreen.this.money.notifyListeners();
         MatchScreen.this.experience.notifyListeners();
      }
   }

   // The stats a save keeps: health, the damage bonus, experience, money, excitement points
   public UnitStats getStats() {
      UnitStats stats = new UnitStats();
      stats.hp = this.health.getValue();
      stats.maxHp = this.health.getMaxValue();
      stats.attack = this.damageBonus;
      stats.exp = this.experience.getValue();
      stats.gold = this.money.getValue();
      // The save's mp field carries the excitement points, and attack carries damageBonus.
      stats.mp = this.excitement.getValue();
      return stats;
   }

   public void setStats(UnitStats stats) {
      // The maximum is set before the value, so the value is set against the saved maximum.
      this.health.setMaxValue(stats.maxHp);
      this.health.setValue(stats.hp);
      this.damageBonus = stats.attack;
      this.experience.setValue(stats.exp);
      this.money.setValue(stats.gold);
      this.excitement.setValue(stats.mp);
   }
}
