/*
 * Drives a boss fighter through a graph of numbered action nodes, each holding a chain of script
 * slots, with five boss modes that share one node set but differ in how they read level data, set
 * movement rules and pick the next node. readState must run before init, because init reads
 * config, which only the readMode methods assign, and builds slots from the bounds and speeds they
 * read. Each slot id from 501 to 514 pairs a start action in onPacket with a per-tick completion
 * check in handlePacket. When a node's script completes, updateActor asks the mode's handler for
 * the next node. onMove lets incoming hits break into that flow with roar, hurt or defeat nodes.
 */
package game.combat;

import app.ui.Rect;
import game.EffectPool;
import game.GameData;
import game.GameplayController;
import game.Scene;
import game.carousel.Slot;
import game.carousel.SlotList;
import game.data.AnimationData;
import game.effect.EffectManager;
import game.event.Guardian;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;

public class Stage extends CombatActor
{
   /**
    * Mode 1 to 5. For any other value the mode switches in buildGraph, readState, pickNextNode and
    * update take no branch.
    */
   private byte bossMode;
   protected Slot slotStand;
   protected Slot slotHurt;
   protected Slot slotFall;
   protected Slot slotHold;
   protected Slot slotTurn;
   protected Slot slotRoar;
   protected Slot slotFacePlayer;
   protected Slot slotApproach;
   protected Slot slotJump;
   protected Slot slotGuard;
   protected Slot slotBlock;
   protected Slot slotRush;
   protected Slot slotReturn;
   protected Slot slotPunch;
   protected Slot slotUp;
   protected Slot slotExit;
   public Slot slotAttack;
   public Slot slotBack;
   public Slot slotDodgeLeft;
   public Slot slotDodgeRight;
   public Slot slotEnd;
   public Slot slotClimb;
   public Slot slotFinish;
   public Slot slotPause;
   public Slot slotAlert;
   public Slot slotToLeftPost;
   public Slot slotToRightPost;
   public Slot slotFaceLeftGuardian;
   public Slot slotFaceRightGuardian;
   public Slot slotRunLeft;
   public Slot slotRunRight;
   public Slot slotCheck;
   public Slot slotWaitLong;
   /**
    * Node whose script is running. Its flags answer isIdle, isGrounded, canEnter and canAttack,
    * and its hit settings drive handlePacket.
    */
   protected ActorState currentNode;
   /**
    * Integer node index to ActorState, filled by buildGraph.
    */
   private Hashtable nodes;
   /**
    * Punch and guard hit frames and hurt ids are copied from config and captured when nodes 31 and
    * 10 are built.
    */
   protected int punchHitFrame;
   protected int punchHurtId;
   protected int guardHitFrame;
   protected int guardHurtId;
   public int leftPostX;
   public int rightPostX;
   /**
    * 0 while healthy, 1 in the hurt band, 2 at or below the critical share, as set by
    * computeHealthPhase.
    */
   public byte healthPhase;
   public boolean roaredInPhase1;
   public boolean roaredInPhase2;
   public short startX;
   public short startY;
   public byte startFacing;
   public short leftBound;
   public short rightBound;
   public int stepCount;
   public short defeatEntry;
   public short rateCode;
   /**
    * Set by onMove and cleared after the next node is picked, so it only affects the one decision
    * made when the current node ends.
    */
   public boolean wasHit;
   /**
    * Cleared together with wasHit after each node choice.
    */
   public boolean turnFlag;
   /**
    * Tick count for the current 505 timed slot, reset when that slot starts.
    */
   public int holdCounter;
   public short holdTime;
   public short cooldownRate;
   public short cooldown;
   public int walkSpeed;
   public int runSpeed;
   public int rushDistance;
   public int approachDistance;
   /**
    * Direction of the latest node whose direction is not -1, written each tick that node's script
    * runs.
    */
   public byte lastAction;
   public AnimationData config;
   /**
    * Percent thresholds compared against remaining health in computeHealthPhase; hurtPercent comes
    * from config.secondPhaseHp in init.
    */
   public int hurtPercent;
   public int criticalPercent;
   /**
    * One counter shared by 511 slots, the mode 4 sweep and the mode 5 hit decay.
    */
   private int tickCounter;
   public int maxRetries;
   public int sweepSpacing;
   public int hurtSweepSpacing;
   public int sweepDelay;
   public int hurtSweepDelay;
   public int sweepFrame;
   public int hitLimit;
   /**
    * In modes 2 to 4, blockCount reaching blocksBeforeRush sends the boss into rush node 51.
    */
   public int blocksBeforeRush;
   public int blockCount;
   private int blocksSpentHealthy;
   private int blocksSpentHurt;
   private int retryCount;
   /**
    * Sweep progress for mode 4: number of effects placed, start and end x, fixed y, and sweepStep
    * (0 idle, 1 preparing, 3 spawning, 4 waiting).
    */
   private int sweepCount;
   private int sweepStart;
   private int sweepY;
   private int sweepEnd;
   private byte sweepStep;
   /**
    * Guardian picked for a mode 3 attack; null when none is in use.
    */
   private Guardian guardian;
   /**
    * Mode 5 block tally, raised by state 112 and decayed in updateHits.
    */
   public int pendingHits;
   
   /**
    * Only records the mode; slots, nodes and rules are made later in init, which reads bossMode.
    */
   public static Stage create(byte bossMode) {
      Stage boss = new Stage();
      boss.bossMode = bossMode;
      return boss;
   }
   
   /**
    * Stamps the index on the node and replaces any node already stored under it.
    */
   protected void putNode(int index, ActorState node) {
      node.index = index;
      Integer key = new Integer(index);
      this.nodes.put(key, node);
   }
   
   /**
    * Returns null for an index buildGraph never registered.
    */
   protected ActorState getNode(int index) {
      Integer key = new Integer(index);
      return (ActorState)this.nodes.get(key);
   }
   
   public int currentId() {
      return this.currentNode.index;
   }
   
   /**
    * Rewinds the node's script to its first slot so a node entered again restarts from the top.
    * The index must be a registered one, or the lookup yields null and the rewind throws.
    */
   public void setCurrentNode(int index) {
      Integer key = new Integer(index);
      this.currentNode = (ActorState)this.nodes.get(key);
      this.currentNode.script.setCurrent(0);
   }
   
   /**
    * This direction is what updateActor copies into lastAction while the node runs.
    */
   public void setNodeDirection(int index, byte direction) {
      Integer key = new Integer(index);
      ((ActorState)this.nodes.get(key)).direction = direction;
   }
   
   protected ActorState createNode(int index) {
      ActorState node = new ActorState();
      node.index = index;
      return node;
   }
   
   protected void setOwner(ActorState node, SlotList owner) {
      node.script = owner;
   }
   
   /**
    * hitsAtFrame makes handlePacket test a hit only on the frame equal to frame. hitsEveryTick
    * tests every tick with that frame's rect. Only the first is checked if both are set.
    */
   protected void setHit(ActorState node, boolean hitsAtFrame, boolean hitsEveryTick, int frame, int hurtId) {
      node.active = hitsAtFrame;
      node.locked = hitsEveryTick;
      node.hitFrame = frame;
      node.hurtId = hurtId;
   }
   
   /**
    * alive is read by isGrounded, visible by isIdle, moving by canEnter and attacking by
    * canAttack.
    */
   protected void setStatusFlags(ActorState node, boolean alive, boolean visible, boolean moving, boolean attacking) {
      node.alive = alive;
      node.visible = visible;
      node.moving = moving;
      node.attacking = attacking;
   }
   
   /**
    * Every node is built before the mode setup, because setNodeDirection and getNode look nodes up
    * by index. Nodes copy slot fields and config hit values at build time, so loadSlots and
    * copyConfig must run first.
    */
   protected void buildGraph() {
      this.buildNode1();
      this.buildNode6();
      this.buildNode31();
      this.buildNode3();
      this.buildNode10();
      this.buildNode8();
      this.buildNode11();
      this.buildNode9();
      this.buildNode12();
      this.buildNode5();
      this.buildNode13();
      this.buildNode42();
      this.buildNode41();
      this.buildNode61();
      this.buildNode62();
      this.buildNode63();
      this.buildNode64();
      this.buildNode65();
      this.buildNode66();
      this.buildNode51();
      this.buildNode71();
      this.buildNode72();
      this.buildNode73();
      this.buildNode74();
      // Modes 3 and 5 also mark node 3 as moving, so canEnter is true during that node in those
      // modes.
      switch(bossMode) {
      case 1:
         this.setupModeOne();
         break;
      case 2:
         this.setupModeTwo();
         break;
      case 3:
         this.setupModeThree();
         this.enableNodeThreeMoving();
         break;
      case 4:
         this.setupModeFour();
         break;
      case 5:
         this.setupModeFive();
         this.enableNodeThreeMode5();
      }
   }
   
   private void buildNode1() {
      ActorState node = this.createNode(1);
      this.setOwner(node, this.toSlotList(new Slot[]{this.slotStand}));
      this.setStatusFlags(node, true, true, true, true);
      this.putNode(1, node);
   }
   
   private void buildNode5() {
      ActorState node = this.createNode(5);
      this.setOwner(node, this.toSlotList(new Slot[]{this.slotHurt}));
      this.setStatusFlags(node, true, true, true, true);
      this.putNode(5, node);
   }
   
   /**
    * Defeat node; all flags are false, so it reports neither grounded nor idle, enterable nor
    * attacking.
    */
   private void buildNode6() {
      ActorState node = this.createNode(6);
      this.setOwner(node, this.toSlotList(new Slot[]{this.slotFall}));
      this.setStatusFlags(node, false, false, false, false);
      this.putNode(6, node);
   }
   
   private void buildNode9() {
      ActorState node = this.createNode(9);
      this.setOwner(node, this.toSlotList(new Slot[]{this.slotRoar}));
      this.setStatusFlags(node, false, false, false, false);
      this.putNode(9, node);
   }
   
   /**
    * Walks up to the player, faces them and punches, with a hit test on the punch frame.
    */
   private void buildNode31() {
      ActorState node = this.createNode(31);
      this.setOwner(node, this.toSlotList(new Slot[]{this.slotApproach, this.slotFacePlayer, this.slotPunch}));
      this.setStatusFlags(node, true, true, true, true);
      this.setHit(node, true, false, this.punchHitFrame, this.punchHurtId);
      this.putNode(31, node);
   }
   
   /**
    * Faces the player and then runs the timed jump slot.
    */
   private void buildNode3() {
      ActorState node = this.createNode(3);
      this.setOwner(node, this.toSlotList(new Slot[]{this.slotFacePlayer, this.slotJump}));
      this.setStatusFlags(node, true, false, false, false);
      this.putNode(3, node);
   }
   
   private void buildNode8() {
      ActorState node = this.createNode(8);
      this.setOwner(node, this.toSlotList(new Slot[]{this.slotHold}));
      this.setStatusFlags(node, true, false, false, false);
      this.putNode(8, node);
   }
   
   private void buildNode11() {
      ActorState node = this.createNode(11);
      this.setOwner(node, this.toSlotList(new Slot[]{this.slotTurn}));
      this.setStatusFlags(node, true, true, false, false);
      this.putNode(11, node);
   }
   
   private void buildNode13() {
      ActorState node = this.createNode(13);
      this.setOwner(node, this.toSlotList(new Slot[]{this.slotReturn}));
      this.setStatusFlags(node, true, true, true, true);
      this.putNode(13, node);
   }
   
   private void buildNode10() {
      ActorState node = this.createNode(10);
      this.setOwner(node, this.toSlotList(new Slot[]{this.slotFacePlayer, this.slotGuard}));
      this.setStatusFlags(node, true, true, true, true);
      this.setHit(node, true, false, this.guardHitFrame, this.guardHurtId);
      this.putNode(10, node);
   }
   
   private void buildNode12() {
      ActorState node = this.createNode(12);
      this.setOwner(node, this.toSlotList(new Slot[]{this.slotFacePlayer, this.slotBlock}));
      this.setStatusFlags(node, true, true, true, true);
      this.putNode(12, node);
   }
   
   /**
    * Builds a node's script from template slots, giving each node its own slot objects with
    * chained next indexes.
    */
   public SlotList toSlotList(Slot[] slots) {
      int length = slots.length;
      SlotList list = new SlotList(length);
      for(int i = 0; i < length; ++i) {
         linkSlot(list, slots[i], i, length);
      }
      return list;
   }
   
   // Each copied slot points at the next one; the last one ends the chain with -1.
   public static void linkSlot(SlotList list, Slot slot, int index, int count) {
      Slot copy = copySlot(slot);
      if(index == count - 1) {
         copy.nextIndex = -1;
      } else {
         copy.nextIndex = (short)(index + 1);
      }
      list.set(index, copy);
   }
   
   /**
    * Only values, id and immediate are carried over; linkSlot sets nextIndex. The values array is
    * the same object, so writes such as executeMoveStep's destination land in the template and in
    * every node copy of that slot.
    */
   public static Slot copySlot(Slot slot) {
      Slot copy = new Slot();
      copy.values = slot.values;
      copy.id = slot.id;
      copy.immediate = slot.immediate;
      return copy;
   }
   
   /**
    * approachDistance starts at 1 until a readMode method reads one.
    */
   public Stage() {
      this.nodes = new Hashtable();
      this.approachDistance = 1;
      this.kind = 3;
   }
   
   /**
    * Order matters: controllers first, then mode wall rules, then copyConfig, because loadSlots
    * uses the cooldown, hold and speed values it sets. buildGraph needs those slots, and only
    * after that are health, state, position and the starting node set.
    */
   public void init() {
      this.effects = new EffectManager(this);
      this.moveController = new MoveController(this);
      // Mode 5 gets a guard wall rule and an armour floor rule; modes 2 to 4 get an armour wall
      // rule only.
      if(this.bossMode == 1 || this.bossMode == 5) {
         this.moveController.setWallRule(Trigger.forGuard(this));
      }
      if(this.bossMode == 2 || this.bossMode == 3 || this.bossMode == 4) {
         this.moveController.setWallRule(Trigger.forArmour(this));
      }
      if(this.bossMode == 5) {
         this.moveController.setFloorRule(Trigger.forArmour(this));
      }
      this.copyConfig();
      this.loadSlots();
      this.buildGraph();
      this.health.reset();
      this.setMode((byte)1);
      this.setStateAndDir((byte)1, this.startFacing);
      this.stepToTile(this.config.bodyFrame);
      this.setPosByTile(this.startX, this.startY);
      this.roaredInPhase1 = false;
      this.resetFlags();
      this.hurtPercent = this.config.secondPhaseHp;
      this.setCurrentNode(1);
   }
   
   /**
    * Field order in the stream differs by mode, so the matching reader must be used for each
    * record.
    */
   public void readState(DataInputStream stream) throws IOException {
      switch(this.bossMode) {
      case 1:
         this.readModeOne(stream);
         break;
      case 2:
         this.readModeTwo(stream);
         break;
      case 3:
         this.readModeThree(stream);
         break;
      case 4:
         this.readModeFour(stream);
         break;
      case 5:
         this.readModeFive(stream);
      }
   }
   
   /**
    * Called only after a node's script finishes, from updateActor.
    */
   protected void pickNextNode() {
      switch(this.bossMode) {
      case 1:
         this.handleModeOne();
         break;
      case 2:
         this.handleModeTwo();
         break;
      case 3:
         this.handleModeThree();
         break;
      case 4:
         this.handleModeFour();
         break;
      case 5:
         this.handleModeFive();
      }
   }
   
   public void setTurnFlag(boolean turnFlag) {
      this.turnFlag = turnFlag;
   }
   
   /**
    * Roar may be chosen by checkHealthPhase first, and then defeat node 6 overrides it when health
    * is 0 or less. In modes 2 to 4, a hit while active sends the boss to hurt node 5 unless it is
    * holding (8), turning (11) or roaring (9). A roar just chosen here is therefore kept.
    */
   public void onMove(int index) {
      this.showHitNumber(index);
      this.checkHealthPhase();
      this.wasHit = true;
      if(this.health.getValue() <= 0) {
         this.setCurrentNode(6);
         return;
      }
      switch(this.bossMode) {
      default:
         return;
      case 2:
      case 3:
      case 4:
         if(this.isActive() && !this.isFinished()) {
            int nodeId = this.currentId();
            if(nodeId != 8 && nodeId != 11 && nodeId != 9) {
               this.setCurrentNode(5);
            }
         }
      }
   }
   
   /**
    * Mode 3 runs updateActor and updateRush inside updateModeThree. Mode 4 runs the sweep only
    * while in node 73 or 74.
    */
   public void update() {
      if(!this.isFinished()) {
         switch(this.bossMode) {
         case 1:
            this.updateActor();
            break;
         case 2:
            this.updateActor();
            this.updateRush();
            break;
         case 3:
            this.updateModeThree();
            break;
         case 4:
            this.updateActor();
            this.updateRush();
            if(this.currentId() == 73 || this.currentId() == 74) {
               this.updateSweep();
            }
            break;
         case 5:
            this.updateActor();
            this.updateHits();
         }
      }
   }
   
   /**
    * advanceSlots reports whether the node's whole script is done. A new node is picked only if
    * the boss is not in state 27 and still has health, so a defeat already in progress is not
    * replaced.
    */
   private void updateActor() {
      this.advanceTick();
      this.effects.update();
      boolean nodeDone = false;
      if(this.currentNode.script != null && this.isNotOver()) {
         nodeDone = this.advanceSlots(this.currentNode.script);
         if(this.currentNode.direction != -1) {
            this.lastAction = this.currentNode.direction;
         }
      }
      if(nodeDone && this.isNotOver() && this.health.getValue() > 0) {
         this.pickNextNode();
         this.wasHit = false;
         this.turnFlag = false;
         this.tryPush(GameData.getInstance().player, (short)0, (short)12);
      }
   }
   
   /**
    * State 27 is entered by checkFallen once the fall animation ends. From then on no script
    * advances and no node is chosen.
    */
   protected boolean isNotOver() {
      if(this.getState() == 27) {
         return false;
      }
      return true;
   }
   
   /**
    * Each slot captures its numbers at creation. Changing cooldown, speeds, bounds or posts after
    * init does not affect slots already made. The 502 slots run to an x position, such as
    * leftBound for slotDodgeLeft.
    */
   protected void loadSlots() {
      this.slotStand = this.makeSet((byte)1);
      this.slotJump = this.makeTimed((byte)59, this.cooldown);
      this.slotGuard = this.makeSet((byte)99);
      this.slotBlock = this.makeSet((byte)112);
      this.slotTurn = this.makeTimed((byte)58, this.cooldownRate);
      this.slotPunch = this.makeSet((byte)72);
      this.slotUp = this.makeSet((byte)73);
      this.slotExit = this.makeSet((byte)74);
      this.slotApproach = this.makeApproach(1,1,1,2,this.approachDistance,this.walkSpeed);
      this.slotRush = this.makeMove(1,1,1,15,this.rushDistance,this.runSpeed);
      this.slotFacePlayer = this.makeTurnTowards(1,1,1);
      this.slotFall = this.makeFall((byte)25);
      this.slotHold = this.makeTimed((byte)28, this.holdTime);
      this.slotRoar = this.makeSet((byte)71);
      this.slotHurt = this.makeSet((byte)24);
      this.slotReturn = this.makeSet((byte)55);
      this.slotAttack = this.makeSet((byte)80);
      this.slotBack = this.makeSet((byte)20);
      this.slotDodgeLeft = this.makeSlotThree((short)502,(byte)23,this.leftBound,this.config.arg7);
      this.slotDodgeRight = this.makeSlotThree((short)502,(byte)23,this.rightBound,this.config.arg7);
      this.slotEnd = this.makeSet((byte)21);
      this.slotClimb = this.makeSet((byte)18);
      this.slotToLeftPost = this.makeSlotThree((short)502,(byte)15,this.leftPostX,this.runSpeed);
      this.slotFaceLeftGuardian = this.makeTurnTowards(6,54,1);
      this.slotToRightPost = this.makeSlotThree((short)502,(byte)15,this.rightPostX,this.runSpeed);
      this.slotFaceRightGuardian = this.makeTurnTowards(6,54,2);
      this.slotFinish = this.makeSet((byte)7);
      this.slotPause = this.makeTimed((byte)35,100);
      this.slotAlert = this.makeSet((byte)7);
      this.slotRunLeft = this.makeSlotThree((short)502,(byte)15,this.leftBound,this.runSpeed);
      this.slotRunRight = this.makeSlotThree((short)502,(byte)15,this.rightBound,this.runSpeed);
      this.slotCheck = this.makeSet((byte)7);
      this.slotWaitLong = this.makeTimed((byte)35,200);
   }
   
   /**
    * Start action for a slot. Ids without a case, such as 508, start nothing.
    */
   public void onPacket(Slot slot) {
      switch(slot.id) {
      case 501:
         this.executeChange(slot);
         break;
      case 502:
         this.startRunToX(slot);
         break;
      case 503:
         this.runSetFacing(slot);
         break;
      case 504:
         this.startFall(slot);
         break;
      case 505:
         this.executeCount(slot);
         break;
      case 506:
         this.executeBranch(slot);
         break;
      case 507:
         this.executeTurnTowards(slot);
         break;
      case 509:
         this.startApproach(slot);
         break;
      case 510:
         this.executeMoveStep(slot);
         break;
      case 511:
         this.executeResetCount(slot);
         break;
      case 512:
         this.startMoveToY(slot);
         break;
      case 513:
         this.startMoveToX(slot);
         break;
      case 514:
         this.applySlotAction(slot);
      }
   }
   
   /**
    * Returns whether the slot is complete; ids without a check complete at once. After the check,
    * the node's hit test runs: active nodes hit only on their hit frame, and locked nodes test the
    * hit-frame rect against the player and guardians every tick.
    */
   public boolean handlePacket(Slot slot) {
      this.resetFrame(false);
      boolean done = false;
      switch(slot.id) {
      case 501:
         done = this.checkSpriteDone(slot);
         break;
      case 502:
         done = this.runToXDone(slot);
         break;
      case 503:
         done = this.checkSpriteIdle(slot);
         break;
      case 504:
         done = this.checkFallen(slot);
         break;
      case 505:
         done = this.countTicks(slot);
         break;
      case 506:
         done = this.checkSpriteEnd(slot);
         break;
      case 509:
         done = this.checkDistanceReached(slot);
         break;
      case 510:
         done = this.checkMoveDone(slot);
         break;
      case 511:
         done = this.checkTickLimit(slot);
         break;
      case 512:
         done = this.moveToYDone(slot);
         break;
      case 513:
         done = this.moveToXDone(slot);
         break;
      case 514:
         done = this.slotDone(slot);
         break;
      default:
         done = true;
      }
      // active takes priority, so a node with both flags set uses only the frame-exact test.
      if(this.currentNode.active) {
         Command command = GameData.getInstance().findHurt(this.currentNode.hurtId);
         this.applyHit(command);
      } else if(this.currentNode.locked) {
         MatchScreen player = GameData.getInstance().player;
         Rect rect = this.view.getFrameRect(this.currentNode.hitFrame, 0);
         Command command = GameData.getInstance().findHurt(this.currentNode.hurtId);
         Entity.interactWith(this,player,rect,command,0);
         Entity.collectGuardians(this,rect,command,false);
      }
      if(this.isActive()) {
         this.updateSlide();
      }
      this.advanceSubIndex(done);
      return done;
   }
   
   /**
    * Fires only on ticks where the displayed board index equals the node's hit frame, using frame
    * 0's rect at that moment.
    */
   private void applyHit(Command command) {
      if(this.view.getBoardIndex() == this.currentNode.hitFrame) {
         Rect rect = this.view.getFrameRect(0);
         Entity.collectPlayer(this,rect,command,false);
         Entity.collectGuardians(this,rect,command,false);
      }
   }
   
   private void runSetFacing(Slot slot) {
      this.setFacing((byte)slot.values[0]);
   }
   
   /**
    * Complete once the animation reaches its last sub index.
    */
   private boolean checkSpriteIdle(Slot slot) {
      boolean done = false;
      if(this.view.isLastSubIndex()) {
         done = true;
      }
      return done;
   }
   
   /**
    * Each phase roars once. Its flag stops later hits in the same phase from sending the boss back
    * to node 9.
    */
   public void checkHealthPhase() {
      this.computeHealthPhase();
      if(this.healthPhase == 1) {
         if(!this.roaredInPhase1) {
            this.setCurrentNode(9);
            this.roaredInPhase1 = true;
         }
      } else if(this.healthPhase == 2) {
         if(!this.roaredInPhase2) {
            this.setCurrentNode(9);
            this.roaredInPhase2 = true;
         }
      }
   }
   
   // The health phase from the share of the path still remaining, in percent.
   public byte computeHealthPhase() {
      // Multiplying both sides by 100 avoids integer division. Example: max 200, hurtPercent 50,
      // criticalPercent 20. Remaining 90 gives 9000 ≤ 10000 and > 4000, so phase 1. Remaining 40
      // gives 4000 ≤ 4000, so phase 2. Remaining 120 gives phase 0.
      int remaining = this.health.getValue();
      int total = this.health.getMaxValue();
      if(remaining * 100 <= total * this.hurtPercent && remaining * 100 > total * this.criticalPercent) {
         this.healthPhase = 1;
      } else if(remaining * 100 <= total * this.criticalPercent) {
         this.healthPhase = 2;
      } else {
         this.healthPhase = 0;
      }
      return this.healthPhase;
   }
   
   /**
    * Fall slot: starts the given state and, when its animation ends, moves to state 27 and ends
    * the fight.
    */
   public Slot makeFall(byte state) {
      Slot slot = new Slot(504);
      slot.values = new int[1];
      slot.values[0] = state;
      return slot;
   }
   
   private void startFall(Slot slot) {
      this.setStateAndDir((byte)slot.values[0],this.getFacing());
   }
   
   private boolean checkFallen(Slot slot) {
      if(this.view.isLastSubIndex()) {
         this.setStateAndDir((byte)27,this.getFacing());
         this.endFight();
         return true;
      }
      return false;
   }
   
   /**
    * Resets the player's state and runs the scene entry read as defeatEntry.
    */
   protected void endFight() {
      GameData.getInstance().player.resetState();
      Scene.getInstance().runEntry(this.defeatEntry);
   }
   
   /**
    * Plain state slot: enter the state and finish when its animation ends.
    */
   public Slot makeSet(byte state) {
      Slot slot = new Slot(501);
      slot.values = new int[2];
      slot.values[0] = state;
      return slot;
   }
   
   public void executeChange(Slot slot) {
      this.setStateAndDir((byte)slot.values[0],this.getFacing());
   }
   
   public boolean checkSpriteDone(Slot slot) {
      boolean done = false;
      if(this.view.isLastSubIndex()) {
         done = true;
      }
      return done;
   }
   
   /**
    * Timed state slot: values[1] is the number of ticks to stay in the state.
    */
   public Slot makeTimed(byte state, int ticks) {
      Slot slot = new Slot(505);
      slot.values = new int[2];
      slot.values[0] = state;
      slot.values[1] = ticks;
      return slot;
   }
   
   private void executeCount(Slot slot) {
      this.setStateAndDir((byte)slot.values[0],this.getFacing());
      this.holdCounter = 0;
   }
   
   /**
    * Example with a limit of 100: done on the 100th tick after start. If the animation ends first,
    * the state is re-entered so a short clip loops. The limit is cast to short.
    */
   private boolean countTicks(Slot slot) {
      boolean done = false;
      short limit = (short)slot.values[1];
      ++this.holdCounter;
      if(this.holdCounter >= limit) {
         done = true;
      } else if(this.view.isLastSubIndex()) {
         this.setStateAndDir((byte)slot.values[0],this.getFacing());
      }
      return done;
   }
   
   /**
    * Faces 3, the negative-x direction in computeStep, when at or right of the player's x;
    * otherwise faces 4.
    */
   public void executeBranch(Slot slot) {
      byte state = (byte)slot.values[0];
      int playerX = GameData.getInstance().player.getX();
      int facing;
      if(this.getX() >= playerX) {
         facing = 3;
      } else {
         facing = 4;
      }
      this.setStateAndDir(state,(byte)facing);
   }
   
   public boolean checkSpriteEnd(Slot slot) {
      boolean done = false;
      if(this.view.isLastSubIndex()) {
         done = true;
      }
      return done;
   }
   
   /**
    * The three values form the lookup key passed to findByKind when the slot starts.
    */
   public Slot makeTurnTowards(int kind, int objectKind, int id) {
      Slot slot = new Slot(507);
      slot.values = new int[3];
      slot.values[0] = kind;
      slot.values[1] = objectKind;
      slot.values[2] = id;
      return slot;
   }
   
   public void executeTurnTowards(Slot slot) {
      this.turnTowards(GameData.getInstance().findByKind(slot.values[0], slot.values[1], slot.values[2]));
   }
   
   // values: [0..2] target lookup, [3] speed, [4] computed destination, [5] state, [6] distance
   public Slot makeMove(int kind, int objectKind, int id, int state, int distance, int speed) {
      Slot slot = new Slot(510);
      slot.values = new int[7];
      slot.values[0] = kind;
      slot.values[1] = objectKind;
      slot.values[2] = id;
      slot.values[3] = speed;
      slot.values[4] = 0;
      slot.values[5] = state;
      slot.values[6] = distance;
      return slot;
   }
   
   /**
    * The destination is kept in values[4] so checkMoveDone can steer toward it every tick.
    */
   public void executeMoveStep(Slot slot) {
      Entity target = GameData.getInstance().findByKind(slot.values[0], slot.values[1], slot.values[2]);
      slot.values[4] = this.computeStep(target, slot.values[6], slot.values[3]);
      this.setStateAndDir((byte)slot.values[5], this.getFacing());
   }
   
   /**
    * Turns toward the target, then aims distance past it on the far side. Example: target x 200,
    * distance 40, speed 3. Facing 3 gives destination 160 and x speed -3. Facing 4 gives 240 and
    * +3.
    */
   private int computeStep(Entity target, int distance, int speed) {
      this.turnTowards(target);
      int targetX = target.getX();
      int destX;
      int velocity;
      if(this.getFacing() == 3) {
         velocity = -speed;
         destX = targetX - distance;
      } else {
         destX = targetX + distance;
         velocity = speed;
      }
      this.setSpeedX(velocity);
      return destX;
   }
   
   /**
    * Completion is decided by moveTowardX toward the destination stored at start.
    */
   public boolean checkMoveDone(Slot slot) {
      return this.moveTowardX(slot.values[4], true, this.getFacing() == 4);
   }
   
   // values: [0..2] target lookup, [3] speed, [4] state, [5] distance
   public Slot makeApproach(int kind, int objectKind, int id, int state, int distance, int speed) {
      Slot slot = new Slot(509);
      slot.values = new int[7];
      slot.values[0] = kind;
      slot.values[1] = objectKind;
      slot.values[2] = id;
      slot.values[3] = speed;
      slot.values[4] = state;
      slot.values[5] = distance;
      slot.values[6] = 0;
      return slot;
   }
   
   /**
    * The destination is dropped here; checkDistanceReached recomputes it each tick as the target
    * moves.
    */
   public void startApproach(Slot slot) {
      this.computeStep(GameData.getInstance().findByKind(slot.values[0], slot.values[1], slot.values[2]), slot.values[5], slot.values[3]);
      this.setStateAndDir((byte)slot.values[4], this.getFacing());
   }
   
   /**
    * Done once horizontal distance is within values[5]. Otherwise it turns toward the target again
    * and moves. Example: distance 1, boss 50 px from the player, so it keeps moving.
    */
   public boolean checkDistanceReached(Slot slot) {
      Entity target = GameData.getInstance().findByKind(slot.values[0], slot.values[1], slot.values[2]);
      if(this.distanceTo(target) <= slot.values[5]) {
         return true;
      }
      this.moveTowardX(this.computeStep(target, slot.values[5], slot.values[3]), true, this.getFacing() == 4);
      return false;
   }
   
   public void executeResetCount(Slot slot) {
      this.tickCounter = 0;
   }
   
   // A limit of -1 waits for the animation to end instead of counting ticks.
   public boolean checkTickLimit(Slot slot) {
      ++this.tickCounter;
      boolean done = false;
      if(slot.values[0] == -1) {
         if(this.view.isLastSubIndex()) {
            done = true;
         }
      } else if(this.tickCounter > slot.values[0]) {
         done = true;
      }
      return done;
   }
   
   /**
    * Horizontal distance only; y is ignored.
    */
   private int distanceTo(Entity target) {
      return Math.abs(target.getX() - this.getX());
   }
   
   /**
    * Mode 5 never reports idle, and neither does hold node 8 in any mode. Otherwise the node's
    * visible flag decides.
    */
   public boolean isIdle() {
      if(this.bossMode == 5) {
         return false;
      } else if(this.currentId() == 8) {
         return false;
      } else {
         return this.currentNode.visible;
      }
   }
   
   public boolean isGrounded() {
      if(this.isFinished()) {
         return false;
      } else {
         return this.currentNode.alive;
      }
   }
   
   public boolean canMoveUp() {
      return false;
   }
   
   /**
    * In modes 4 and 5, block node 12 and hold node 8 refuse entry. Example: mode 2 in node 12
    * returns that node's moving flag, true. Mode 4 in node 12 returns false.
    */
   public boolean canEnter(Command command) {
      if(!this.isFinished() && this.isActive()) {
         if(this.bossMode != 4 && this.bossMode != 5 || this.currentId() != 12 && this.currentId() != 8) {
            return this.currentNode.moving;
         } else {
            return false;
         }
      } else {
         return false;
      }
   }
   
   public boolean isMoving() {
      return false;
   }
   
   /**
    * Maps a state to an animation sequence index from config; unlisted states keep the current
    * sequence but are still mirrored. Outside mode 4, state 7 arms the guardian, so a guardian
    * must be set first, as pickGuardian does before nodes 63, 64 and 66.
    */
   public void setStateAndFacing(byte state, byte facing) {
      switch(state) {
      case 1:
         this.view.setIndex(this.config.sequences[0]);
         break;
      case 2:
         this.view.setIndex(this.config.sequences[1]);
         break;
      case 7:
         if(this.bossMode == 4) {
            this.view.setIndex(this.config.sequences[17]);
         } else {
            this.guardian.setKnockable(true);
            this.guardian.setHitting(true);
            this.view.setIndex(this.config.sequences[16]);
         }
         break;
      case 15:
         this.view.setIndex(this.config.sequences[13]);
         break;
      case 18:
         this.view.setIndex(this.config.sequences[14]);
         break;
      case 20:
         this.view.setIndex(this.config.sequences[13]);
         break;
      case 21:
         this.view.setIndex(this.config.sequences[15]);
         break;
      case 23:
         this.view.setIndex(this.config.sequences[14]);
         break;
      case 24:
         this.view.setIndex(this.config.sequences[2]);
         break;
      case 25:
         this.view.setIndex(this.config.sequences[3]);
         break;
      case 27:
         this.view.setIndex(this.config.sequences[4]);
         break;
      case 28:
         this.view.setIndex(this.config.sequences[5]);
         break;
      case 35:
         this.view.setIndex(this.config.sequences[0]);
         break;
      case 36:
         this.view.setIndex(this.config.sequences[10]);
         break;
      case 55:
         this.view.setIndex(this.config.sequences[15]);
         break;
      case 58:
         this.view.setIndex(this.config.sequences[6]);
         break;
      case 59:
         this.view.setIndex(this.config.sequences[7]);
         break;
      case 71:
         this.view.setIndex(this.config.sequences[11]);
         break;
      case 72:
         this.view.setIndex(this.config.sequences[8]);
         break;
      case 80:
         this.view.setIndex(this.config.sequences[12]);
         break;
      case 99:
         this.view.setIndex(this.config.sequences[16]);
         break;
      // Block counting depends on the mode. Mode 4 counts every block, mode 5 adds to pendingHits,
      // and the other modes count blocks only in health phase 1. The counts feed updateRush and
      // updateHits.
      case 112:
         if(this.bossMode == 4) {
            ++this.blockCount;
            this.view.setIndex(this.config.sequences[15]);
         } else if(this.bossMode == 5) {
            this.view.setIndex(this.config.sequences[17]);
            ++this.pendingHits;
         } else if(this.bossMode == 3) {
            if(this.healthPhase == 1) {
               ++this.blockCount;
            }
            this.view.setIndex(this.config.sequences[18]);
         } else {
            if(this.healthPhase == 1) {
               ++this.blockCount;
            }
            this.view.setIndex(this.config.sequences[16]);
         }
      }
      this.mirrorWhenFacingLeft(facing);
   }
   
   /**
    * Must run before loadSlots and buildGraph, which read these copies.
    */
   public void copyConfig() {
      this.holdTime = this.config.stunTime;
      this.punchHitFrame = this.config.punchFrame;
      this.punchHurtId = this.config.punchHurt;
      this.guardHitFrame = this.config.arg10;
      this.guardHurtId = this.config.arg11;
      this.cooldown = this.config.chargeTime;
      this.cooldownRate = this.config.tiredTime;
      this.rateCode = this.config.cost;
      this.runSpeed = this.config.specialSpeed;
      this.rushDistance = this.config.specialStop;
      this.maxRetries = this.config.arg19;
      this.sweepSpacing = this.config.arg20;
      this.hurtSweepSpacing = this.config.arg21;
      this.sweepDelay = this.config.arg22;
      this.hurtSweepDelay = this.config.arg23;
      this.sweepFrame = this.config.arg24;
      this.hitLimit = this.config.arg26;
   }
   
   /**
    * Directions become lastAction: 2 marks the jump node 3, 1 the punch node 31 and 3 the dodge
    * nodes, which the mode handlers test.
    */
   private void setupModeOne() {
      this.setNodeDirection(3, (byte)2);
      this.setNodeDirection(31, (byte)1);
      this.setNodeDirection(41, (byte)3);
      this.setNodeDirection(42, (byte)3);
   }
   
   private void enableNodeThreeMoving() {
      this.getNode(3).moving = true;
   }
   
   private void buildNode42() {
      ActorState node = this.createNode(42);
      this.setOwner(node, this.toSlotList(new Slot[]{this.slotAttack, this.slotBack, this.slotDodgeRight, this.slotEnd}));
      this.setStatusFlags(node, false, false, false, false);
      this.setHit(node, true, false, this.config.arg8, this.config.arg9);
      this.putNode(42, node);
   }
   
   /**
    * Record layout for mode 1. Bounds are read raw and converted with boundToPixels only after the
    * later fields are read.
    */
   public void readModeOne(DataInputStream stream) throws IOException {
      this.objectId = stream.readShort();
      short defId = stream.readShort();
      this.config = GameData.getInstance().findKind1Def(defId);
      this.startX = stream.readShort();
      this.startY = stream.readShort();
      this.startFacing = (byte)stream.readShort();
      short length = stream.readShort();
      this.health.setMaxValue(length);
      this.walkSpeed = stream.readShort();
      this.leftBound = stream.readShort();
      this.rightBound = stream.readShort();
      this.stepCount = stream.readInt();
      this.defeatEntry = stream.readShort();
      this.leftBound = (short)GameplayController.boundToPixels(this.leftBound, 8);
      this.rightBound = (short)GameplayController.boundToPixels(this.rightBound, 8);
      this.approachDistance = stream.readShort();
   }
   
   /**
    * Punch node 31 repeats until turnFlag is set, then jump node 3. Jump and hold lead to a dodge,
    * and the dodge returns to 31 or turns via 11.
    */
   protected void handleModeOne() {
      switch(this.currentNode.index) {
      case 1:
         this.setCurrentNode(31);
         break;
      case 3:
      case 8:
         this.chooseNextNode();
         break;
      case 9:
         this.setCurrentNode(31);
         break;
      case 10:
         // lastAction 2 means the latest directed node was jump node 3; in phase 1 that leads to a
         // dodge instead of another punch.
         if(this.healthPhase == 1 && this.lastAction == 2) {
            this.chooseNextNode();
         } else {
            this.setCurrentNode(31);
         }
         break;
      case 11:
         this.setCurrentNode(31);
         break;
      case 31:
         if(this.turnFlag) {
            this.setCurrentNode(3);
         } else {
            this.setCurrentNode(31);
         }
         break;
      case 41:
      case 42:
         if(this.turnFlag) {
            this.setCurrentNode(31);
         } else {
            this.setCurrentNode(11);
         }
         break;
      default:
      }
   }
   
   /**
    * When the hit boxes overlap, dodges toward the farther bound. Example: bounds 0 and 320 at x
    * 100 gives 100 < 220, so node 42. Without overlap, facing 3 picks node 41 and anything else
    * picks 42.
    */
   private void chooseNextNode() {
      this.turnTowards(GameData.getInstance().player);
      if(this.getTileBounds().intersects(GameData.getInstance().player.getTileBounds())) {
         if(this.getX() - this.leftBound < this.rightBound - this.getX()) {
            this.setCurrentNode(42);
         } else {
            this.setCurrentNode(41);
         }
      } else if(this.getFacing() == 3) {
         this.setCurrentNode(41);
      } else {
         this.setCurrentNode(42);
      }
   }
   
   /**
    * Node 51 gets direction 5, so lastAction reads 5 after a rush.
    */
   private void setupModeTwo() {
      this.setNodeDirection(3,(byte)2);
      this.setNodeDirection(31,(byte)1);
      this.setNodeDirection(51,(byte)5);
   }
   
   /**
    * Rush node: faces the player, charges rushDistance past them at runSpeed, attacks and climbs,
    * hitting on config.specialFrame.
    */
   private void buildNode51() {
      ActorState node = this.createNode(51);
      this.setOwner(node, this.toSlotList(new Slot[]{this.slotFacePlayer, this.slotRush, this.slotAttack, this.slotClimb}));
      this.setStatusFlags(node, false, false, false, false);
      this.setHit(node, true, false, this.config.specialFrame, this.config.specialHurt);
      this.putNode(51, node);
   }
   
   /**
    * Same as node 42 except it dodges toward leftBound.
    */
   private void buildNode41() {
      ActorState node = this.createNode(41);
      this.setOwner(node, this.toSlotList(new Slot[]{this.slotAttack, this.slotBack, this.slotDodgeLeft, this.slotEnd}));
      this.setStatusFlags(node, false, false, false, false);
      this.setHit(node, true, false, this.config.arg8, this.config.arg9);
      this.putNode(41, node);
   }
   
   /**
    * The short read into prevY is also used for speedMax.
    */
   public void readModeTwo(DataInputStream stream) throws IOException {
      this.objectId = stream.readShort();
      short defId = stream.readShort();
      this.config = GameData.getInstance().findKind2Def(defId);
      this.startX = stream.readShort();
      this.startY = stream.readShort();
      this.startFacing = (byte)stream.readShort();
      short length = stream.readShort();
      this.health.setMaxValue(length);
      this.walkSpeed = stream.readShort();
      this.leftBound = stream.readShort();
      this.rightBound = stream.readShort();
      this.stepCount = stream.readInt();
      this.defeatEntry = stream.readShort();
      this.leftBound = (short)GameplayController.boundToPixels(this.leftBound, 8);
      this.rightBound = (short)GameplayController.boundToPixels(this.rightBound, 8);
      this.blocksBeforeRush = stream.readShort();
      this.prevY = stream.readShort();
      this.speedMax = this.prevY;
      this.approachDistance = stream.readShort();
   }
   
   /**
    * Modes 2 and 3 zero blockCount when a rush starts; mode 4 uses checkRush.
    */
   private void updateRush() {
      if(!this.isFinished() || this.isActive()) {
         if(this.bossMode == 4) {
            this.checkRush();
         } else if(this.blockCount >= this.blocksBeforeRush) {
            this.blockCount = 0;
            this.setCurrentNode(51);
         }
      }
   }
   
   /**
    * Keeps part of the count. Example: threshold 3, blocksSpentHealthy 2, count 3 leaves 1 after
    * the rush starts.
    */
   private void checkRush() {
      if(this.blockCount >= this.blocksBeforeRush) {
         if(this.healthPhase == 0) {
            this.blockCount -= this.blocksSpentHealthy;
         } else {
            this.blockCount -= this.blocksSpentHurt;
         }
         this.setCurrentNode(51);
      }
   }
   
   /**
    * Every short node returns to punch node 31; jump node 3 leads straight to rush node 51.
    */
   protected void handleModeTwo() {
      switch(this.currentNode.index) {
      case 1:
      case 5:
      case 8:
      case 9:
      case 11:
      case 12:
         this.setCurrentNode(31);
         break;
      case 3:
         this.setCurrentNode(51);
         break;
      case 31:
         if(this.turnFlag) {
            this.setCurrentNode(3);
         } else {
            this.setCurrentNode(31);
         }
         break;
      case 51:
         if(this.turnFlag) {
            this.setCurrentNode(31);
         } else {
            this.setCurrentNode(11);
         }
         break;
      default:
      }
   }
   
   /**
    * Only the current node's attacking flag decides, and only while active and not finished.
    */
   public boolean canAttack(Command command) {
      if(!this.isFinished() && this.isActive()) {
         return this.currentNode.attacking;
      }
      return false;
   }
   
   /**
    * Post-run nodes 61 and 62 get direction 4. updateModeThree returns to 31 when turnFlag is set
    * and lastAction is 4.
    */
   private void setupModeThree() {
      this.setNodeDirection(3, (byte)2);
      this.setNodeDirection(31, (byte)1);
      this.setNodeDirection(51, (byte)5);
      this.setNodeDirection(61, (byte)4);
      this.setNodeDirection(62, (byte)4);
   }
   
   /**
    * Runs to the left post and turns toward guardian id 1; node 62 does the same on the right with
    * id 2.
    */
   private void buildNode61() {
      ActorState node = this.createNode(61);
      this.setOwner(node, this.toSlotList(new Slot[]{this.slotToLeftPost, this.slotFaceLeftGuardian}));
      this.setStatusFlags(node, false, false, false, false);
      this.putNode(61, node);
   }
   
   private void buildNode62() {
      ActorState node = this.createNode(62);
      this.setOwner(node, this.toSlotList(new Slot[]{this.slotToRightPost, this.slotFaceRightGuardian}));
      this.setStatusFlags(node, false, false, false, false);
      this.putNode(62, node);
   }
   
   /**
    * Nodes 63 and 64 share a hit frame and differ only in hurt id. Node 66 uses the same hurt id
    * as 64 but tests every tick.
    */
   private void buildNode63() {
      ActorState node = this.createNode(63);
      this.setOwner(node, this.toSlotList(new Slot[]{this.slotFinish}));
      this.setStatusFlags(node, false, false, false, false);
      this.setHit(node, true, false, this.config.arg16, this.config.arg17);
      this.putNode(63, node);
   }
   
   private void buildNode64() {
      ActorState node = this.createNode(64);
      this.setOwner(node, this.toSlotList(new Slot[]{this.slotFinish}));
      this.setStatusFlags(node, false, false, false, false);
      this.setHit(node, true, false, this.config.arg16, this.config.arg18);
      this.putNode(64, node);
   }
   
   private void buildNode65() {
      ActorState node = this.createNode(65);
      this.setOwner(node, this.toSlotList(new Slot[]{this.slotPause}));
      this.setStatusFlags(node, false, false, false, false);
      this.putNode(65, node);
   }
   
   private void buildNode66() {
      ActorState node = this.createNode(66);
      this.setOwner(node, this.toSlotList(new Slot[]{this.slotAlert}));
      this.setStatusFlags(node, false, false, false, false);
      this.setHit(node, false, true, this.config.arg16, this.config.arg18);
      this.putNode(66, node);
   }
   
   /**
    * Posts are read as tiles and converted with tileToPixelX. Bounds are converted at the end like
    * the other modes.
    */
   public void readModeThree(DataInputStream stream) throws IOException {
      this.objectId = stream.readShort();
      short defId = stream.readShort();
      this.config = GameData.getInstance().findKind3Def(defId);
      this.startX = stream.readShort();
      this.startY = stream.readShort();
      this.startFacing = (byte)stream.readShort();
      short length = stream.readShort();
      this.health.setMaxValue(length);
      this.walkSpeed = stream.readShort();
      this.leftBound = stream.readShort();
      this.rightBound = stream.readShort();
      short rangeCodeA = stream.readShort();
      short rangeCodeB = stream.readShort();
      this.leftPostX = Entity.tileToPixelX(rangeCodeA);
      this.rightPostX = Entity.tileToPixelX(rangeCodeB);
      this.blocksBeforeRush = stream.readShort();
      this.prevY = stream.readShort();
      this.speedMax = this.prevY;
      this.approachDistance = stream.readShort();
      this.stepCount = stream.readInt();
      this.defeatEntry = stream.readShort();
      this.leftBound = (short)GameplayController.boundToPixels(this.leftBound, 8);
      this.rightBound = (short)GameplayController.boundToPixels(this.rightBound, 8);
   }
   
   /**
    * Once active, keeps the chosen guardian inside the bounds. When the guardian is no longer
    * active, the boss disarms and releases it and goes back to punching.
    */
   private void updateModeThree() {
      this.updateActor();
      this.updateRush();
      this.checkAlert();
      if(!this.isActive()) {
         return;
      }
      if(this.guardian != null) {
         if(this.guardian.getX() > this.rightBound || this.guardian.getX() < this.leftBound) {
            this.guardian.turnBack();
         }
         if(!this.guardian.isActive()) {
            this.setCurrentNode(31);
            this.guardian.setHitting(false); this.guardian.setKnockable(false);
            this.guardian = null;
         }
      }
      if(this.turnFlag && this.lastAction == 4) {
         this.setCurrentNode(31);
      }
   }
   
   /**
    * In phase 1, when the armed guardian is within 20 px, it re-enters node 66. retryCount caps
    * this at maxRetries per guardian choice.
    */
   private void checkAlert() {
      if(this.guardian != null && this.guardian.isHitting() && this.healthPhase == 1 && this.guardian != null && this.currentId() != 64 && Math.abs(this.getX() - this.guardian.getX()) <= 20 && this.retryCount < this.maxRetries) {
         ++this.retryCount;
         this.setCurrentNode(66);
      }
   }
   
   /**
    * Hurt with lastAction 2, or hold after a hit, chooses a guardian. Post nodes lead to 63 or 64,
    * then pause 65, then punch 31.
    */
   protected void handleModeThree() {
      switch(this.currentNode.index) {
      case 1:
         this.setCurrentNode(31);
         break;
      case 3:
         this.setCurrentNode(51);
         break;
      case 5:
         if(this.lastAction == 2) {
            this.pickGuardian();
         } else {
            this.setCurrentNode(31);
         }
         break;
      case 8:
         if(this.wasHit) {
            this.pickGuardian();
         } else {
            this.setCurrentNode(31);
         }
         break;
      case 9:
         this.setCurrentNode(31);
         break;
      case 11:
         this.setCurrentNode(13);
         break;
      case 12:
         this.setCurrentNode(31);
         break;
      case 13:
         this.setCurrentNode(31);
         break;
      case 31:
         if(this.turnFlag) {
            this.setCurrentNode(3);
         } else {
            this.setCurrentNode(31);
         }
         break;
      case 51:
         if(this.turnFlag) {
            this.setCurrentNode(31);
         } else {
            this.setCurrentNode(11);
         }
         break;
      case 61:
      case 62:
         this.chooseTargetState();
         break;
      case 63:
      case 64:
         this.setCurrentNode(65);
         break;
      case 65:
         this.setCurrentNode(31);
         break;
      case 66:
         this.setCurrentNode(65);
      }
   }
   
   /**
    * Healthy uses node 63's hurt id; hurt phases use node 64's.
    */
   private void chooseTargetState() {
      if(this.healthPhase == 0) {
         this.setCurrentNode(63);
      } else {
         this.setCurrentNode(64);
      }
   }
   
   /**
    * Both guardians must be found in the scene. Example: guardians at x 50 and 250. Player at 30
    * picks left, player at 270 picks right. Player at 150 with the boss at 100 picks left, since
    * the boss is left of the player.
    */
   private void pickGuardian() {
      Guardian leftGuardian = (Guardian)Scene.getInstance().findObject(54, 1);
      Guardian rightGuardian = (Guardian)Scene.getInstance().findObject(54, 2);
      int playerX = GameData.getInstance().player.getX();
      int ownX = this.getX();
      if(playerX < leftGuardian.getX()) {
         this.guardian = leftGuardian;
         this.setCurrentNode(61);
      } else if(playerX > rightGuardian.getX()) {
         this.guardian = rightGuardian;
         this.setCurrentNode(62);
      } else if(ownX < playerX) {
         this.guardian = leftGuardian;
         this.setCurrentNode(61);
      } else {
         this.guardian = rightGuardian;
         this.setCurrentNode(62);
      }
      this.retryCount = 0;
   }
   
   /**
    * Sweep node 73 gets direction 7.
    */
   private void setupModeFour() {
      this.setNodeDirection(3, (byte)2);
      this.setNodeDirection(31, (byte)1);
      this.setNodeDirection(51, (byte)5);
      this.setNodeDirection(73, (byte)7);
   }
   
   /**
    * Runs to leftBound and then faces the player, hitting on the special frame; node 72 does the
    * same toward rightBound.
    */
   private void buildNode71() {
      ActorState node = this.createNode(71);
      this.setOwner(node, this.toSlotList(new Slot[]{this.slotRunLeft, this.slotFacePlayer}));
      this.setStatusFlags(node, false, false, false, false);
      this.setHit(node, true, false, this.config.specialFrame, this.config.specialHurt);
      this.putNode(71, node);
   }
   
   private void buildNode72() {
      ActorState node = this.createNode(72);
      this.setOwner(node, this.toSlotList(new Slot[]{this.slotRunRight, this.slotFacePlayer}));
      this.setStatusFlags(node, false, false, false, false);
      this.setHit(node, true, false, this.config.specialFrame, this.config.specialHurt);
      this.putNode(72, node);
   }
   
   /**
    * Plays state 7, which in mode 4 maps to sequences[17], while update runs the sweep.
    */
   private void buildNode73() {
      ActorState node = this.createNode(73);
      this.setOwner(node, this.toSlotList(new Slot[]{this.slotCheck}));
      this.setStatusFlags(node, false, false, false, false);
      this.setHit(node, true, false, this.config.specialFrame, this.config.specialHurt);
      this.putNode(73, node);
   }
   
   private void buildNode74() {
      ActorState node = this.createNode(74);
      this.setOwner(node, this.toSlotList(new Slot[]{this.slotWaitLong}));
      this.setStatusFlags(node, true, false, false, false);
      this.putNode(74, node);
   }
   
   /**
    * Mode 4 layout ends with the rush threshold and the two block refunds used by checkRush.
    */
   public void readModeFour(DataInputStream stream) throws IOException {
      this.objectId = stream.readShort();
      short defId = stream.readShort();
      this.config = GameData.getInstance().findKind4Def(defId);
      this.startX = stream.readShort();
      this.startY = stream.readShort();
      this.startFacing = (byte)stream.readShort();
      short length = stream.readShort();
      this.health.setMaxValue(length);
      this.walkSpeed = stream.readShort();
      this.leftBound = stream.readShort();
      this.rightBound = stream.readShort();
      this.stepCount = stream.readInt();
      this.defeatEntry = stream.readShort();
      this.leftBound = (short)GameplayController.boundToPixels(this.leftBound, 8);
      this.rightBound = (short)GameplayController.boundToPixels(this.rightBound, 8);
      this.prevY = stream.readShort();
      this.speedMax = this.prevY;
      this.approachDistance = stream.readShort();
      this.blocksBeforeRush = stream.readShort();
      this.blocksSpentHealthy = stream.readShort();
      this.blocksSpentHurt = stream.readShort();
   }
   
   /**
    * handleModeFour sets step 1 here when entering node 73.
    */
   private void setSweepStep(byte step) {
      this.sweepStep = step;
   }
   
   /**
    * Step 1 keeps re-aiming until the animation reaches sweepFrame. Step 3 places effects until
    * the range is covered. Step 4 waits until no effect of type 32 remains, then returns to 31 and
    * clears the sweep. Steps 0 and 2 do nothing.
    */
   private void updateSweep() {
      switch(this.sweepStep) {
      case 1:
         this.prepareSweep();
         if(this.view.getBoardIndex() == this.sweepFrame) {
            this.sweepStep = 3;
         }
         break;
      case 2:
      default:
         break;
      case 3:
         if(this.advanceSweep()) {
            this.sweepStep = 4;
         }
         break;
      case 4:
         if(EffectPool.getInstance().listFor(32).size() == 0) {
            this.setCurrentNode(31);
            this.sweepCount = 0;
            this.sweepStep = 0;
         }
      }
   }
   
   // Sweeps from the farther bound towards the other one, stopping 30 short of it.
   private void prepareSweep() {
      if(this.getX() - this.leftBound > this.rightBound - this.getX()) {
         this.sweepStart = this.leftBound;
         this.sweepEnd = this.rightBound - 30;
      } else {
         this.sweepStart = this.rightBound;
         this.sweepEnd = this.leftBound + 30;
      }
      this.sweepY = GameplayController.getInstance().mapRenderer.getPosition().getY();
   }
   
   /**
    * Example: start 300, end 30, spacing 40, delay 5. On every 6th tick an effect is placed at
    * 300, 260 and so on down to 60. The next position, 20, is below 30, so it reports done after 7
    * effects.
    */
   private boolean advanceSweep() {
      ++this.tickCounter;
      int step;
      if(this.healthPhase == 0) {
         step = this.sweepDelay;
      } else {
         step = this.hurtSweepDelay;
      }
      if(this.tickCounter > step) {
         int position;
         if(this.sweepStart > this.sweepEnd) {
            if(this.healthPhase == 0) {
               position = this.sweepStart - this.sweepSpacing * this.sweepCount;
            } else {
               position = this.sweepStart - this.hurtSweepSpacing * this.sweepCount;
            }
            if(position < this.sweepEnd) {
               return true;
            }
         } else {
            if(this.healthPhase == 0) {
               position = this.sweepStart + this.sweepSpacing * this.sweepCount;
            } else {
               position = this.sweepStart + this.hurtSweepSpacing * this.sweepCount;
            }
            if(position > this.sweepEnd) {
               return true;
            }
         }
         ++this.sweepCount;
         this.tickCounter = 0;
         Actor effect = EffectPool.getInstance().addEffect((byte)32, this.getFacing(), position, this.sweepY);
         effect.setHurtId(10);
         effect.setLoops(98);
         effect.setVictim(GameData.getInstance().player);
      }
      return false;
   }
   
   /**
    * Hurt with lastAction 2 runs toward the farther bound, then sweeps in 73, waits in 74 and
    * returns to 31.
    */
   protected void handleModeFour() {
      switch(this.currentNode.index) {
      case 1:
         this.setCurrentNode(31);
         break;
      case 3:
         this.setCurrentNode(51);
         break;
      case 5:
         if(this.lastAction == 2) {
            if(this.getX() - this.leftBound > this.rightBound - this.getX()) {
               this.setCurrentNode(71);
            } else {
               this.setCurrentNode(72);
            }
         } else {
            this.setCurrentNode(31);
         }
         break;
      case 8:
         this.setCurrentNode(31);
         break;
      case 9:
         this.setCurrentNode(31);
         break;
      case 10:
         this.setCurrentNode(31);
         break;
      case 11:
         this.setCurrentNode(31);
         break;
      case 12:
         this.resetNodeTwelve();
         break;
      case 31:
         if(this.turnFlag) {
            this.setCurrentNode(3);
         } else {
            this.setCurrentNode(31);
         }
         break;
      case 51:
         if(this.turnFlag) {
            this.setCurrentNode(31);
         } else {
            this.setCurrentNode(11);
         }
         break;
      case 71:
      case 72:
         this.setCurrentNode(73);
         this.setSweepStep((byte)1);
         break;
      case 73:
         this.setCurrentNode(74);
         break;
      case 74:
         this.setCurrentNode(31);
      }
   }
   
   private void resetNodeTwelve() {
      this.setCurrentNode(31);
   }
   
   private void setupModeFive() {
      this.setNodeDirection(3, (byte)2);
      this.setNodeDirection(31, (byte)1);
      this.setNodeDirection(41, (byte)3);
      this.setNodeDirection(42, (byte)3);
   }
   
   private void enableNodeThreeMode5() {
      this.getNode(3).moving = true;
   }
   
   /**
    * The mode 5 layout reads the speed short before approachDistance and has no block fields.
    */
   public void readModeFive(DataInputStream stream) throws IOException {
      this.objectId = stream.readShort();
      short defId = stream.readShort();
      this.config = GameData.getInstance().findKind5Def(defId);
      this.startX = stream.readShort();
      this.startY = stream.readShort();
      this.startFacing = (byte)stream.readShort();
      short length = stream.readShort();
      this.health.setMaxValue(length);
      this.walkSpeed = stream.readShort();
      this.leftBound = stream.readShort();
      this.rightBound = stream.readShort();
      this.prevY = stream.readShort();
      this.speedMax = this.prevY;
      this.approachDistance = stream.readShort();
      this.stepCount = stream.readInt();
      this.defeatEntry = stream.readShort();
      this.leftBound = (short)GameplayController.boundToPixels(this.leftBound, 8);
      this.rightBound = (short)GameplayController.boundToPixels(this.rightBound, 8);
   }
   
   /**
    * Blocks raise pendingHits, and one decays every arg25 ticks when healthy or every arg27 when
    * hurt. The tick test needs an exact match. Reaching arg26, or arg28 when hurt, forces hold
    * node 8 and clears the tally. Example: arg26 3 with three blocks before any decay.
    */
   private void updateHits() {
      if(this.pendingHits > 0) {
         ++this.tickCounter;
         if(this.healthPhase == 0) {
            if(this.tickCounter == this.config.arg25) {
               --this.pendingHits;
               this.tickCounter = 0;
            }
            if(this.pendingHits >= this.config.arg26) {
               this.setCurrentNode(8);
               this.pendingHits = 0;
            }
         } else {
            if(this.tickCounter == this.config.arg27) {
               --this.pendingHits;
               this.tickCounter = 0;
            }
            if(this.pendingHits >= this.config.arg28) {
               this.setCurrentNode(8);
               this.pendingHits = 0;
            }
         }
      }
      // hitLimit always mirrors the threshold for the current phase.
      if(this.healthPhase == 0) {
         this.hitLimit = this.config.arg26;
      } else {
         this.hitLimit = this.config.arg28;
      }
   }
   
   /**
    * A hit during hold node 8 leads to guard node 10; otherwise the boss goes back to punching.
    */
   protected void handleModeFive() {
      switch(this.currentNode.index) {
      case 1:
         this.setCurrentNode(31);
         break;
      case 3:
         this.chooseNextNode();
         break;
      case 8:
         if(this.wasHit) {
            this.setCurrentNode(10);
         } else {
            this.setCurrentNode(31);
         }
         break;
      case 9:
         this.setCurrentNode(31);
         break;
      case 10:
         if(this.healthPhase == 1 && this.lastAction == 2) {
            this.chooseNextNode();
         } else {
            this.setCurrentNode(31);
         }
         break;
      case 11:
         this.setCurrentNode(31);
         break;
      case 12:
         this.setCurrentNode(31);
         break;
      case 31:
         if(this.turnFlag) {
            this.setCurrentNode(3);
         } else {
            this.setCurrentNode(31);
         }
         break;
      case 41:
      case 42:
         if(this.turnFlag) {
            this.setCurrentNode(31);
         } else {
            this.setCurrentNode(11);
         }
      }
   }
}
