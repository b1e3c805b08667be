/*
 * An optional defensive rule attached to an actor's MoveController: mode 1 guards against a hit
 * and mode 2 absorbs part of its damage. Instances come only from forGuard or forArmour, since the
 * constructor is private. apply returns true when the hit should be stopped. Guarding reacts
 * according to the owner's kind, while absorbing writes the reduced damage back to the controller.
 */
package game.combat;

import game.EffectPool;
import game.GameData;

public class Trigger {
   private byte mode;
   private CombatActor owner;
   /**
    * Shared by all triggers: the smallest prevY that plays the armour reaction.
    */
   public static int minArmour = 1;

   private Trigger() {
   }

   public static Trigger forGuard(CombatActor owner) {
      Trigger trigger = new Trigger();
      trigger.owner = owner;
      trigger.mode = 1;
      return trigger;
   }

   public static Trigger forArmour(CombatActor owner) {
      Trigger trigger = new Trigger();
      trigger.owner = owner;
      trigger.mode = 2;
      return trigger;
   }

   /**
    * Only guard triggers react, switching the owner to state 99. The empty default leaves armour
    * triggers unchanged.
    */
   public void raiseGuard() {
      switch(this.mode) {
      case 1:
         this.owner.setState((byte)99);
      default:
      }
   }

   public boolean apply(Command command) {
      boolean applied = false;
      switch(this.mode) {
      case 1:
         applied = this.tryGuard(command);
         break;
      case 2:
         applied = this.absorb(command);
      }

      return applied;
   }

   private boolean tryGuard(Command command) {
      boolean applied = false;
      if (this.canGuard(command)) {
         this.guard(command);
         applied = true;
      }

      return applied;
   }

   public void guard(Command command) {
      switch(this.mode) {
      case 1:
         this.block(command);
      default:
      }
   }

   /**
    * Kind 3 moves the active stage to node 10 unless it is already there. Kind 1 shows a block
    * only while guard points remain, spending one and spawning effect 49. Other kinds always show
    * it. tryGuard reports the hit as stopped in every case.
    */
   private void block(Command command) {
      if (this.owner.kind == 3) {
         Stage boss = GameData.getInstance().activeUnit;
         if (boss.currentId() != 10) {
            boss.setCurrentNode(10);
         }
      } else if (this.owner.kind == 1) {
         if (GameData.getInstance().player.guardPoints.getValue() > 0) {
            this.showBlock(command);
            GameData.getInstance().player.guardPoints.decrease(1);
            EffectPool.getInstance().addEffectAt((byte)49, this.owner.facing, this.owner);
         }
      } else {
         this.showBlock(command);
      }

   }

   /**
    * Direction 1 selects state 98 and any other direction selects 97; facing is kept in both.
    */
   private void showBlock(Command command) {
      if (command.direction == 1) {
         this.owner.setStateAndDir((byte)98, this.owner.getFacing());
      } else {
         this.owner.setStateAndDir((byte)97, this.owner.getFacing());
      }

   }

   /**
    * Modes 2 and 9 cannot be guarded; for other modes, owner.canEnter decides.
    */
   public boolean canGuard(Command command) {
      return command.mode != 2 && command.mode != 9 ? this.owner.canEnter(command) : false;
   }

   /**
    * Modes 1 and 9 pass through unabsorbed. For other modes, prevY is subtracted from the damage
    * takeHit already stored and written back, and the reaction plays when prevY is at least
    * minArmour. Example: damage 7 with prevY 3 leaves 4, so the hit continues. prevY 9 leaves -2,
    * which stops the hit.
    */
   private boolean absorb(Command command) {
      int damage = this.owner.moveController.getDamage();
      if (command.mode != 1 && command.mode != 9) {
         if (!this.owner.canPass(command)) {
            return false;
         } else {
            int remaining = damage - this.owner.prevY;
            this.owner.moveController.setDamage(remaining);
            if (this.owner.prevY >= minArmour) {
               if (this.owner.kind == 3) {
                  GameData.getInstance().activeUnit.setCurrentNode(12);
               } else {
                  EffectPool.getInstance().addEffectAt((byte)36, this.owner.getFacing(), this.owner);
                  this.owner.setStateAndFacing((byte)112, this.owner.getFacing());
               }
            }

            return remaining <= 0;
         }
      } else {
         return false;
      }
   }
}
