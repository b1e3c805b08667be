package game.combat;

import java.io.DataInputStream;
import java.io.IOException;

public class AnimData {
   public short frameCount;
   public byte layers;
   public byte[] delays;
   public byte[][] offsetsX;
   public byte[][] offsetsY;

   public void readFrom(DataInputStream in) throws IOException {
      this.frameCount = (short)in.readByte();
      this.layers = in.readByte();
      this.offsetsX = new byte[this.layers][];
      this.offsetsY = new byte[this.layers][];
      this.delays = new byte[this.layers];

      for(int layer = 0; layer < this.layers; ++layer) {
         this.delays[layer] = in.readByte();
         byte count = in.readByte();
         this.offsetsX[layer] = new byte[count];
         this.offsetsY[layer] = new byte[count];

         for(int i = 0; i < count; ++i) {
            this.offsetsX[layer][i] = in.readByte();
            this.offsetsY[layer][i] = in.readByte();
         }
      }

   }
}
