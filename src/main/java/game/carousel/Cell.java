/*
 * Animates one sliding cell: start puts the current position at the base and the target one
 * amplitude away in the chosen direction, then each update moves both by speed back toward the
 * base until the target reaches it. Directions 1 and 2 slide horizontally, 3 and 4 vertically;
 * other codes give no offset and no movement.
 */
package game.carousel;

public class Cell {
   private short width;
   private short height;
   private short x;
   private short y;
   private short targetX;
   private short targetY;
   private short baseX;
   private short baseY;
   private short amplitude = 1;
   private short speed = 1;
   /**
    * Direction 1 applies until setDirection is called.
    */
   private byte direction = 1;
   private boolean done;

   public void setSize(int width, int height) {
      this.width = (short)width;
      this.height = (short)height;
   }

   public int getWidth() {
      return this.width;
   }

   public int getHeight() {
      return this.height;
   }

   public void setBase(int x, int y) {
      this.baseX = (short)x;
      this.baseY = (short)y;
   }

   public int getBaseX() {
      return this.baseX;
   }

   public int getBaseY() {
      return this.baseY;
   }

   public void setDirection(byte direction) {
      this.direction = direction;
   }

   /**
    * The check runs on the value after the cast to short, so ints that wrap to a negative short
    * are rejected as well.
    */
   public void setSpeed(int speed) {
      this.speed = (short)speed;
      if (this.speed < 0) {
         throw new IllegalArgumentException();
      }
   }

   public void setAmplitude(int amplitude) {
      this.amplitude = (short)amplitude;
      if (this.amplitude < 0) {
         throw new IllegalArgumentException();
      }
   }

   public int getX() {
      return this.x;
   }

   public int getY() {
      return this.y;
   }

   public int getTargetX() {
      return this.targetX;
   }

   public int getTargetY() {
      return this.targetY;
   }

   private void applyOffsets() {
      int dx = 0;
      int dy = 0;
      switch (this.direction) {
         case 1: dx = this.amplitude; break;
         case 2: dx = -this.amplitude; break;
         case 3: dy = this.amplitude; break;
         case 4: dy = -this.amplitude; break;
      }

      this.setX(this.baseX);
      this.setY(this.baseY);
      this.setTargetX(this.x + dx);
      this.setTargetY(this.y + dy);
   }

   private void setX(int x) {
      this.x = (short)x;
   }

   private void setY(int y) {
      this.y = (short)y;
   }

   private void setTargetX(int tx) {
      this.targetX = (short)tx;
   }

   private void setTargetY(int ty) {
      this.targetY = (short)ty;
   }

   /**
    * Clears done so isDone reflects this run only.
    */
   public void start() {
      this.applyOffsets();
      this.done = false;
   }

   /**
    * With speed 4, amplitude 16 and direction 3, targetY goes to base+12, +8, +4, +0 and done is
    * set on the fourth update; a step that overshoots is clamped to the base.
    */
   public void update() {
      switch (this.direction) {
         case 1: this.stepNegX(); break;
         case 2: this.stepPosX(); break;
         case 3: this.stepNegY(); break;
         case 4: this.stepPosY(); break;
      }

   }

   private void stepNegX() {
      this.setX(this.x - this.speed);
      this.setTargetX(this.targetX - this.speed);
      // Only the target is clamped; x keeps moving with it.
      if (this.targetX <= this.baseX) {
         this.setTargetX(this.baseX);
         this.done = true;
      }

   }

   private void stepPosX() {
      this.setX(this.x + this.speed);
      this.setTargetX(this.targetX + this.speed);
      if (this.targetX >= this.baseX) {
         this.setTargetX(this.baseX);
         this.done = true;
      }

   }

   private void stepNegY() {
      this.setY(this.y - this.speed);
      this.setTargetY(this.targetY - this.speed);
      if (this.targetY <= this.baseY) {
         this.setTargetY(this.baseY);
         this.done = true;
      }

   }

   private void stepPosY() {
      this.setY(this.y + this.speed);
      this.setTargetY(this.targetY + this.speed);
      if (this.targetY >= this.baseY) {
         this.setTargetY(this.baseY);
         this.done = true;
      }

   }

   public boolean isDone() {
      return this.done;
   }
}
