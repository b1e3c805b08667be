/*
 * Filters incoming hits for one actor before the damage lands. It works out the damage, adding the
 * player's bonus when the attacker is a player, then checks immunity and three optional Trigger
 * rules. A hit that gets through adds any buff and calls takeDamage.
 */
package game.combat;

import game.GameData;
import game.effect.Effect;
import game.effect.EffectManager;

public class MoveController {
   private CombatActor unit;
   private Trigger wallRule;
   private Trigger floorRule;
   private Trigger itemRule;
   private int damage;

   public MoveController(CombatActor unit) {
      this.unit = unit;
   }

   public void setDamage(int damage) {
      this.damage = damage;
   }

   public int getDamage() {
      return this.damage;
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

   /**
    * damage is reset to 0 first, so getDamage reflects only this hit. The rules run in the order
    * wall, floor, item, and the first that returns true stops the hit. Trigger.absorb can lower
    * damage through setDamage during its check, which is why the field is read afterwards. Returns
    * true only when the final damage is positive.
    */
   public boolean takeHit(Command hit, Entity attacker) {
      this.damage = 0;
      if (hit == null) {
         return false;
      } else {
         this.damage = hit.damage;
         if (attacker.kind == 1) {
            this.damage += GameData.getInstance().player.damageBonus;
         }

         if (this.isImmune()) {
            return false;
         } else {
            // mode 99 bypasses the can-be-hit check and all rules
            if (hit.mode != 99) {
               if (this.cannotBeHit()) {
                  return false;
               }

               if (this.wallRule != null && this.wallRule.apply(hit)) {
                  return false;
               }

               if (this.floorRule != null && this.floorRule.apply(hit)) {
                  return false;
               }

               if (this.itemRule != null && this.itemRule.apply(hit)) {
                  return false;
               }
            }

            this.addBuff(hit);
            this.unit.takeDamage(this.damage);
            return this.damage > 0;
         }
      }
   }

   /**
    * With guard points left, raises the wall rule's guard, which puts a guard trigger's owner in
    * state 99; with none, sets player status 1.
    */
   public void guard() {
      if (GameData.getInstance().player.guardPoints.getValue() > 0) {
         if (this.wallRule != null) {
            this.wallRule.raiseGuard();
         }
      } else {
         GameData.getInstance().player.setStatus((byte)1);
      }

   }

   /**
    * buff[0][0] picks the effect, buff[1] is passed as its data and buff[2][0] sets its chance.
    */
   private void addBuff(Command hit) {
      if (hit.buff != null) {
         Effect effect = EffectManager.create(hit.buff[0][0], hit.buff[1]);
         effect.setChance(hit.buff[2][0]);
         this.unit.effects.add(effect);
      }

   }

   /**
    * Airborne actors refuse the hit unless its mode is 99.
    */
   private boolean cannotBeHit() {
      return !this.unit.isGrounded();
   }

   private boolean isImmune() {
      return this.unit.blinking || this.unit.isFinished();
   }
}
