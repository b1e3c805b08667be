package game.ui.stripe;

import javax.microedition.lcdui.Graphics;

/**
 * Faixa desenhada em segmentos: no modo 0 vai acrescentando barras finas,
 * no modo 1 aumenta ou diminui a largura de cada segmento; o modo 2 indica fim.
 */
public class Stripe {
   private int originX;
   private int originY;
   private int totalLength;
   private int thickness;
   private int segments;
   private int stepA;
   private byte directionA;
   private int stepB;
   private byte directionB;
   private int segmentLength;
   private byte mode;
   private int posA;
   private int posB;

   public void setRect(int originX, int originY, int totalLength, int thickness) {
      this.originX = originX;
      this.originY = originY;
      this.totalLength = totalLength;
      this.thickness = thickness;
   }

   public void configure(int segments, int stepA, byte directionA, int stepB, byte directionB) {
      this.segments = segments;
      this.stepA = stepA;
      this.directionA = directionA;
      this.stepB = stepB;
      this.directionB = directionB;
      this.computeSegment();
   }

   private void computeSegment() {
      this.segmentLength = this.totalLength / this.segments;
   }

   public void setMode(byte mode) {
      switch (mode) {
         case 0:
            if (this.stepA > 0) {
               this.posA = 0;
            } else {
               this.posA = this.segments;
            }
            break;

         case 1:
            if (this.stepB > 0) {
               this.posB = 0;
            } else {
               this.posB = this.segmentLength;
            }
            break;
      }

      this.mode = mode;
   }

   public boolean isFinished() {
      return this.mode == 2;
   }

   public void advance() {
      switch (this.mode) {
         case 0: this.advanceA(); break;
         case 1: this.advanceB(); break;
      }

   }

   private void advanceA() {
      this.posA += this.stepA;
      if (this.posA >= this.segments) {
         this.posA = this.segments;
         this.setMode((byte)2);
      }

      if (this.posA <= 0) {
         this.setMode((byte)2);
      }

   }

   private void advanceB() {
      this.posB += this.stepB;
      if (this.posB < 0) {
         this.setMode((byte)2);
      }

      if (this.posB > this.segmentLength + this.stepB) {
         this.posB = this.segmentLength;
         this.setMode((byte)2);
      }

   }

   public void paint(Graphics g) {
      switch (this.mode) {
         case 0: this.paintA(g); break;
         case 1: this.paintB(g); break;
      }

   }

   private void paintB(Graphics g) {
      for(int i = 0; i <= this.segments; ++i) {
         int x = this.originX;
         int y = this.originY;
         int w = this.posB;
         int h = this.thickness;
         if ((this.stepB >= 0 || this.directionB != 1) && (this.stepB <= 0 || this.directionB != 0)) {
            x += i * this.segmentLength;
         } else {
            x += this.segmentLength - this.posB + this.totalLength - i * this.segmentLength;
         }

         g.fillRect(x, y, w, h);
      }

   }

   private void paintA(Graphics g) {
      for(int i = 0; i <= this.posA; ++i) {
         int x = this.originX;
         int y = this.originY;
         int w = 2;
         int h = this.thickness;
         if ((this.stepA >= 0 || this.directionA != 1) && (this.stepA <= 0 || this.directionA != 0)) {
            x += i * this.segmentLength;
         } else {
            x += this.totalLength - i * this.segmentLength;
         }

         g.fillRect(x, y, w, h);
      }

   }
}
