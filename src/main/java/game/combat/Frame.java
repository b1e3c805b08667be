/*
 * Decodes one animation frame from a stream in a fixed order of eight reads, with bytes widened to
 * int, hitFrame read as a short and shakes as a boolean. command is not filled in here.
 */
package game.combat;

import java.io.DataInputStream;
import java.io.IOException;

public class Frame {
   public int id;
   public int animation;
   public int hitFrame;
   public boolean shakes;
   public int excitement;
   public int moveX;
   public int hurtId;
   public int buffId;
   public Command command;

   public void readFrom(DataInputStream in) throws IOException {
      this.id = in.readByte();
      this.animation = in.readByte();
      this.hitFrame = in.readShort();
      this.shakes = in.readBoolean();
      this.excitement = in.readByte();
      this.moveX = in.readByte();
      this.hurtId = in.readByte();
      this.buffId = in.readByte();
   }
}
