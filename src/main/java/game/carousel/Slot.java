/*
 * Plain data holder with public fields and no checks, plus helpers mapping true to 1 and any
 * nonzero int to true.
 */
package game.carousel;

public final class Slot {
   public short id;
   public short nextIndex;
   public int[] values;
   public int targetKind;
   public int objectKind;
   public int targetId;
   public boolean immediate;

   public Slot() {}

   public Slot(int id) {
      this.id = (short) id;
   }

   public static int toInt(boolean value) {
      return value ? 1 : 0;
   }

   public static boolean toBool(int value) {
      return value != 0;
   }
}
