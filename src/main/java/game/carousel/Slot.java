package game.carousel;

public final class Slot {
   public short id;
   public short tag;
   public int[] values;
   public int count;
   public int limit;
   public int offset;
   public boolean visible;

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
