package game.combat;

import game.EffectPool;
import game.GameData;

public class Trigger {
   private byte mode;
   private CombatActor owner;
   public static int defaultPriority = 1;

   private Trigger() {
   }

   public static Trigger forActor(CombatActor owner) {
      Trigger trigger = new Trigger();
      trigger.owner = owner;
      trigger.mode = 1;
      return trigger;
   }

   public static Trigger forSkill(CombatActor owner) {
      Trigger trigger = new Trigger();
      trigger.owner = owner;
      trigger.mode = 2;
      return trigger;
   }

   public void fire() {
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
         applied = this.tryApply(command);
         break;
      case 2:
         applied = this.applyHeal(command);
      }

      return applied;
   }

   private boolean tryApply(Command command) {
      boolean applied = false;
      if (this.canApply(command)) {
         this.run(command);
         applied = true;
      }

      return applied;
   }

   public void run(Command command) {
      switch(this.mode) {
      case 1:
         this.applyDamage(command);
      default:
      }
   }

   private void applyDamage(Command command) {
      if (this.owner.kind == 3) {
         Stage stage = GameData.getInstance().activeUnit;
         if (stage.currentId() != 10) {
            stage.setCurrentNode(10);
         }
      } else if (this.owner.kind == 1) {
         if (GameData.getInstance().player.inventory.getValue() > 0) {
            this.applyEffect(command);
            GameData.getInstance().player.inventory.decrease(1);
            EffectPool.getInstance().addEffectAt((byte)49, this.owner.facing, this.owner);
         }
      } else {
         this.applyEffect(command);
      }

   }

   private void applyEffect(Command command) {
      if (command.direction == 1) {
         this.owner.setStateAndDir((byte)98, this.owner.getFacing());
      } else {
         byte facing = this.owner.getFacing();
         this.owner.setStateAndDir((byte)97, facing);
      }

   }

   public boolean canApply(Command command) {
      return command.mode != 2 && command.mode != 9 ? this.owner.canEnter(command) : false;
   }

   private boolean applyHeal(Command command) {
      int distance = this.owner.moveController.getDistance();
      if (command.mode != 1 && command.mode != 9) {
         if (!this.owner.canPass(command)) {
            return false;
         } else {
            int remaining = distance - this.owner.prevY;
            this.owner.moveController.setDistance(remaining);
            if (this.owner.prevY >= defaultPriority) {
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
