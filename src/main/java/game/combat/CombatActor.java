package game.combat;

import app.ui.Point;

import game.GameplayController;
import game.Scene;
import game.carousel.BoundedValue;
import game.effect.EffectManager;
import game.event.Actor;
import game.event.AnimatedProp;

import java.util.Vector;

public abstract class CombatActor extends Actor2 {
   public EffectManager effects;
   public ComboController animator;
   private ComboData pathData;
   public MoveController moveController;
   public short speedBase;
   public short speedMax;
   public short moveX;
   public short prevX;
   public short prevY;
   public short lastDir;
   public short speedLimit;
   public short startX;
   public short startY;
   public short moveY;
   protected boolean ignoreLowerRight = true;
   protected boolean ignoreLowerLeft = false;
   protected boolean ignoreUpperRight = false;
   protected boolean ignoreUpperLeft = true;
   public BoundedValue path = new BoundedValue();
   protected Actor target;
   protected int targetDx;
   protected int targetDy;
   protected boolean commandPending;
   protected byte commandTimer;

   public ComboData getPathData() {
      return this.pathData;
   }

   public void setPathData(ComboData pathData) {
      this.pathData = pathData;
   }

   public Action getFrame() {
      return (Action)this.animator.currentStep.getData();
   }

   public void setIgnoreLowerRight(boolean ignore) {
      this.ignoreLowerRight = ignore;
   }

   public void setIgnoreLowerLeft(boolean ignore) {
      this.ignoreLowerLeft = ignore;
   }

   public void setIgnoreUpperRight(boolean ignore) {
      this.ignoreUpperRight = ignore;
   }

   public void setIgnoreUpperLeft(boolean ignore) {
      this.ignoreUpperLeft = ignore;
   }

   public void savePosition() {
      this.prevX = this.speedBase;
      this.lastDir = this.moveX;
      this.prevY = this.speedMax;
   }

   public void resetFlags() {
      this.ignoreLowerRight = true;
      this.ignoreLowerLeft = false;
      this.ignoreUpperRight = false;
      this.ignoreUpperLeft = true;
   }

   protected void clampMove(int dx, int lowerBound, int upperBound) {
      int halfWidth = this.getTileBounds().width >> 1;
      int newX = this.getTargetX() + dx;
      if (dx < 0) {
         if (!this.ignoreLowerLeft && this.getTargetX() > lowerBound && newX - halfWidth < lowerBound) {
            newX = lowerBound + halfWidth;
            this.onBlocked();
         }

         if (!this.ignoreUpperLeft && this.getTargetX() > upperBound && newX - halfWidth < upperBound) {
            newX = upperBound + halfWidth;
            this.onBlocked();
         }

         this.setTargetX(newX);
      } else if (dx > 0) {
         if (!this.ignoreLowerRight && this.getTargetX() < lowerBound && newX + halfWidth > lowerBound) {
            newX = lowerBound - halfWidth;
            this.onBlocked();
         }

         if (!this.ignoreUpperRight && this.getTargetX() < upperBound && newX + halfWidth > upperBound) {
            newX = upperBound - halfWidth;
            this.onBlocked();
         }

         this.setTargetX(newX);
      }

   }

   protected void onBlocked() {
   }

   public void moveX(int dx) {
      if (dx != 0) {
         this.clampMove(dx, Actor2.map.getMinX(), Actor2.map.getMaxX());
      }

   }

   public void moveByStep(int amount) {
      this.applyMove(amount, this.canMoveUp(), this.canMoveLeft(), this.canMoveDown());
   }

   private void applyMove(int amount, boolean canUp, boolean canLeft, boolean canDown) {
      if (amount <= 0) {
         if (canUp) {
            this.setStateAndFacing((byte)24, this.getFacing());
         }
      } else {
         this.path.decrease(amount);
         if (this.path.getValue() > 0) {
            if (canDown) {
               if (canLeft) {
                  this.setState((byte)24);
               } else {
                  this.setStateAndFacing((byte)24, this.getFacing());
               }
            }
         } else {
            this.setState((byte)25);
         }

         this.onMove(amount);
      }

   }

   public abstract boolean isGrounded();

   public boolean isIdle() {
      boolean idle = true;
      if (this.isFinished() || !this.hasValue()) {
         idle = false;
      }

      return idle;
   }

   public boolean isMoving() {
      return !this.isFinished() && this.hasValue();
   }

   public boolean canMoveUp() {
      return false;
   }

   public boolean canMoveDown() {
      return true;
   }

   public boolean canMoveLeft() {
      return true;
   }

   public void onMove(int amount) {
   }

   public boolean canPass(Command command) {
      if (this.getState() == 28) {
         return false;
      } else if (!this.hasValue()) {
         return false;
      } else {
         return !this.isFinished();
      }
   }

   public boolean canEnter(Command command) {
      if (this.getState() == 28) {
         return false;
      } else if (!this.hasValue()) {
         return false;
      } else {
         return !this.isFinished();
      }
   }

   protected void setFacingByValue(byte whileAlive, byte whenEmpty) {
      if (this.checkAndAdvance() && this.getMode() == 1) {
         if (this.path.getValue() > 0) {
            this.setState(whileAlive);
         } else {
            this.setState(whenEmpty);
         }
      }

   }

   protected boolean checkAndAdvance() {
      boolean done = false;
      byte mode = this.getMode();
      if (mode == 2) {
         ;
      } else if (mode == 1) {
         this.resolveOverlap();
         if (this.getPosX() == 0 && this.view.isLastSubIndex()) {
            done = true;
         }
      }

      if (this.view.isLastSubIndex()) {
         this.view.nextSubIndex();
      }

      return done;
   }

   public boolean hasValue() {
      return this.path.getValue() > 0;
   }

   protected void updateGroundMove() {
      if (this.getTileBounds().y >= Actor2.map.getMaxY() + 24) {
         this.moveByStep(this.path.getMaxValue());
      } else if (this.isGrounded()) {
         switch(this.getTileValue(24)) {
         case 8:
            this.moveByStep(1);
            break;
         case 16:
            this.moveByStep(this.path.getMaxValue());
         }
      }

   }

   public void spawnEffect(int multiplier) {
      int range = 20;
      int roll = app.ui.Utils.randomRange(0, range + 1);
      int amount = (roll + 40) * multiplier;
      boolean upperHalf = roll >= range / 2;
      Point point = this.getSpawnPoint();
      GameplayController.getInstance().addHitNumber(amount, point.x, point.y, upperHalf);
   }

   protected Point getSpawnPoint() {
      Point point = new Point();
      point.x = this.getMapX();
      point.y = this.getTargetY() - this.getTileBounds().height + 8;
      return point;
   }

   public void setMode(byte mode) {
      super.setMode(mode);
      switch(mode) {
      case 2:
         this.target = null;
      default:
      }
   }

   protected void clearTarget() {
      this.target = null;
   }

   protected Actor findTarget(Vector candidates) {
      Actor found = this.findFirstCollider(candidates);
      if (found != null) {
         switch(found.getType()) {
         case 2:
            this.recordOffsets(found);
            break;
         case 3:
            this.recordVerticalOffset(found);
         }

         short kind = found.getKind();
         if (kind == 1 || kind == 2 || kind == 3) {
            AnimatedProp prop = (AnimatedProp)found;
            prop.activate();
            prop.onLoopEnd();
         }
      }

      return found;
   }

   protected void recordOffsets(Actor other) {
      this.targetDx = this.getTargetX() - other.getTargetX();
      this.targetDy = this.getTargetY() - other.getTargetY();
   }

   protected void recordVerticalOffset(Actor other) {
      this.targetDy = this.getTargetY() - other.getTileBounds().y;
   }

   public void updateTarget() {
      if (this.target != null) {
         switch(this.target.getType()) {
         case 2:
            this.followActor(this.target);
            break;
         case 3:
            this.moveAboveTarget(this.target);
         }
      }

   }

   private void followActor(Actor other) {
      int direction = this.checkWallSide();
      int stepSize = 10;
      int dx;
      if (direction == 3) {
         dx = 10;
      } else if (direction == 4) {
         dx = -10;
      } else {
         dx = other.getTargetX() + this.targetDx - this.getTargetX();
      }

      dx = Math.min(dx, this.searchXDefault(dx));
      int dy = other.getTargetY() + this.targetDy - this.getTargetY();
      dy = Math.min(dy, this.searchYDefault(dy));
      this.moveXY(dx, dy);
   }

   private void moveAboveTarget(Actor other) {
      int dy = other.getTileBounds().y + this.targetDy - this.getTargetY();
      this.moveXY(0, dy);
   }

   protected boolean canFinish() {
      this.target = null;
      if (this.hasSolidAbove()) {
         return true;
      } else {
         Scene scene = Scene.getInstance();
         this.target = this.findTarget(scene.ledges);
         if (this.target != null) {
            return true;
         } else {
            this.target = this.findTarget(scene.switches);
            if (this.target != null) {
               return true;
            } else {
               this.target = this.findTarget(scene.foregroundA);
               if (this.target != null) {
                  return true;
               } else {
                  this.target = this.findTarget(scene.foregroundB);
                  return this.target != null;
               }
            }
         }
      }
   }

   public void startCommand(int ticks) {
      this.commandPending = true;
      this.commandTimer = (byte)ticks;
   }

   public void stopCommand() {
      this.commandPending = false;
      this.commandTimer = 0;
      if (this.view != null) {
         this.view.setVisible(true);
      }

   }

   public boolean hasCommandPending() {
      return this.commandPending;
   }

   protected void tickCommandTimer(boolean blink) {
      if (this.commandPending) {
         if (blink) {
            // show the view on even ticks only
            boolean visible = this.commandTimer % 2 == 0;
            if (this.view != null) {
               this.view.setVisible(visible);
            }
         }

         --this.commandTimer;
         if (this.commandTimer < 0) {
            this.stopCommand();
         }
      }

   }

   public void tryPush(CombatActor other, short range, short force) {
      if (other.isGrounded() && this.tryHit(other, this.getTileBounds(), range)) {
         this.pushAway(other, force, true);
      }

   }

   // Alive and still to be hit
   public boolean isAlive() {
      return !this.isFinished() && this.hasValue();
   }

   public void onHit(byte type, int x, int y) {
   }
}
