package game.combat;

import game.GameData;
import game.effect.Effect;
import game.effect.EffectManager;

public class MoveController {
   private CombatActor unit;
   private Trigger wallRule;
   private Trigger floorRule;
   private Trigger itemRule;
   private int distance;

   public MoveController(CombatActor unit) {
      this.unit = unit;
   }

   public void setDistance(int distance) {
      this.distance = distance;
   }

   public int getDistance() {
      return this.distance;
   }

   public void setWallRule(Trigger rule) {
      this.wallRule = rule;
   }

   public void setFloorRule(Trigger rule) {
      this.floorRule = rule;
   }

   public void setItemRule(Trigger rule) {
      this.itemRule = rule;
   }

   public boolean step(Command command, Actor2 actor) {
      this.distance = 0;
      if (command == null) {
         return false;
      } else {
         this.distance = command.damage;
         if (actor.kind == 1) {
            this.distance += GameData.getInstance().player.moveBonus;
         }

         if (this.isFrozen()) {
            return false;
         } else {
            // mode 99 bypasses the stuck check and all rules
            if (command.mode != 99) {
               if (this.isStuck()) {
                  return false;
               }

               if (this.wallRule != null && this.wallRule.apply(command)) {
                  return false;
               }

               if (this.floorRule != null && this.floorRule.apply(command)) {
                  return false;
               }

               if (this.itemRule != null && this.itemRule.apply(command)) {
                  return false;
               }
            }

            this.queueEffect(command);
            this.unit.moveByStep(this.distance);
            return this.distance > 0;
         }
      }
   }

   public void interact() {
      if (GameData.getInstance().player.inventory.getValue() > 0) {
         if (this.wallRule != null) {
            this.wallRule.fire();
         }
      } else {
         GameData.getInstance().player.setStatus((byte)1);
      }

   }

   private void queueEffect(Command command) {
      if (command.buff != null) {
         Effect effect = EffectManager.create(command.buff[0][0], command.buff[1]);
         effect.setChance(command.buff[2][0]);
         this.unit.effects.add(effect);
      }

   }

   private boolean isStuck() {
      return !this.unit.isGrounded();
   }

   private boolean isFrozen() {
      return this.unit.commandPending || this.unit.isFinished();
   }
}
