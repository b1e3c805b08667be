package game.carousel;

import app.ui.GraphicsUtils;
import app.ui.TileSheet;
import app.ui.Utils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Fileira de celulas com um digito cada; quando a posicao observada muda, as
 * celulas alteradas deslizam uma a uma do valor antigo para o novo. Com
 * `looping`, reserva espacos de separador a cada tres celulas.
 */
public class Carousel implements PositionListener {
   private byte state;
   private short cells;
   private int[] vx1;
   private int[] vx2;
   private boolean[] resized;
   private short index;
   private Cell[] list;
   private short width;
   private short gap;
   private short wrapGap;
   private short adj;
   private short speed;
   private short padX;
   private short padY;
   private short totalWidth;
   private short[] offsets;
   private short[] wraps;
   private short nl;
   private boolean wrapping;
   private boolean looping;

   public Carousel(int nc, int amp, int gap, int width, int adj, int padX, int padY, int speed, boolean wrapping, boolean looping) {
      this.cells = (short)nc;
      this.gap = (short)amp;
      this.wrapGap = (short)gap;
      this.width = (short)width;
      this.adj = (short)adj;
      this.padX = (short)padX;
      this.padY = (short)padY;
      this.speed = (short)speed;
      this.wrapping = wrapping;
      this.looping = looping;
      this.setup();
   }

   private void setup() {
      this.vx1 = new int[this.cells];
      this.vx2 = new int[this.cells];
      this.resized = new boolean[this.cells];
      if (!this.looping) {
         this.nl = 0;
      } else {
         this.nl = (short)(this.cells / 3);
         if (this.cells % 3 == 0) {
            this.nl--;
         }
      }

      this.wraps = new short[this.nl];
      this.offsets = new short[this.cells];
      int step = this.gap + this.adj;
      int stepLoop = this.wrapGap + this.adj;
      short pos = 0;

      // posicoes calculadas da ultima celula para a primeira, com um separador a cada tres
      for(int i = this.cells - 1; i >= 0; --i) {
         this.offsets[i] = pos;
         pos = (short)(pos + step);
         if (this.looping && i + 1 > 1 && (i + 1) % 3 == 1) {
            int n = (i + 1) / 3 - 1;
            this.wraps[n] = pos;
            pos = (short)(pos + stepLoop);
         }
      }

      this.totalWidth = (short)(pos - this.adj);
      this.list = new Cell[this.cells];

      for(int i = this.list.length - 1; i >= 0; --i) {
         this.list[i] = new Cell();
         this.list[i].setSize(this.gap, this.width);
         this.list[i].setBase(this.padX, this.padY);
         this.list[i].setAmplitude(this.width);
         this.list[i].setSpeed(this.speed);
      }
   }

   public int getCellWidth() {
      return this.width;
   }

   public int getTotalWidth() {
      return this.totalWidth;
   }

   public void setPosition(int pos, int oldPos) {
      this.fill(pos, oldPos);
      if (!this.wrapping) {
         this.state = 1;
      } else if (pos > oldPos) {
         this.startMove(true);
         this.state = 2;
      } else if (pos < oldPos) {
         this.startMove(false);
         this.state = 3;
      } else {
         this.state = 1;
      }
      if (this.index == -1) {
         this.state = 1;
      }
   }

   public void step() {
      if (this.state == 2 || this.state == 3) {
         Cell cell = this.list[this.index];
         cell.update();
         if (cell.isDone()) {
            this.index = (short)this.findNextChanged(this.index + 1);
            if (this.index != -1) {
               this.list[this.index].start();
            } else {
               this.state = 1;
            }
         }

      }
   }

   private void fill(int to, int from) {
      Utils.fillDigits(from, this.vx1);
      Utils.fillDigits(to, this.vx2);
      Utils.fill(this.resized, false);
   }

   private void startMove(boolean forward) {
      this.markChanged();
      this.setCellMode(this.directionCode(forward));
      this.index = (short)this.findNextChanged(0);
      if (this.index != -1) {
         this.list[this.index].start();
      }
   }

   private void markChanged() {
      for(int i = 0; i < this.cells; ++i) {
         if (this.vx2[i] != this.vx1[i]) {
            this.resized[i] = true;
         }
      }

   }

   private byte directionCode(boolean forward) {
      return (byte)(forward ? 3 : 4);
   }

   private void setCellMode(byte dir) {
      for(int i = 0; i < this.list.length; ++i) {
         this.list[i].setEasing(dir);
      }

   }

   private int findNextChanged(int start) {
      for(int i = start; i < this.cells; ++i) {
         if (this.resized[i]) {
            return i;
         }
      }

      return -1;
   }

   private void drawCells(Graphics g, int hi, int lo, boolean old, TileSheet ts, int padX, int padY) {
      for(int i = hi; i >= lo; --i) {
         Cell cell = this.list[i];
         int px = padX + this.offsets[i];
         int cx = px + cell.getBaseX();
         int cy = padY + cell.getBaseY();
         this.out(g, ts, old ? this.vx1[i] : this.vx2[i], cx, cy);
      }

   }

   private void drawCell(Graphics g, int idx, TileSheet ts, int padX, int padY) {
      Cell cell = this.list[idx];
      int bx = padX + this.offsets[idx];
      int i = this.vx1[idx];
      int x = bx + cell.getX();
      int y = padY + cell.getY();
      int i2 = this.vx2[idx];
      int x2 = bx + cell.getTargetX();
      int y2 = padY + cell.getTargetY();
      int w = cell.getWidth();
      int h = cell.getHeight();
      GraphicsUtils.pushClip(g);
      g.setClip(bx, padY, w, h);
      this.out(g, ts, i, x, y);
      this.out(g, ts, i2, x2, y2);
      GraphicsUtils.popClip(g);
   }

   public void paintImages(Graphics g, Image img, int xx, int yy, int dx, int dy, int anchor) {
      for(int i = this.nl - 1; i >= 0; --i) {
         this.out(g, img, xx + this.wraps[i] + dx, yy + dy, anchor);
      }

   }

   public void paint(Graphics g, TileSheet lines, int px, int py) {
      if (this.state == 1) {
         this.drawCells(g, this.cells - 1, 0, false, lines, px, py);
      } else if (this.state == 2 || this.state == 3) {
         this.drawCell(g, this.index, lines, px, py);
         this.drawCells(g, this.index - 1, 0, false, lines, px, py);
         this.drawCells(g, this.cells - 1, this.index + 1, true, lines, px, py);
      }

   }

   private void out(Graphics g, Image img, int x, int y, int anchor) {
      if (img != null) {
         g.drawImage(img, x, y, anchor);
      } else {
         GraphicsUtils.drawText(g, "\uff0c", x, y, anchor);
      }

   }

   private void out(Graphics g, TileSheet lines, int nu, int x, int y) {
      if (lines != null) {
         lines.drawTile(g, nu, 0, x, y, 20);
      } else {
         GraphicsUtils.drawText(g, "" + nu, x, y, 20);
      }

   }
}
