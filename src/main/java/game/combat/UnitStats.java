/*
 * A plain set of unit stats with a field-by-field copy and a stream format of eleven ints, hp
 * through mp in declaration order. writeTo and readFrom use the same order, so a written record
 * reads back into the same eleven fields. maxMp, agility, luck, turn, flags, sprite and frame are
 * copied but never written or read.
 */
package game.combat;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class UnitStats {
   public int hp;
   public int maxHp;
   public int attack;
   public int defense;
   public int speed;
   public int range;
   public int magic;
   public int level;
   public int exp;
   public int gold;
   public int mp;
   public int maxMp;
   public int agility;
   public int luck;
   public int turn;
   public byte flags;
   public short sprite;
   public short frame;

   public UnitStats() {
   }

   /**
    * Copy constructor. copyFrom covers every field, including those the stream format leaves out.
    */
   public UnitStats(UnitStats other) {
      this.copyFrom(other);
   }

   public void copyFrom(UnitStats other) {
      this.hp = other.hp;
      this.maxHp = other.maxHp;
      this.attack = other.attack;
      this.defense = other.defense;
      this.speed = other.speed;
      this.range = other.range;
      this.magic = other.magic;
      this.level = other.level;
      this.exp = other.exp;
      this.gold = other.gold;
      this.mp = other.mp;
      this.maxMp = other.maxMp;
      this.agility = other.agility;
      this.luck = other.luck;
      this.turn = other.turn;
      this.flags = other.flags;
      this.sprite = other.sprite;
      this.frame = other.frame;
   }

   public void writeTo(DataOutputStream out) throws IOException {
      out.writeInt(this.hp);
      out.writeInt(this.maxHp);
      out.writeInt(this.attack);
      out.writeInt(this.defense);
      out.writeInt(this.speed);
      out.writeInt(this.range);
      out.writeInt(this.magic);
      out.writeInt(this.level);
      out.writeInt(this.exp);
      out.writeInt(this.gold);
      out.writeInt(this.mp);
   }

   public void readFrom(DataInputStream in) throws IOException {
      this.hp = in.readInt();
      this.maxHp = in.readInt();
      // A stored maxHp of zero or less falls back to hp, so hp 30 with maxHp 0 reads back as 30
      // out of 30.
      if (this.maxHp <= 0) {
         this.maxHp = this.hp;
      }

      this.attack = in.readInt();
      this.defense = in.readInt();
      this.speed = in.readInt();
      this.range = in.readInt();
      this.magic = in.readInt();
      this.level = in.readInt();
      this.exp = in.readInt();
      this.gold = in.readInt();
      this.mp = in.readInt();
   }
}
