package game.combat;

public class Command {
   public int id;
   public byte kind;
   public byte target;
   public byte mode;
   public short[][] mapData;
   public int extra;

   public Command() {
   }

   public Command(int id) {
      this.id = id;
   }

   public Command(int id, byte extra, byte mode) {
      this.id = id;
      this.extra = extra;
      this.mode = mode;
   }

   public void setMapData(short[][] mapData) {
      this.mapData = mapData;
   }
}
