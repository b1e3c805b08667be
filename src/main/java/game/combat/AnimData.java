/*
 * Decodes one combo record from a byte stream: an id, a step count, then for each step an action
 * id and a count-prefixed list of condition/target byte pairs.
 */
package game.combat;

import java.io.DataInputStream;
import java.io.IOException;

public class AnimData {
   public short id;
   public byte stepCount;
   public byte[] actionIds;
   public byte[][] conditionIds;
   public byte[][] targetIds;

   public void readFrom(DataInputStream in) throws IOException {
      this.id = in.readByte();
      this.stepCount = in.readByte();
      this.conditionIds = new byte[this.stepCount][];
      this.targetIds = new byte[this.stepCount][];
      this.actionIds = new byte[this.stepCount];

      for(int step = 0; step < this.stepCount; ++step) {
         this.actionIds[step] = in.readByte();
         byte count = in.readByte();
         this.conditionIds[step] = new byte[count];
         this.targetIds[step] = new byte[count];

         // Condition and target arrays share one index, so conditionIds[s][i] pairs with
         // targetIds[s][i]. A negative count byte makes the array allocation throw
         // NegativeArraySizeException.
         for(int i = 0; i < count; ++i) {
            this.conditionIds[step][i] = in.readByte();
            this.targetIds[step][i] = in.readByte();
         }
      }

   }
}
