/*
 * Base behaviour for fighting entities on the map: horizontal movement stopped at two x bounds,
 * damage routed into health and hit-reaction states, riding platforms, and a countdown blink.
 * Damage enters through takeDamage, which reads the overridable canMoveUp, canMoveLeft and
 * canMoveDown hooks to choose a state, then calls onMove. canFinish looks for ground, then
 * searches four scene lists in order for something to stand on and stores it as platform.
 * followPlatform later tracks that platform using offsets recorded when it was found. setMode(2)
 * and clearPlatform drop that link.
 */
package game.combat;

import app.ui.Point;

import game.GameplayController;
import game.Scene;
import game.carousel.BoundedValue;
import game.effect.EffectManager;
import game.event.Actor;
import game.event.AnimatedProp;

import java.util.Vector;

public abstract class CombatActor extends Entity {
   public EffectManager effects;
   public ItemController animator;
   private AnimData comboData;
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
   /**
    * Each ignore flag switches off one of the four stop checks in clampMove. The defaults,
    * restored by resetFlags, ignore the lower bound when moving right and the upper bound when
    * moving left.
    */
   protected boolean ignoreLowerRight = true;
   protected boolean ignoreLowerLeft = false;
   protected boolean ignoreUpperRight = false;
   protected boolean ignoreUpperLeft = true;
   public BoundedValue health = new BoundedValue();
   protected Actor platform;
   /**
    * Offsets from the platform, captured by findPlatform; followPlatform adds them back to the
    * platform's position so the actor keeps its place on it.
    */
   protected int platformDx;
   protected int platformDy;
   protected boolean blinking;
   protected byte blinkTimer;

   public AnimData getComboData() {
      return this.comboData;
   }

   public void setComboData(AnimData comboData) {
      this.comboData = comboData;
   }

   /**
    * Casts the animator's current step data, so that step must hold a Frame or a
    * ClassCastException is thrown.
    */
   public Frame getFrame() {
      return (Frame)this.animator.currentStep.getData();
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

   /**
    * Snapshots speedBase, moveX and speedMax into prevX, lastDir and prevY. Trigger.absorb later
    * reads prevY as the amount of damage the armour soaks up.
    */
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

   /**
    * A stop applies only when the actor starts strictly on the near side of a bound and its
    * half-width edge would cross it. The centre is then placed flush at the bound plus or minus
    * half the width, and onBlocked fires. Example: x 100, half-width 8, dx -20, lowerBound 90 with
    * the left check on gives newX 80 and an edge at 72, below 90, so newX becomes 98. A dx of zero
    * changes nothing.
    */
   protected void clampMove(int dx, int lowerBound, int upperBound) {
      int halfWidth = this.getTileBounds().width >> 1;
      int newX = this.getX() + dx;
      if (dx < 0) {
         if (!this.ignoreLowerLeft && this.getX() > lowerBound && newX - halfWidth < lowerBound) {
            newX = lowerBound + halfWidth;
            this.onBlocked();
         }

         // Runs after the lower-bound check and uses the possibly clamped newX, so both stops can
         // fire in one move and call onBlocked twice.
         if (!this.ignoreUpperLeft && this.getX() > upperBound && newX - halfWidth < upperBound) {
            newX = upperBound + halfWidth;
            this.onBlocked();
         }

         this.setX(newX);
      } else if (dx > 0) {
         if (!this.ignoreLowerRight && this.getX() < lowerBound && newX + halfWidth > lowerBound) {
            newX = lowerBound - halfWidth;
            this.onBlocked();
         }

         if (!this.ignoreUpperRight && this.getX() < upperBound && newX + halfWidth > upperBound) {
            newX = upperBound - halfWidth;
            this.onBlocked();
         }

         this.setX(newX);
      }

   }

   /**
    * Hook that clampMove calls on each stop; it does nothing at this level.
    */
   protected void onBlocked() {
   }

   public void moveX(int dx) {
      if (dx != 0) {
         // The map's min and max X act as the lower and upper bounds.
         this.clampMove(dx, Entity.map.getMinX(), Entity.map.getMaxX());
      }

   }

   public void takeDamage(int amount) {
      this.applyDamage(amount, this.canMoveUp(), this.canMoveLeft(), this.canMoveDown());
   }

   /**
    * A zero or negative amount only sets the state-24 reaction, and only if canUp is true, which
    * it is not by default; health and onMove are left untouched. A positive amount lowers health.
    * If health stays above zero and canDown is true, state 24 is set, and facing is kept through
    * setStateAndFacing when canLeft is false. At zero or below, state 25 is set. onMove receives
    * the amount in both positive cases.
    */
   private void applyDamage(int amount, boolean canUp, boolean canLeft, boolean canDown) {
      if (amount <= 0) {
         if (canUp) {
            this.setStateAndFacing((byte)24, this.getFacing());
         }
      } else {
         this.health.decrease(amount);
         if (this.health.getValue() > 0) {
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

   /**
    * Gives the same result as isMoving and isAlive: true only while the actor is not finished and
    * its health is above zero.
    */
   public boolean isIdle() {
      boolean idle = true;
      if (this.isFinished() || !this.hasHealth()) {
         idle = false;
      }

      return idle;
   }

   public boolean isMoving() {
      return !this.isFinished() && this.hasHealth();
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

   /**
    * State 28, no health, or a finished actor refuses. Trigger.absorb relies on this test, and
    * canEnter applies the same test for guards.
    */
   public boolean canPass(Command command) {
      if (this.getState() == 28) {
         return false;
      } else if (!this.hasHealth()) {
         return false;
      } else {
         return !this.isFinished();
      }
   }

   public boolean canEnter(Command command) {
      if (this.getState() == 28) {
         return false;
      } else if (!this.hasHealth()) {
         return false;
      } else {
         return !this.isFinished();
      }
   }

   /**
    * checkAndAdvance runs first on every call because of the short-circuit order, so the view
    * still advances in other modes. The state changes only in mode 1, once the slide has stopped.
    */
   protected void setStateByHealth(byte aliveState, byte deadState) {
      if (this.checkAndAdvance() && this.getMode() == 1) {
         if (this.health.getValue() > 0) {
            this.setState(aliveState);
         } else {
            this.setState(deadState);
         }
      }

   }

   /**
    * Mode 2 does nothing extra. Mode 1 runs updateSlide and reports done when horizontal speed is
    * zero and the view is on its last sub-index. In every mode, a view on its last sub-index then
    * steps with nextSubIndex, so done is decided before that step.
    */
   protected boolean checkAndAdvance() {
      boolean done = false;
      byte mode = this.getMode();
      if (mode == 2) {
         ;
      } else if (mode == 1) {
         this.updateSlide();
         if (this.getSpeedX() == 0 && this.view.isLastSubIndex()) {
            done = true;
         }
      }

      if (this.view.isLastSubIndex()) {
         this.view.nextSubIndex();
      }

      return done;
   }

   public boolean hasHealth() {
      return this.health.getValue() > 0;
   }

   /**
    * Falling to 24 or more past the map's max Y costs full max health. Otherwise, and only when
    * grounded, tile value 8 costs 1 and tile value 16 costs max health; other values do nothing.
    */
   protected void applyFloorDamage() {
      if (this.getTileBounds().y >= Entity.map.getMaxY() + 24) {
         this.takeDamage(this.health.getMaxValue());
      } else if (this.isGrounded()) {
         switch(this.getTileValue(24)) {
         case 8:
            this.takeDamage(1);
            break;
         case 16:
            this.takeDamage(this.health.getMaxValue());
         }
      }

   }

   /**
    * amount is (roll + 40) times multiplier, so roll 13 with multiplier 2 gives 106. Rolls of 10
    * or more (range / 2) mark the upper half.
    */
   public void showHitNumber(int multiplier) {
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
      // Subtracts the bounds height from y, then adds 8 back.
      point.y = this.getY() - this.getTileBounds().height + 8;
      return point;
   }

   /**
    * Entering mode 2 drops the platform so followPlatform stops tracking it; other modes keep it.
    */
   public void setMode(byte mode) {
      super.setMode(mode);
      switch(mode) {
      case 2:
         this.platform = null;
      default:
      }
   }

   protected void clearPlatform() {
      this.platform = null;
   }

   /**
    * Records offsets according to the collider's type: type 2 records both axes, and type 3
    * records the vertical offset against the top of its tile bounds. Kinds 1 to 3 are cast to
    * AnimatedProp, activated and told they are stood on.
    */
   protected Actor findPlatform(Vector candidates) {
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
            prop.onStoodOn();
         }
      }

      return found;
   }

   protected void recordOffsets(Actor other) {
      this.platformDx = this.getX() - other.getX();
      this.platformDy = this.getY() - other.getY();
   }

   protected void recordVerticalOffset(Actor other) {
      this.platformDy = this.getY() - other.getTileBounds().y;
   }

   public void followPlatform() {
      if (this.platform != null) {
         switch(this.platform.getType()) {
         case 2:
            this.moveWithPlatform(this.platform);
            break;
         case 3:
            this.stayOnPlatform(this.platform);
         }
      }

   }

   /**
    * Wall side 3 forces dx to 10 and side 4 forces -10; otherwise dx closes the gap to the stored
    * x offset. Example: platform x 200, platformDx 5, own x 203 gives dx 2. Math.min caps each
    * delta at what the search helpers return.
    */
   private void moveWithPlatform(Actor other) {
      int direction = this.checkWallSide();
      int dx;
      if (direction == 3) {
         dx = 10;
      } else if (direction == 4) {
         dx = -10;
      } else {
         dx = other.getX() + this.platformDx - this.getX();
      }

      dx = Math.min(dx, this.searchXDefault(dx));
      int dy = other.getY() + this.platformDy - this.getY();
      dy = Math.min(dy, this.searchYDefault(dy));
      this.moveXY(dx, dy);
   }

   /**
    * Type-3 platforms carry the actor only vertically, keeping its recorded offset from the top of
    * their bounds.
    */
   private void stayOnPlatform(Actor other) {
      int dy = other.getTileBounds().y + this.platformDy - this.getY();
      this.moveXY(0, dy);
   }

   /**
    * platform is cleared first, so a true result from ground alone leaves it null. Otherwise
    * ledges, switches, foregroundA and foregroundB are tried in that order, and the first hit is
    * kept.
    */
   protected boolean canFinish() {
      this.platform = null;
      if (this.hasGroundBelow()) {
         return true;
      } else {
         Scene scene = Scene.getInstance();
         this.platform = this.findPlatform(scene.ledges);
         if (this.platform != null) {
            return true;
         } else {
            this.platform = this.findPlatform(scene.switches);
            if (this.platform != null) {
               return true;
            } else {
               this.platform = this.findPlatform(scene.foregroundA);
               if (this.platform != null) {
                  return true;
               } else {
                  this.platform = this.findPlatform(scene.foregroundB);
                  return this.platform != null;
               }
            }
         }
      }
   }

   /**
    * ticks is cast to byte, so values above 127 wrap around.
    */
   public void startBlink(int ticks) {
      this.blinking = true;
      this.blinkTimer = (byte)ticks;
   }

   public void stopBlink() {
      this.blinking = false;
      this.blinkTimer = 0;
      if (this.view != null) {
         this.view.setVisible(true);
      }

   }

   public boolean isBlinking() {
      return this.blinking;
   }

   /**
    * The counter drops by one on every call, whether or not blink is set, and stopBlink runs once
    * it goes below zero. startBlink(3) therefore lasts four calls, hidden on 3 and 1 and shown on
    * 2 and 0 when blink is set.
    */
   protected void tickBlink(boolean blink) {
      if (this.blinking) {
         if (blink) {
            // show the view on even ticks only
            boolean visible = this.blinkTimer % 2 == 0;
            if (this.view != null) {
               this.view.setVisible(visible);
            }
         }

         --this.blinkTimer;
         if (this.blinkTimer < 0) {
            this.stopBlink();
         }
      }

   }

   /**
    * Pushes only grounded targets that tryHit reports within range of this actor's tile bounds.
    */
   public void tryPush(CombatActor other, short range, short force) {
      if (other.isGrounded() && this.tryHit(other, this.getTileBounds(), range)) {
         this.pushAway(other, force, true);
      }

   }

   // Alive and still to be hit
   public boolean isAlive() {
      return !this.isFinished() && this.hasHealth();
   }

   public void onHit(byte type, int x, int y) {
   }
}
