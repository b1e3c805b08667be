/*
 * Drives three Stripes as a transition: expand or retreat configures them, then update or shrink
 * is called each frame until isFinished, and draw paints all three in black. update runs the
 * full-width stripe first and the two halves only after it ends; shrink runs the halves first and
 * the full stripe after both end. Nothing here sets state back from 2, so isFinished stays true
 * once reached.
 */
package game.ui.stripe;

import app.ui.GameConfig;

import javax.microedition.lcdui.Graphics;

/**
 * Duas faixas laterais (metade esquerda e direita) mais uma faixa de largura
 * total, animadas em sequencia e desenhadas em preto.
 */
public class StripePair {
   private Stripe leftStripe;
   private Stripe rightStripe;
   private Stripe fullStripe;
   private byte state;

   private void setState(byte state) {
      this.state = state;
   }

   public boolean isFinished() {
      return this.state == 2;
   }

   public StripePair(int x, int y, int width, int thickness) {
      // Halves use width >> 1, so with an odd width the last pixel is covered by fullStripe only.
      int midX = x + (width >> 1);
      this.leftStripe = new Stripe();
      this.leftStripe.setRect(x, y, width >> 1, thickness);
      this.rightStripe = new Stripe();
      this.rightStripe.setRect(midX, y, width >> 1, thickness);
      this.fullStripe = new Stripe();
      this.fullStripe.setRect(x, y, width, thickness);
   }

   public void expand() {
      // Segment counts come from screenWidth / 20 and / 32, so they are nonzero only when
      // screenWidth is at least 32. The left half is laid out from x, the right half mirrored from
      // its right end.
      this.leftStripe.configure(GameConfig.screenWidth / 20, 1, (byte)1, 0, (byte)0);
      this.rightStripe.configure(GameConfig.screenWidth / 20, 1, (byte)0, 0, (byte)0);
      this.leftStripe.setMode((byte)0);
      this.rightStripe.setMode((byte)0);
      this.fullStripe.configure(GameConfig.screenWidth / 32, 0, (byte)1, GameConfig.screenWidth / 32, (byte)0);
      this.fullStripe.setMode((byte)1);
   }

   public void retreat() {
      this.leftStripe.configure(GameConfig.screenWidth / 20, -1, (byte)0, 0, (byte)1);
      this.rightStripe.configure(GameConfig.screenWidth / 20, -1, (byte)1, 0, (byte)1);
      this.leftStripe.setMode((byte)0);
      this.rightStripe.setMode((byte)0);
      this.fullStripe.configure(GameConfig.screenWidth / 32, 0, (byte)1, -GameConfig.screenWidth / 32, (byte)1);
      this.fullStripe.setMode((byte)1);
   }

   public void update() {
      this.fullStripe.advance();
      if (this.fullStripe.isFinished()) {
         this.leftStripe.advance();
         this.rightStripe.advance();
      }

      if (this.leftStripe.isFinished() && this.rightStripe.isFinished()) {
         this.setState((byte)2);
      }

   }

   public void shrink() {
      this.leftStripe.advance();
      this.rightStripe.advance();
      if (this.leftStripe.isFinished() && this.rightStripe.isFinished()) {
         this.fullStripe.advance();
      }

      if (this.fullStripe.isFinished()) {
         this.setState((byte)2);
      }

   }

   public void draw(Graphics gr) {
      gr.setColor(0);
      this.leftStripe.paint(gr);
      this.rightStripe.paint(gr);
      this.fullStripe.paint(gr);
   }
}
