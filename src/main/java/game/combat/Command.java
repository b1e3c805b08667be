/*
 * Describes one incoming hit: the damage, push, mode and direction that the guard and armour rules
 * read, plus an optional buff table.
 */
package game.combat;

public class Command {
   public int damage;
   public byte kind;
   public byte direction;
   public byte mode;
   public short[][] buff;
   public int push;

   public Command() {
   }

   public Command(int damage) {
      this.damage = damage;
   }

   public Command(int damage, byte push, byte mode) {
      this.damage = damage;
      this.push = push;
      this.mode = mode;
   }

   public void setBuff(short[][] buff) {
      this.buff = buff;
   }
}
