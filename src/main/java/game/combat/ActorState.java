/*
 * Holds mutable per-actor flags and a slot-list script. The constructor starts each actor alive,
 * not moving or attacking, with direction -1.
 */
package game.combat;

import game.carousel.SlotList;

public class ActorState {
   public int index;
   public SlotList script;
   public boolean active;
   public boolean locked;
   public int hitFrame;
   public int hurtId;
   public boolean alive;
   public boolean visible;
   public boolean moving;
   public boolean attacking;
   public byte direction;

   public ActorState() {
      this.direction = -1;
      this.alive = true;
      this.moving = false;
      this.attacking = false;
   }
}
