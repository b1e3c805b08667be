/*
 * Animates a bar split into segments over totalLength: each advance moves it one step and paint
 * draws the current stage. Mode 0 grows or shrinks a count of 2-pixel bars; mode 1 grows or
 * shrinks the width of every segment. setRect must come before configure, which divides
 * totalLength, and setMode after configure, since it reads the steps. Reaching either end switches
 * to mode 2, where advance and paint do nothing.
 */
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
   private int barStep;
   private byte barDirection;
   private int widthStep;
   private byte widthDirection;
   private int segmentLength;
   private byte mode;
   private int barCount;
   private int barWidth;

   public void setRect(int originX, int originY, int totalLength, int thickness) {
      this.originX = originX;
      this.originY = originY;
      this.totalLength = totalLength;
      this.thickness = thickness;
   }

   public void configure(int segments, int barStep, byte barDirection, int widthStep, byte widthDirection) {
      this.segments = segments;
      this.barStep = barStep;
      this.barDirection = barDirection;
      this.widthStep = widthStep;
      this.widthDirection = widthDirection;
      this.computeSegment();
   }

   private void computeSegment() {
      // Integer division, so a remainder is dropped; segments must be nonzero.
      this.segmentLength = this.totalLength / this.segments;
   }

   public void setMode(byte mode) {
      switch (mode) {
         case 0:
            // A positive step counts up from empty, otherwise down from full.
            if (this.barStep > 0) {
               this.barCount = 0;
            } else {
               this.barCount = this.segments;
            }
            break;

         case 1:
            if (this.widthStep > 0) {
               this.barWidth = 0;
            } else {
               this.barWidth = this.segmentLength;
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
         case 0: this.advanceBars(); break;
         case 1: this.advanceWidth(); break;
      }

   }

   private void advanceBars() {
      this.barCount += this.barStep;
      if (this.barCount >= this.segments) {
         this.barCount = this.segments;
         this.setMode((byte)2);
      }

      if (this.barCount <= 0) {
         this.setMode((byte)2);
      }

   }

   private void advanceWidth() {
      this.barWidth += this.widthStep;
      if (this.barWidth < 0) {
         this.setMode((byte)2);
      }

      // Finishes one step past the segment length: with length 10 and step 3 widths run 3, 6, 9,
      // 12, and the next step to 15 clamps to 10 and ends.
      if (this.barWidth > this.segmentLength + this.widthStep) {
         this.barWidth = this.segmentLength;
         this.setMode((byte)2);
      }

   }

   public void paint(Graphics g) {
      switch (this.mode) {
         case 0: this.paintBars(g); break;
         case 1: this.paintWidth(g); break;
      }

   }

   private void paintWidth(Graphics g) {
      // Draws segments+1 rectangles, index 0 through segments.
      for(int i = 0; i <= this.segments; ++i) {
         int x = this.originX;
         int y = this.originY;
         int w = this.barWidth;
         int h = this.thickness;
         // Mirrored layout when a negative step has direction 1 or a positive step has direction
         // 0; otherwise segments run from originX in steps of segmentLength.
         if ((this.widthStep >= 0 || this.widthDirection != 1) && (this.widthStep <= 0 || this.widthDirection != 0)) {
            x += i * this.segmentLength;
         } else {
            x += this.segmentLength - this.barWidth + this.totalLength - i * this.segmentLength;
         }

         g.fillRect(x, y, w, h);
      }

   }

   private void paintBars(Graphics g) {
      for(int i = 0; i <= this.barCount; ++i) {
         int x = this.originX;
         int y = this.originY;
         int w = 2;
         int h = this.thickness;
         if ((this.barStep >= 0 || this.barDirection != 1) && (this.barStep <= 0 || this.barDirection != 0)) {
            x += i * this.segmentLength;
         } else {
            x += this.totalLength - i * this.segmentLength;
         }

         g.fillRect(x, y, w, h);
      }

   }
}
