/*
 * Short-lived combat effects: each kind picks a pooled image and sprite, then either plays in
 * place, follows another entity, or (kind 32) travels and strikes a victim. The factories build
 * the effect and set its state and position, and update() is then called once per tick until the
 * effect marks itself finished. Other kinds re-align to their target and count down animation
 * loops, while kind 32 acts on its state and ends on contact or when its state-4 animation ends.
 */
package game.combat;

import app.ui.AnimationFrame;
import app.ui.Rect;
import game.EffectPool;
import game.GameData;
import javax.microedition.lcdui.Image;

public class Actor extends Entity {
   private byte effectType;
   private byte animIndex;
   /**
    * Loops left before finishing, counted down at each last sub-index. A negative value never
    * steps down to zero, so such an effect does not finish by looping.
    */
   private short remainingLoops = 1;
   private Entity target;
   private int hurtId;
   private boolean started;
   private CombatActor victim;

   /**
    * Any kind not listed here throws IllegalArgumentException, so the factories can only build
    * these kinds.
    */
   private Actor(byte kind) {
      this.effectType = kind;
      int initialState = 0;
      int effectId = 0;
      switch (this.effectType) {
         case 9:
         case 36:
            effectId = EffectPool.typeTen;
            break;
         case 32:
            effectId = EffectPool.typeForty;
            break;
         case 33:
            effectId = EffectPool.typeSeven;
            break;
         case 34:
            effectId = EffectPool.typeEight;
            break;
         case 43:
            effectId = EffectPool.typeOne;
            break;
         case 46:
            effectId = EffectPool.typeSixteen;
            break;
         case 49:
            effectId = EffectPool.typeTwentyThree;
            break;
         default:
            throw new IllegalArgumentException();
      }

      Image image = EffectPool.getImage(effectId);
      AnimationFrame sprite = EffectPool.getSprite(effectId);
      this.animIndex = (byte)initialState;
      this.setView(image, sprite);
      // Kind 32 faces 3 and every other kind faces 1; both then snap to the tile grid.
      switch (this.effectType) {
         case 32:
            this.playFinisher();
            break;
         default:
            this.animIndex = (byte)initialState;
            this.setFacing((byte)1);
            this.snapToTile();
      }
   }

   public byte getKind() {
      return this.effectType;
   }

   public static Actor createAt(byte kind, byte state, int x, int y) {
      Actor actor = new Actor(kind);
      actor.setState(state);
      actor.setPos(x, y);
      return actor;
   }

   /**
    * The effect is placed on the target at once, and update() repeats the alignment each tick, so
    * it moves with the target.
    */
   public static Actor createFollowing(byte kind, byte state, Entity target) {
      Actor actor = new Actor(kind);
      actor.setState(state);
      actor.target = target;
      actor.alignToTarget();
      return actor;
   }

   // Places this effect relative to the actor it follows.
   private void alignToTarget() {
      if(this.target != null) {
         Rect bounds = this.target.getTileBounds();
         byte facing = this.target.getFacing();
         this.target.getState();
         if(this.effectType == 30) {
            this.setPos(this.target.getX(), this.target.getY() - bounds.height - 5);
         } else if(this.effectType == 49) {
            if(facing == 3) {
               this.setPos(this.target.getMapX() - 30, this.target.getMapY());
            } else {
               this.setPos(bounds.x + bounds.width + 30, this.target.getMapY());
            }
         } else {
            this.setPos(this.target.getX(), this.target.getMapY());
         }
      }

   }

   /**
    * Zero throws IllegalArgumentException. The value is cast through byte, so 300 becomes 44 and
    * 200 becomes -56, which then loops without end.
    */
   public void setLoops(int loops) {
      if(loops == 0) {
         throw new IllegalArgumentException();
      } else {
         this.remainingLoops = (short)((byte)loops);
      }
   }

   /**
    * Kind 32 picks view index 0 or 1 from the state; other kinds restore their initial animation
    * index.
    */
   public void setStateAndFacing(byte state, byte facing) {
      switch (this.effectType) {
         case 32:
            this.applyAction(state, facing);
            break;
         default:
            this.view.setIndex(this.animIndex);
      }

   }

   public void update() {
      if(!this.isFinished()) {
         this.resetFrame(false);
         switch (this.effectType) {
            case 32:
               this.resolveAttack();
               break;
            default:
               this.alignToTarget();
               this.tickLoops();
         }

         // This is skipped on the first update and whenever the frame was reset this tick, so the
         // first frame is held for one full tick.
         if(this.started && !this.isFrameReset()) {
            this.view.nextSubIndex();
         }

         if(!this.started) {
            this.started = true;
         }

      }
   }

   private void tickLoops() {
      // Example: with remainingLoops at 2, the effect finishes on its second pass through the last
      // sub-index.
      if(this.view.isLastSubIndex()) {
         if(this.remainingLoops > 0) {
            this.remainingLoops = (short)(this.remainingLoops - 1);
         }

         if(this.remainingLoops == 0) {
            this.setFinished(true);
         }
      }

   }

   public void setHurtId(int id) {
      this.hurtId = id;
   }

   public void setVictim(CombatActor victim) {
      this.victim = victim;
   }

   private void playFinisher() {
      this.setFacing((byte)3);
      this.snapToTile();
   }

   private void applyAction(byte state, byte facing) {
      switch (state) {
         case 3:
            this.view.setIndex(0);
            break;
         case 4:
            this.view.setIndex(1);
      }

   }

   /**
    * State 3 moves by the vertical speed and turns to facing 4 when tile value 2 is nonzero. It
    * finishes once interactWith reports contact with the victim, using the hurt command found by
    * hurtId. State 4 finishes when its animation reaches the last sub-index.
    */
   private void resolveAttack() {
      byte state = this.getState();
      switch (state) {
         case 3:
            this.moveY(this.getSpeedY());
            if(this.getTileValue(2) != 0) {
               this.setFacing((byte)4);
            }

            Rect bounds = this.getTileBounds();
            Command behavior = GameData.getInstance().findHurt(this.hurtId);
            if(Entity.interactWith(this, this.victim, bounds, behavior, 0)) {
               this.setFinished(true);
            }
            break;
         case 4:
            if(this.view.isLastSubIndex()) {
               this.setFinished(true);
            }
         default:
      }
   }

   public byte getEffectType() {
      return this.effectType;
   }
}
