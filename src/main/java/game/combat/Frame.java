package game.combat;

import java.io.DataInputStream;
import java.io.IOException;

public class Frame {
   public int x;
   public int y;
   public int width;
   public boolean visible;
   public int offsetX;
   public int offsetY;
   public int flipX;
   public int flipY;
   public Command command;

   public void readFrom(DataInputStream in) throws IOException {
      this.x = in.readByte();
      this.y = in.readByte();
      this.width = in.readShort();
      this.visible = in.readBoolean();
      this.offsetX = in.readByte();
      this.offsetY = in.readByte();
      this.flipX = in.readByte();
      this.flipY = in.readByte();
   }
}
