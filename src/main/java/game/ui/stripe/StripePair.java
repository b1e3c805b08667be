package game.ui.stripe;

import app.ui.GameConfig;

import javax.microedition.lcdui.Graphics;

/**
 * Duas faixas laterais (metade esquerda e direita) mais uma faixa de largura
 * total, animadas em sequencia e desenhadas em preto.
 */
public class StripePair {
   private Stripe stripeA;
   private Stripe stripeB;
   private Stripe stripeC;
   private byte state;

   private void setState(byte state) {
      this.state = state;
   }

   public boolean isFinished() {
      return this.state == 2;
   }

   public StripePair(int pos, int height, int width, int thickness) {
      int end = pos + (width >> 1);
      this.stripeA = new Stripe();
      this.stripeA.setRect(pos, height, width >> 1, thickness);
      this.stripeB = new Stripe();
      this.stripeB.setRect(end, height, width >> 1, thickness);
      this.stripeC = new Stripe();
      this.stripeC.setRect(pos, height, width, thickness);
   }

   public void expand() {
      this.stripeA.configure(GameConfig.screenWidth / 20, 1, (byte)1, 0, (byte)0);
      this.stripeB.configure(GameConfig.screenWidth / 20, 1, (byte)0, 0, (byte)0);
      this.stripeA.setMode((byte)0);
      this.stripeB.setMode((byte)0);
      this.stripeC.configure(GameConfig.screenWidth / 32, 0, (byte)1, GameConfig.screenWidth / 32, (byte)0);
      this.stripeC.setMode((byte)1);
   }

   public void retreat() {
      this.stripeA.configure(GameConfig.screenWidth / 20, -1, (byte)0, 0, (byte)1);
      this.stripeB.configure(GameConfig.screenWidth / 20, -1, (byte)1, 0, (byte)1);
      this.stripeA.setMode((byte)0);
      this.stripeB.setMode((byte)0);
      this.stripeC.configure(GameConfig.screenWidth / 32, 0, (byte)1, -GameConfig.screenWidth / 32, (byte)1);
      this.stripeC.setMode((byte)1);
   }

   public void update() {
      this.stripeC.advance();
      if (this.stripeC.isFinished()) {
         this.stripeA.advance();
         this.stripeB.advance();
      }

      if (this.stripeA.isFinished() && this.stripeB.isFinished()) {
         this.setState((byte)2);
      }

   }

   public void shrink() {
      this.stripeA.advance();
      this.stripeB.advance();
      if (this.stripeA.isFinished() && this.stripeB.isFinished()) {
         this.stripeC.advance();
      }

      if (this.stripeC.isFinished()) {
         this.setState((byte)2);
      }

   }

   public void draw(Graphics gr) {
      gr.setColor(0);
      this.stripeA.paint(gr);
      this.stripeB.paint(gr);
      this.stripeC.paint(gr);
   }
}
