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
   private byte mode3;
   protected Slot slotStart;
   protected Slot slotFollow;
   protected Slot slotRepeat;
   protected Slot slotHold;
   protected Slot slotTurn;
   protected Slot slotWait;
   protected Slot slotRun;
   protected Slot slotMove;
   protected Slot slotJump;
   protected Slot slotStop;
   protected Slot slotBlock;
   protected Slot slotGuard;
   protected Slot slotReturn;
   protected Slot slotDown;
   protected Slot slotUp;
   protected Slot slotExit;
   public Slot slotAttack;
   public Slot slotBack;
   public Slot slotDodgeA;
   public Slot slotDodgeB;
   public Slot slotEnd;
   public Slot slotClimb;
   public Slot slotFinish;
   public Slot slotPause;
   public Slot slotAlert;
   public Slot slotSeekA;
   public Slot slotSeekB;
   public Slot slotEdge;
   public Slot slotEdgeB;
   public Slot slotSide;
   public Slot slotSideB;
   public Slot slotCheck;
   public Slot slotWaitLong;
   protected ActorState currentNode;
   private Hashtable nodes;
   protected int baseValue;
   protected int baseGap;
   protected int baseLimit;
   protected int baseCount;
   public int rangeA;
   public int rangeB;
   public byte zone;
   public boolean flagA;
   public boolean flagB;
   public short startX;
   public short shortField;
   public byte facingDir;
   public short leftBound;
   public short rightBound;
   public int stepCount;
   public short entryIndex;
   public short rateCode;
   public boolean stateReady;
   public boolean turnFlag;
   public int holdCounter;
   public short holdTime;
   public short cooldownRate;
   public short cooldown;
   public int spanValue;
   public int spanLimit;
   public int spanStep;
   public int multiplier;
   public byte lastAction;
   public AnimationData config;
   public int ratioHigh;
   public int ratioLow;
   private int tickCounter;
   public int maxRetries;
   public int stepUnitA;
   public int stepUnitB;
   public int distFar;
   public int distNear;
   public int stopKey;
   public int gauge;
   public int cycleLimit;
   public int cycleCount;
   private int getCurrentId;
   private int cycleStepB;
   private int retryCount;
   private int searchCount;
   private int searchStart;
   private int searchTag;
   private int searchTarget;
   private byte phase;
   private Guardian target;
   public int pendingHits;
   
   public static Stage create(byte mode3) {
      Stage stage = new Stage();
      stage.mode3 = mode3;
      return stage;
   }
   
   protected void putNode(int index, ActorState node) {
      node.index = index;
      Integer key = new Integer(index);
      this.nodes.put(key, node);
   }
   
   protected ActorState getNode(int index) {
      Integer key = new Integer(index);
      return (ActorState)this.nodes.get(key);
   }
   
   public int currentId() {
      return this.currentNode.index;
   }
   
   public void setCurrentNode(int index) {
      Integer key = new Integer(index);
      this.currentNode = (ActorState)this.nodes.get(key);
      this.currentNode.owner.setCurrent(0);
   }
   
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
      node.owner = owner;
   }
   
   protected void setTiming(ActorState node, boolean active, boolean locked, int timer, int priority) {
      node.active = active;
      node.locked = locked;
      node.timer = timer;
      node.priority = priority;
   }
   
   protected void setStatusFlags(ActorState node, boolean alive, boolean visible, boolean moving, boolean attacking) {
      node.alive = alive;
      node.visible = visible;
      node.moving = moving;
      node.attacking = attacking;
   }
   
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
      switch(mode3) {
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
      this.setOwner(node, this.toSlotList(new Slot[]{this.slotStart}));
      this.setStatusFlags(node, true, true, true, true);
      this.putNode(1, node);
   }
   
   private void buildNode5() {
      ActorState node = this.createNode(5);
      this.setOwner(node, this.toSlotList(new Slot[]{this.slotFollow}));
      this.setStatusFlags(node, true, true, true, true);
      this.putNode(5, node);
   }
   
   private void buildNode6() {
      ActorState node = this.createNode(6);
      this.setOwner(node, this.toSlotList(new Slot[]{this.slotRepeat}));
      this.setStatusFlags(node, false, false, false, false);
      this.putNode(6, node);
   }
   
   private void buildNode9() {
      ActorState node = this.createNode(9);
      this.setOwner(node, this.toSlotList(new Slot[]{this.slotWait}));
      this.setStatusFlags(node, false, false, false, false);
      this.putNode(9, node);
   }
   
   private void buildNode31() {
      ActorState node = this.createNode(31);
      this.setOwner(node, this.toSlotList(new Slot[]{this.slotMove, this.slotRun, this.slotDown}));
      this.setStatusFlags(node, true, true, true, true);
      this.setTiming(node, true, false, this.baseValue, this.baseGap);
      this.putNode(31, node);
   }
   
   private void buildNode3() {
      ActorState node = this.createNode(3);
      this.setOwner(node, this.toSlotList(new Slot[]{this.slotRun, this.slotJump}));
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
      this.setOwner(node, this.toSlotList(new Slot[]{this.slotRun, this.slotStop}));
      this.setStatusFlags(node, true, true, true, true);
      this.setTiming(node, true, false, this.baseLimit, this.baseCount);
      this.putNode(10, node);
   }
   
   private void buildNode12() {
      ActorState node = this.createNode(12);
      this.setOwner(node, this.toSlotList(new Slot[]{this.slotRun, this.slotBlock}));
      this.setStatusFlags(node, true, true, true, true);
      this.putNode(12, node);
   }
   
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
         copy.tag = -1;
      } else {
         copy.tag = (short)(index + 1);
      }
      list.set(index, copy);
   }
   
   public static Slot copySlot(Slot slot) {
      Slot copy = new Slot();
      copy.values = slot.values;
      copy.id = slot.id;
      copy.visible = slot.visible;
      return copy;
   }
   
   public Stage() {
      this.nodes = new Hashtable();
      this.multiplier = 1;
      this.kind = 3;
   }
   
   public void init() {
      this.effects = new EffectManager(this);
      this.moveController = new MoveController(this);
      if(this.mode3 == 1 || this.mode3 == 5) {
         this.moveController.setWallRule(Trigger.forGuard(this));
      }
      if(this.mode3 == 2 || this.mode3 == 3 || this.mode3 == 4) {
         this.moveController.setWallRule(Trigger.forArmour(this));
      }
      if(this.mode3 == 5) {
         this.moveController.setFloorRule(Trigger.forArmour(this));
      }
      this.copyConfig();
      this.loadCommands();
      this.buildGraph();
      this.path.reset();
      this.setMode((byte)1);
      this.setStateAndDir((byte)1, this.facingDir);
      this.stepToTile(this.config.targetId);
      this.setTargetByTile(this.startX, this.shortField);
      this.flagA = false;
      this.resetFlags();
      this.ratioHigh = this.config.power;
      this.setCurrentNode(1);
   }
   
   public void readState(DataInputStream stream) throws IOException {
      switch(this.mode3) {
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
   
   protected void updateMode() {
      switch(this.mode3) {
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
   
   public void onMove(int index) {
      this.spawnEffect(index);
      this.checkProgress();
      this.stateReady = true;
      if(this.path.getValue() <= 0) {
         this.setCurrentNode(6);
         return;
      }
      switch(this.mode3) {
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
   
   public void update() {
      if(!this.isFinished()) {
         switch(this.mode3) {
         case 1:
            this.updateActor();
            break;
         case 2:
            this.updateActor();
            this.updateCycle();
            break;
         case 3:
            this.updateModeThree();
            break;
         case 4:
            this.updateActor();
            this.updateCycle();
            if(this.currentId() == 73 || this.currentId() == 74) {
               this.updateFlow();
            }
            break;
         case 5:
            this.updateActor();
            this.updateHits();
         }
      }
   }
   
   private void updateActor() {
      this.advanceTick();
      this.effects.update();
      boolean found = false;
      if(this.currentNode.owner != null && this.isNotOver()) {
         found = this.advanceSlots(this.currentNode.owner);
         if(this.currentNode.direction != -1) {
            this.lastAction = this.currentNode.direction;
         }
      }
      if(found && this.isNotOver() && this.path.getValue() > 0) {
         this.updateMode();
         this.stateReady = false;
         this.turnFlag = false;
         this.tryPush(GameData.getInstance().player, (short)0, (short)12);
      }
   }
   
   protected boolean isNotOver() {
      if(this.getState() == 27) {
         return false;
      }
      return true;
   }
   
   protected void loadCommands() {
      this.slotStart = this.makeSet((byte)1);
      this.slotJump = this.makeCheck((byte)59, this.cooldown);
      this.slotStop = this.makeSet((byte)99);
      this.slotBlock = this.makeSet((byte)112);
      this.slotTurn = this.makeCheck((byte)58, this.cooldownRate);
      this.slotDown = this.makeSet((byte)72);
      this.slotUp = this.makeSet((byte)73);
      this.slotExit = this.makeSet((byte)74);
      this.slotMove = this.makeCall(1,1,1,2,this.multiplier,this.spanValue);
      this.slotGuard = this.makeMove(1,1,1,15,this.spanStep,this.spanLimit);
      this.slotRun = this.makeBranch(1,1,1);
      this.slotRepeat = this.makeWait((byte)25);
      this.slotHold = this.makeCheck((byte)28, this.holdTime);
      this.slotWait = this.makeSet((byte)71);
      this.slotFollow = this.makeSet((byte)24);
      this.slotReturn = this.makeSet((byte)55);
      this.slotAttack = this.makeSet((byte)80);
      this.slotBack = this.makeSet((byte)20);
      this.slotDodgeA = this.makeSlotThree((short)502,(byte)23,this.leftBound,this.config.arg7);
      this.slotDodgeB = this.makeSlotThree((short)502,(byte)23,this.rightBound,this.config.arg7);
      this.slotEnd = this.makeSet((byte)21);
      this.slotClimb = this.makeSet((byte)18);
      this.slotSeekA = this.makeSlotThree((short)502,(byte)15,this.rangeA,this.spanLimit);
      this.slotEdge = this.makeBranch(6,54,1);
      this.slotSeekB = this.makeSlotThree((short)502,(byte)15,this.rangeB,this.spanLimit);
      this.slotEdgeB = this.makeBranch(6,54,2);
      this.slotFinish = this.makeSet((byte)7);
      this.slotPause = this.makeCheck((byte)35,100);
      this.slotAlert = this.makeSet((byte)7);
      this.slotSide = this.makeSlotThree((short)502,(byte)15,this.leftBound,this.spanLimit);
      this.slotSideB = this.makeSlotThree((short)502,(byte)15,this.rightBound,this.spanLimit);
      this.slotCheck = this.makeSet((byte)7);
      this.slotWaitLong = this.makeCheck((byte)35,200);
   }
   
   public void onPacket(Slot slot) {
      switch(slot.id) {
      case 501:
         this.executeChange(slot);
         break;
      case 502:
         this.applyTileTarget(slot);
         break;
      case 503:
         this.runSetFacing(slot);
         break;
      case 504:
         this.executeWait(slot);
         break;
      case 505:
         this.executeCount(slot);
         break;
      case 506:
         this.executeBranch(slot);
         break;
      case 507:
         this.executeCall(slot);
         break;
      case 509:
         this.executeSetTarget(slot);
         break;
      case 510:
         this.executeMoveStep(slot);
         break;
      case 511:
         this.executeResetCount(slot);
         break;
      case 512:
         this.applyTargetStep(slot);
         break;
      case 513:
         this.runJumpAction(slot);
         break;
      case 514:
         this.applySlotAction(slot);
      }
   }
   
   public boolean handlePacket(Slot slot) {
      this.resetFrame(false);
      boolean done = false;
      switch(slot.id) {
      case 501:
         done = this.checkSpriteDone(slot);
         break;
      case 502:
         done = this.runWaitAction(slot);
         break;
      case 503:
         done = this.checkSpriteIdle(slot);
         break;
      case 504:
         done = this.checkCharge(slot);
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
         done = this.checkSlotDone(slot);
         break;
      case 511:
         done = this.checkTickLimit(slot);
         break;
      case 512:
         done = this.runMoveAction(slot);
         break;
      case 513:
         done = this.checkJumpDone(slot);
         break;
      case 514:
         done = this.slotDone(slot);
         break;
      default:
         done = true;
      }
      if(this.currentNode.active) {
         Command command = GameData.getInstance().findHurt(this.currentNode.priority);
         this.applyHit(command);
      } else if(this.currentNode.locked) {
         MatchScreen player = GameData.getInstance().player;
         Rect rect = this.view.getFrameRect(this.currentNode.timer, 0);
         Command command = GameData.getInstance().findHurt(this.currentNode.priority);
         Actor2.interactWith(this,player,rect,command,0);
         Actor2.collectCutscenes(this,rect,command,false);
      }
      if(this.isActive()) {
         this.resolveOverlap();
      }
      this.advanceSubIndex(done);
      return done;
   }
   
   private void applyHit(Command command) {
      if(this.view.getBoardIndex() == this.currentNode.timer) {
         Rect rect = this.view.getFrameRect(0);
         Actor2.collectPlayer(this,rect,command,false);
         Actor2.collectCutscenes(this,rect,command,false);
      }
   }
   
   private void runSetFacing(Slot slot) {
      this.setFacing((byte)slot.values[0]);
   }
   
   private boolean checkSpriteIdle(Slot slot) {
      boolean done = false;
      if(this.view.isLastSubIndex()) {
         done = true;
      }
      return done;
   }
   
   public void checkProgress() {
      this.computeState();
      if(this.zone == 1) {
         if(!this.flagA) {
            this.setCurrentNode(9);
            this.flagA = true;
         }
      } else if(this.zone == 2) {
         if(!this.flagB) {
            this.setCurrentNode(9);
            this.flagB = true;
         }
      }
   }
   
   // Zone from the share of the path still remaining, in percent.
   public byte computeState() {
      int remaining = this.path.getValue();
      int total = this.path.getMaxValue();
      if(remaining * 100 <= total * this.ratioHigh && remaining * 100 > total * this.ratioLow) {
         this.zone = 1;
      } else if(remaining * 100 <= total * this.ratioLow) {
         this.zone = 2;
      } else {
         this.zone = 0;
      }
      return this.zone;
   }
   
   public Slot makeWait(byte value) {
      Slot slot = new Slot(504);
      slot.values = new int[1];
      slot.values[0] = value;
      return slot;
   }
   
   private void executeWait(Slot slot) {
      this.setStateAndDir((byte)slot.values[0],this.getFacing());
   }
   
   private boolean checkCharge(Slot slot) {
      if(this.view.isLastSubIndex()) {
         this.setStateAndDir((byte)27,this.getFacing());
         this.resetStageState();
         return true;
      }
      return false;
   }
   
   protected void resetStageState() {
      GameData.getInstance().player.resetState();
      Scene.getInstance().runEntry(this.entryIndex);
   }
   
   public Slot makeSet(byte value) {
      Slot slot = new Slot(501);
      slot.values = new int[2];
      slot.values[0] = value;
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
   
   public Slot makeCheck(byte kind, int value) {
      Slot slot = new Slot(505);
      slot.values = new int[2];
      slot.values[0] = kind;
      slot.values[1] = value;
      return slot;
   }
   
   private void executeCount(Slot slot) {
      this.setStateAndDir((byte)slot.values[0],this.getFacing());
      this.holdCounter = 0;
   }
   
   private boolean countTicks(Slot slot) {
      boolean done = false;
      short limit = (short)slot.values[1];
      ++this.holdCounter;
      if(this.holdCounter >= (int)limit) {
         done = true;
      } else if(this.view.isLastSubIndex()) {
         this.setStateAndDir((byte)slot.values[0],this.getFacing());
      }
      return done;
   }
   
   public void executeBranch(Slot slot) {
      byte state = (byte)slot.values[0];
      int playerX = GameData.getInstance().player.getTargetX();
      int facing;
      if(this.getTargetX() >= playerX) {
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
   
   public Slot makeBranch(int a, int b, int c) {
      Slot slot = new Slot(507);
      slot.values = new int[3];
      slot.values[0] = a;
      slot.values[1] = b;
      slot.values[2] = c;
      return slot;
   }
   
   public void executeCall(Slot slot) {
      this.turnTowards(GameData.getInstance().findByKind(slot.values[0], slot.values[1], slot.values[2]));
   }
   
   // values: [0..2] target lookup, [3] speed, [4] computed destination, [5] state, [6] distance
   public Slot makeMove(int a, int b, int c, int d, int e, int f) {
      Slot slot = new Slot(510);
      slot.values = new int[7];
      slot.values[0] = a;
      slot.values[1] = b;
      slot.values[2] = c;
      slot.values[3] = f;
      slot.values[4] = 0;
      slot.values[5] = d;
      slot.values[6] = e;
      return slot;
   }
   
   public void executeMoveStep(Slot slot) {
      Actor2 target = GameData.getInstance().findByKind(slot.values[0], slot.values[1], slot.values[2]);
      slot.values[4] = this.computeStep(target, slot.values[6], slot.values[3]);
      this.setStateAndDir((byte)slot.values[5], this.getFacing());
   }
   
   private int computeStep(Actor2 target, int distance, int speed) {
      this.turnTowards(target);
      int targetX = target.getTargetX();
      int destX;
      int velocity;
      if(this.getFacing() == 3) {
         velocity = -speed;
         destX = targetX - distance;
      } else {
         destX = targetX + distance;
         velocity = speed;
      }
      this.setPosX(velocity);
      return destX;
   }
   
   public boolean checkSlotDone(Slot slot) {
      return this.moveBounded(slot.values[4], true, this.getFacing() == 4);
   }
   
   // values: [0..2] target lookup, [3] speed, [4] state, [5] distance
   public Slot makeCall(int a, int b, int c, int d, int e, int f) {
      Slot slot = new Slot(509);
      slot.values = new int[7];
      slot.values[0] = a;
      slot.values[1] = b;
      slot.values[2] = c;
      slot.values[3] = f;
      slot.values[4] = d;
      slot.values[5] = e;
      slot.values[6] = 0;
      return slot;
   }
   
   public void executeSetTarget(Slot slot) {
      this.computeStep(GameData.getInstance().findByKind(slot.values[0], slot.values[1], slot.values[2]), slot.values[5], slot.values[3]);
      this.setStateAndDir((byte)slot.values[4], this.getFacing());
   }
   
   public boolean checkDistanceReached(Slot slot) {
      Actor2 target = GameData.getInstance().findByKind(slot.values[0], slot.values[1], slot.values[2]);
      if(this.distanceTo(target) <= slot.values[5]) {
         return true;
      }
      this.moveBounded(this.computeStep(target, slot.values[5], slot.values[3]), true, this.getFacing() == 4);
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
   
   private int distanceTo(Actor2 target) {
      return Math.abs(target.getTargetX() - this.getTargetX());
   }
   
   public boolean isIdle() {
      if(this.mode3 == 5) {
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
   
   public boolean canEnter(Command command) {
      if(!this.isFinished() && this.isActive()) {
         if(this.mode3 != 4 && this.mode3 != 5 || this.currentId() != 12 && this.currentId() != 8) {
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
   
   public void setStateAndFacing(byte state, byte facing) {
      switch(state) {
      case 1:
         this.view.setIndex(this.config.paramIds[0]);
         break;
      case 2:
         this.view.setIndex(this.config.paramIds[1]);
         break;
      case 7:
         if(this.mode3 == 4) {
            this.view.setIndex(this.config.paramIds[17]);
         } else {
            this.target.setRepeat(true);
            this.target.setActive2(true);
            this.view.setIndex(this.config.paramIds[16]);
         }
         break;
      case 15:
         this.view.setIndex(this.config.paramIds[13]);
         break;
      case 18:
         this.view.setIndex(this.config.paramIds[14]);
         break;
      case 20:
         this.view.setIndex(this.config.paramIds[13]);
         break;
      case 21:
         this.view.setIndex(this.config.paramIds[15]);
         break;
      case 23:
         this.view.setIndex(this.config.paramIds[14]);
         break;
      case 24:
         this.view.setIndex(this.config.paramIds[2]);
         break;
      case 25:
         this.view.setIndex(this.config.paramIds[3]);
         break;
      case 27:
         this.view.setIndex(this.config.paramIds[4]);
         break;
      case 28:
         this.view.setIndex(this.config.paramIds[5]);
         break;
      case 35:
         this.view.setIndex(this.config.paramIds[0]);
         break;
      case 36:
         this.view.setIndex(this.config.paramIds[10]);
         break;
      case 55:
         this.view.setIndex(this.config.paramIds[15]);
         break;
      case 58:
         this.view.setIndex(this.config.paramIds[6]);
         break;
      case 59:
         this.view.setIndex(this.config.paramIds[7]);
         break;
      case 71:
         this.view.setIndex(this.config.paramIds[11]);
         break;
      case 72:
         this.view.setIndex(this.config.paramIds[8]);
         break;
      case 80:
         this.view.setIndex(this.config.paramIds[12]);
         break;
      case 99:
         this.view.setIndex(this.config.paramIds[16]);
         break;
      case 112:
         if(this.mode3 == 4) {
            ++this.cycleCount;
            this.view.setIndex(this.config.paramIds[15]);
         } else if(this.mode3 == 5) {
            this.view.setIndex(this.config.paramIds[17]);
            ++this.pendingHits;
         } else if(this.mode3 == 3) {
            if(this.zone == 1) {
               ++this.cycleCount;
            }
            this.view.setIndex(this.config.paramIds[18]);
         } else {
            if(this.zone == 1) {
               ++this.cycleCount;
            }
            this.view.setIndex(this.config.paramIds[16]);
         }
      }
      this.setPlayerAnim(facing);
   }
   
   public void copyConfig() {
      this.holdTime = this.config.duration;
      this.baseValue = this.config.arg1;
      this.baseGap = this.config.arg4;
      this.baseLimit = this.config.arg10;
      this.baseCount = this.config.arg11;
      this.cooldown = this.config.cooldown;
      this.cooldownRate = this.config.extra;
      this.rateCode = this.config.cost;
      this.spanLimit = this.config.arg13;
      this.spanStep = this.config.arg12;
      this.maxRetries = this.config.arg19;
      this.stepUnitA = this.config.arg20;
      this.stepUnitB = this.config.arg21;
      this.distFar = this.config.arg22;
      this.distNear = this.config.arg23;
      this.stopKey = this.config.arg24;
      this.gauge = this.config.arg26;
   }
   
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
      this.setOwner(node, this.toSlotList(new Slot[]{this.slotAttack, this.slotBack, this.slotDodgeB, this.slotEnd}));
      this.setStatusFlags(node, false, false, false, false);
      this.setTiming(node, true, false, this.config.arg8, this.config.arg9);
      this.putNode(42, node);
   }
   
   public void readModeOne(DataInputStream stream) throws IOException {
      this.xOffset = stream.readShort();
      short defId = stream.readShort();
      this.config = GameData.getInstance().findKind1Def(defId);
      this.startX = stream.readShort();
      this.shortField = stream.readShort();
      this.facingDir = (byte)stream.readShort();
      short length = stream.readShort();
      this.path.setMaxValue(length);
      this.spanValue = stream.readShort();
      this.leftBound = stream.readShort();
      this.rightBound = stream.readShort();
      this.stepCount = stream.readInt();
      this.entryIndex = stream.readShort();
      this.leftBound = (short)GameplayController.boundToPixels(this.leftBound, 8);
      this.rightBound = (short)GameplayController.boundToPixels(this.rightBound, 8);
      this.multiplier = stream.readShort();
   }
   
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
         if(this.zone == 1 && this.lastAction == 2) {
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
   
   private void chooseNextNode() {
      this.turnTowards(GameData.getInstance().player);
      if(this.getTileBounds().intersects(GameData.getInstance().player.getTileBounds())) {
         if(this.getTargetX() - (int)this.leftBound < (int)this.rightBound - this.getTargetX()) {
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
   
   private void setupModeTwo() {
      this.setNodeDirection(3,(byte)2);
      this.setNodeDirection(31,(byte)1);
      this.setNodeDirection(51,(byte)5);
   }
   
   private void buildNode51() {
      ActorState node = this.createNode(51);
      this.setOwner(node, this.toSlotList(new Slot[]{this.slotRun, this.slotGuard, this.slotAttack, this.slotClimb}));
      this.setStatusFlags(node, false, false, false, false);
      this.setTiming(node, true, false, this.config.arg14, this.config.arg15);
      this.putNode(51, node);
   }
   
   private void buildNode41() {
      ActorState node = this.createNode(41);
      this.setOwner(node, this.toSlotList(new Slot[]{this.slotAttack, this.slotBack, this.slotDodgeA, this.slotEnd}));
      this.setStatusFlags(node, false, false, false, false);
      this.setTiming(node, true, false, this.config.arg8, this.config.arg9);
      this.putNode(41, node);
   }
   
   public void readModeTwo(DataInputStream stream) throws IOException {
      this.xOffset = stream.readShort();
      short defId = stream.readShort();
      this.config = GameData.getInstance().findKind2Def(defId);
      this.startX = stream.readShort();
      this.shortField = stream.readShort();
      this.facingDir = (byte)stream.readShort();
      short length = stream.readShort();
      this.path.setMaxValue(length);
      this.spanValue = stream.readShort();
      this.leftBound = stream.readShort();
      this.rightBound = stream.readShort();
      this.stepCount = stream.readInt();
      this.entryIndex = stream.readShort();
      this.leftBound = (short)GameplayController.boundToPixels(this.leftBound, 8);
      this.rightBound = (short)GameplayController.boundToPixels(this.rightBound, 8);
      this.cycleLimit = stream.readShort();
      this.prevY = stream.readShort();
      this.speedMax = this.prevY;
      this.multiplier = stream.readShort();
   }
   
   private void updateCycle() {
      if(!this.isFinished() || this.isActive()) {
         if(this.mode3 == 4) {
            this.checkCycle();
         } else if(this.cycleCount >= this.cycleLimit) {
            this.cycleCount = 0;
            this.setCurrentNode(51);
         }
      }
   }
   
   private void checkCycle() {
      if(this.cycleCount >= this.cycleLimit) {
         if(this.zone == 0) {
            this.cycleCount -= this.getCurrentId;
         } else {
            this.cycleCount -= this.cycleStepB;
         }
         this.setCurrentNode(51);
      }
   }
   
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
   
   public boolean canAttack(Command command) {
      if(!this.isFinished() && this.isActive()) {
         return this.currentNode.attacking;
      }
      return false;
   }
   
   private void setupModeThree() {
      this.setNodeDirection(3, (byte)2);
      this.setNodeDirection(31, (byte)1);
      this.setNodeDirection(51, (byte)5);
      this.setNodeDirection(61, (byte)4);
      this.setNodeDirection(62, (byte)4);
   }
   
   private void buildNode61() {
      ActorState node = this.createNode(61);
      this.setOwner(node, this.toSlotList(new Slot[]{this.slotSeekA, this.slotEdge}));
      this.setStatusFlags(node, false, false, false, false);
      this.putNode(61, node);
   }
   
   private void buildNode62() {
      ActorState node = this.createNode(62);
      this.setOwner(node, this.toSlotList(new Slot[]{this.slotSeekB, this.slotEdgeB}));
      this.setStatusFlags(node, false, false, false, false);
      this.putNode(62, node);
   }
   
   private void buildNode63() {
      ActorState node = this.createNode(63);
      this.setOwner(node, this.toSlotList(new Slot[]{this.slotFinish}));
      this.setStatusFlags(node, false, false, false, false);
      this.setTiming(node, true, false, this.config.arg16, this.config.arg17);
      this.putNode(63, node);
   }
   
   private void buildNode64() {
      ActorState node = this.createNode(64);
      this.setOwner(node, this.toSlotList(new Slot[]{this.slotFinish}));
      this.setStatusFlags(node, false, false, false, false);
      this.setTiming(node, true, false, this.config.arg16, this.config.arg18);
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
      this.setTiming(node, false, true, this.config.arg16, this.config.arg18);
      this.putNode(66, node);
   }
   
   public void readModeThree(DataInputStream stream) throws IOException {
      this.xOffset = stream.readShort();
      short defId = stream.readShort();
      this.config = GameData.getInstance().findKind3Def(defId);
      this.startX = stream.readShort();
      this.shortField = stream.readShort();
      this.facingDir = (byte)stream.readShort();
      short length = stream.readShort();
      this.path.setMaxValue(length);
      this.spanValue = stream.readShort();
      this.leftBound = stream.readShort();
      this.rightBound = stream.readShort();
      short rangeCodeA = stream.readShort();
      short rangeCodeB = stream.readShort();
      this.rangeA = Actor2.tileToPixelX(rangeCodeA);
      this.rangeB = Actor2.tileToPixelX(rangeCodeB);
      this.cycleLimit = stream.readShort();
      this.prevY = stream.readShort();
      this.speedMax = this.prevY;
      this.multiplier = stream.readShort();
      this.stepCount = stream.readInt();
      this.entryIndex = stream.readShort();
      this.leftBound = (short)GameplayController.boundToPixels(this.leftBound, 8);
      this.rightBound = (short)GameplayController.boundToPixels(this.rightBound, 8);
   }
   
   private void updateModeThree() {
      this.updateActor();
      this.updateCycle();
      this.checkAlert();
      if(!this.isActive()) {
         return;
      }
      if(this.target != null) {
         if(this.target.getTargetX() > this.rightBound || this.target.getTargetX() < this.leftBound) {
            this.target.turnBack();
         }
         if(!this.target.isActive()) {
            this.setCurrentNode(31);
            this.target.setActive2(false); this.target.setRepeat(false);
            this.target = null;
         }
      }
      if(this.turnFlag && this.lastAction == 4) {
         this.setCurrentNode(31);
      }
   }
   
   private void checkAlert() {
      if(this.target != null && this.target.getActive() && this.zone == 1 && this.target != null && this.currentId() != 64 && Math.abs(this.getTargetX() - this.target.getTargetX()) <= 20 && this.retryCount < this.maxRetries) {
         ++this.retryCount;
         this.setCurrentNode(66);
      }
   }
   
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
            this.pickTarget();
         } else {
            this.setCurrentNode(31);
         }
         break;
      case 8:
         if(this.stateReady) {
            this.pickTarget();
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
   
   private void chooseTargetState() {
      if(this.zone == 0) {
         this.setCurrentNode(63);
      } else {
         this.setCurrentNode(64);
      }
   }
   
   private void pickTarget() {
      Guardian leftGuardian = (Guardian)Scene.getInstance().findObject(54, 1);
      Guardian rightGuardian = (Guardian)Scene.getInstance().findObject(54, 2);
      int playerX = GameData.getInstance().player.getTargetX();
      int ownX = this.getTargetX();
      if(playerX < leftGuardian.getTargetX()) {
         this.target = leftGuardian;
         this.setCurrentNode(61);
      } else if(playerX > rightGuardian.getTargetX()) {
         this.target = rightGuardian;
         this.setCurrentNode(62);
      } else if(ownX < playerX) {
         this.target = leftGuardian;
         this.setCurrentNode(61);
      } else {
         this.target = rightGuardian;
         this.setCurrentNode(62);
      }
      this.retryCount = 0;
   }
   
   private void setupModeFour() {
      this.setNodeDirection(3, (byte)2);
      this.setNodeDirection(31, (byte)1);
      this.setNodeDirection(51, (byte)5);
      this.setNodeDirection(73, (byte)7);
   }
   
   private void buildNode71() {
      ActorState node = this.createNode(71);
      this.setOwner(node, this.toSlotList(new Slot[]{this.slotSide, this.slotRun}));
      this.setStatusFlags(node, false, false, false, false);
      this.setTiming(node, true, false, this.config.arg14, this.config.arg15);
      this.putNode(71, node);
   }
   
   private void buildNode72() {
      ActorState node = this.createNode(72);
      this.setOwner(node, this.toSlotList(new Slot[]{this.slotSideB, this.slotRun}));
      this.setStatusFlags(node, false, false, false, false);
      this.setTiming(node, true, false, this.config.arg14, this.config.arg15);
      this.putNode(72, node);
   }
   
   private void buildNode73() {
      ActorState node = this.createNode(73);
      this.setOwner(node, this.toSlotList(new Slot[]{this.slotCheck}));
      this.setStatusFlags(node, false, false, false, false);
      this.setTiming(node, true, false, this.config.arg14, this.config.arg15);
      this.putNode(73, node);
   }
   
   private void buildNode74() {
      ActorState node = this.createNode(74);
      this.setOwner(node, this.toSlotList(new Slot[]{this.slotWaitLong}));
      this.setStatusFlags(node, true, false, false, false);
      this.putNode(74, node);
   }
   
   public void readModeFour(DataInputStream stream) throws IOException {
      this.xOffset = stream.readShort();
      short defId = stream.readShort();
      this.config = GameData.getInstance().findKind4Def(defId);
      this.startX = stream.readShort();
      this.shortField = stream.readShort();
      this.facingDir = (byte)stream.readShort();
      short length = stream.readShort();
      this.path.setMaxValue(length);
      this.spanValue = stream.readShort();
      this.leftBound = stream.readShort();
      this.rightBound = stream.readShort();
      this.stepCount = stream.readInt();
      this.entryIndex = stream.readShort();
      this.leftBound = (short)GameplayController.boundToPixels(this.leftBound, 8);
      this.rightBound = (short)GameplayController.boundToPixels(this.rightBound, 8);
      this.prevY = stream.readShort();
      this.speedMax = this.prevY;
      this.multiplier = stream.readShort();
      this.cycleLimit = stream.readShort();
      this.getCurrentId = stream.readShort();
      this.cycleStepB = stream.readShort();
   }
   
   private void setPhase(byte phase) {
      this.phase = phase;
   }
   
   private void updateFlow() {
      switch(this.phase) {
      case 1:
         this.prepareSearch();
         if(this.view.getBoardIndex() == this.stopKey) {
            this.phase = 3;
         }
         break;
      case 2:
      default:
         break;
      case 3:
         if(this.advanceSearch()) {
            this.phase = 4;
         }
         break;
      case 4:
         if(EffectPool.getInstance().listFor(32).size() == 0) {
            this.setCurrentNode(31);
            this.searchCount = 0;
            this.phase = 0;
         }
      }
   }
   
   // Sweeps from the farther bound towards the other one, stopping 30 short of it.
   private void prepareSearch() {
      if(this.getTargetX() - (int)this.leftBound > (int)this.rightBound - this.getTargetX()) {
         this.searchStart = this.leftBound;
         this.searchTarget = this.rightBound - 30;
      } else {
         this.searchStart = this.rightBound;
         this.searchTarget = this.leftBound + 30;
      }
      this.searchTag = GameplayController.getInstance().mapRenderer.getPosition().getY();
   }
   
   private boolean advanceSearch() {
      ++this.tickCounter;
      int step;
      if(this.zone == 0) {
         step = this.distFar;
      } else {
         step = this.distNear;
      }
      if(this.tickCounter > step) {
         int position;
         if(this.searchStart > this.searchTarget) {
            if(this.zone == 0) {
               position = this.searchStart - this.stepUnitA * this.searchCount;
            } else {
               position = this.searchStart - this.stepUnitB * this.searchCount;
            }
            if(position < this.searchTarget) {
               return true;
            }
         } else {
            if(this.zone == 0) {
               position = this.searchStart + this.stepUnitA * this.searchCount;
            } else {
               position = this.searchStart + this.stepUnitB * this.searchCount;
            }
            if(position > this.searchTarget) {
               return true;
            }
         }
         ++this.searchCount;
         this.tickCounter = 0;
         Actor effect = EffectPool.getInstance().addEffect((byte)32, this.getFacing(), position, this.searchTag);
         effect.setTargetId(10);
         effect.setLoops(98);
         effect.setStage(GameData.getInstance().player);
      }
      return false;
   }
   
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
            if(this.getTargetX() - (int)this.leftBound > (int)this.rightBound - this.getTargetX()) {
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
         this.setPhase((byte)1);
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
   
   public void readModeFive(DataInputStream stream) throws IOException {
      this.xOffset = stream.readShort();
      short defId = stream.readShort();
      this.config = GameData.getInstance().findKind5Def(defId);
      this.startX = stream.readShort();
      this.shortField = stream.readShort();
      this.facingDir = (byte)stream.readShort();
      short length = stream.readShort();
      this.path.setMaxValue(length);
      this.spanValue = stream.readShort();
      this.leftBound = stream.readShort();
      this.rightBound = stream.readShort();
      this.prevY = stream.readShort();
      this.speedMax = this.prevY;
      this.multiplier = stream.readShort();
      this.stepCount = stream.readInt();
      this.entryIndex = stream.readShort();
      this.leftBound = (short)GameplayController.boundToPixels(this.leftBound, 8);
      this.rightBound = (short)GameplayController.boundToPixels(this.rightBound, 8);
   }
   
   private void updateHits() {
      if(this.pendingHits > 0) {
         ++this.tickCounter;
         if(this.zone == 0) {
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
      if(this.zone == 0) {
         this.gauge = this.config.arg26;
      } else {
         this.gauge = this.config.arg28;
      }
   }
   
   protected void handleModeFive() {
      switch(this.currentNode.index) {
      case 1:
         this.setCurrentNode(31);
         break;
      case 3:
         this.chooseNextNode();
         break;
      case 8:
         if(this.stateReady) {
            this.setCurrentNode(10);
         } else {
            this.setCurrentNode(31);
         }
         break;
      case 9:
         this.setCurrentNode(31);
         break;
      case 10:
         if(this.zone == 1 && this.lastAction == 2) {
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
