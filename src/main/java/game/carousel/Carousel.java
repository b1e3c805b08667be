/*
 * Shows a number as a row of digit cells and, when a watched value changes, rolls each changed
 * digit vertically from old to new, one cell at a time. setPosition splits the new and previous
 * values into digit arrays, marks the cells that differ and starts the first one. step must then
 * be called each frame to move that cell and hand over to the next changed one, while paint draws
 * from the same state. The state byte is 0 before the first setPosition (nothing is painted), 1
 * when static, and 2 or 3 while rolling toward a larger or smaller value.
 */
package game.carousel;

import app.ui.GraphicsUtils;
import app.ui.TileSheet;
import app.ui.Utils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Fileira de celulas com um digito cada; quando a posicao observada muda, as
 * celulas alteradas deslizam uma a uma do valor antigo para o novo. Com
 * `grouped`, reserva espacos de separador a cada tres celulas.
 */
public class Carousel implements PositionListener {
   private byte state;
   private short digitCount;
   private int[] oldDigits;
   private int[] newDigits;
   private boolean[] changed;
   /**
    * Index of the cell now rolling, or -1 once no changed cell remains; cells below it already
    * show new digits, cells above it still show old ones.
    */
   private short rollingIndex;
   private Cell[] cells;
   private short digitHeight;
   private short digitWidth;
   private short separatorWidth;
   private short spacing;
   private short speed;
   private short padX;
   private short padY;
   private short totalWidth;
   /**
    * X offset of each cell from the paint origin; the last index sits at 0 and index 0 lies
    * furthest along.
    */
   private short[] offsets;
   private short[] separatorOffsets;
   private short separatorCount;
   private boolean rolling;
   private boolean grouped;

   public Carousel(int digitCount, int digitWidth, int separatorWidth, int digitHeight, int spacing, int padX, int padY, int speed, boolean rolling, boolean grouped) {
      this.digitCount = (short)digitCount;
      this.digitWidth = (short)digitWidth;
      this.separatorWidth = (short)separatorWidth;
      this.digitHeight = (short)digitHeight;
      this.spacing = (short)spacing;
      this.padX = (short)padX;
      this.padY = (short)padY;
      this.speed = (short)speed;
      this.rolling = rolling;
      this.grouped = grouped;
      this.setup();
   }

   private void setup() {
      this.oldDigits = new int[this.digitCount];
      this.newDigits = new int[this.digitCount];
      this.changed = new boolean[this.digitCount];
      if (!this.grouped) {
         this.separatorCount = 0;
      } else {
         // One separator per full group of three, minus one when the count divides evenly so none
         // sits at an end: 7 digits give 2, 6 digits give 1.
         this.separatorCount = (short)(this.digitCount / 3);
         if (this.digitCount % 3 == 0) {
            this.separatorCount--;
         }
      }

      this.separatorOffsets = new short[this.separatorCount];
      this.offsets = new short[this.digitCount];
      int digitStep = this.digitWidth + this.spacing;
      int separatorStep = this.separatorWidth + this.spacing;
      short pos = 0;

      // posicoes calculadas da ultima celula para a primeira, com um separador a cada tres
      for(int i = this.digitCount - 1; i >= 0; --i) {
         this.offsets[i] = pos;
         pos = (short)(pos + digitStep);
         // True for i = 3, 6, 9 and so on, so a separator lands between cell i and cell i-1; n
         // maps i=3 to slot 0 and i=6 to slot 1.
         if (this.grouped && i + 1 > 1 && (i + 1) % 3 == 1) {
            int n = (i + 1) / 3 - 1;
            this.separatorOffsets[n] = pos;
            pos = (short)(pos + separatorStep);
         }
      }

      // Drops the spacing added after the final element: 3 ungrouped digits of width 10 with
      // spacing 2 end at pos 36, giving width 34.
      this.totalWidth = (short)(pos - this.spacing);
      this.cells = new Cell[this.digitCount];

      for(int i = this.cells.length - 1; i >= 0; --i) {
         this.cells[i] = new Cell();
         this.cells[i].setSize(this.digitWidth, this.digitHeight);
         this.cells[i].setBase(this.padX, this.padY);
         this.cells[i].setAmplitude(this.digitHeight);
         this.cells[i].setSpeed(this.speed);
      }
   }

   public int getDigitHeight() {
      return this.digitHeight;
   }

   public int getTotalWidth() {
      return this.totalWidth;
   }

   /**
    * Without rolling enabled, with an unchanged value, or when startMove finds no differing digit,
    * the new digits show at once in state 1.
    */
   public void setPosition(int value, int previous) {
      this.fill(value, previous);
      if (!this.rolling) {
         this.state = 1;
      } else if (value > previous) {
         this.startMove(true);
         this.state = 2;
      } else if (value < previous) {
         this.startMove(false);
         this.state = 3;
      } else {
         this.state = 1;
      }
      if (this.rollingIndex == -1) {
         this.state = 1;
      }
   }

   /**
    * Call once per frame: moves the current cell by its speed and, when it lands, starts the next
    * changed cell in ascending index order or returns to state 1.
    */
   public void step() {
      if (this.state == 2 || this.state == 3) {
         Cell cell = this.cells[this.rollingIndex];
         cell.update();
         if (cell.isDone()) {
            this.rollingIndex = (short)this.findNextChanged(this.rollingIndex + 1);
            if (this.rollingIndex != -1) {
               this.cells[this.rollingIndex].start();
            } else {
               this.state = 1;
            }
         }

      }
   }

   private void fill(int to, int from) {
      Utils.fillDigits(from, this.oldDigits);
      Utils.fillDigits(to, this.newDigits);
      Utils.fill(this.changed, false);
   }

   private void startMove(boolean forward) {
      this.markChanged();
      // Every cell gets the same code, which Cell reads as 3 to slide the new digit up into place
      // and 4 to slide it down.
      this.setCellDirection(this.directionCode(forward));
      this.rollingIndex = (short)this.findNextChanged(0);
      if (this.rollingIndex != -1) {
         this.cells[this.rollingIndex].start();
      }
   }

   private void markChanged() {
      for(int i = 0; i < this.digitCount; ++i) {
         if (this.newDigits[i] != this.oldDigits[i]) {
            this.changed[i] = true;
         }
      }

   }

   private byte directionCode(boolean forward) {
      return (byte)(forward ? 3 : 4);
   }

   private void setCellDirection(byte direction) {
      for(int i = 0; i < this.cells.length; ++i) {
         this.cells[i].setDirection(direction);
      }

   }

   private int findNextChanged(int start) {
      for(int i = start; i < this.digitCount; ++i) {
         if (this.changed[i]) {
            return i;
         }
      }

      return -1;
   }

   /**
    * Draws cells from hi down to lo inclusive at their base positions; if hi is below lo nothing
    * is drawn, as when the rolling cell is the first or last.
    */
   private void drawCells(Graphics g, int hi, int lo, boolean old, TileSheet digits, int originX, int originY) {
      for(int i = hi; i >= lo; --i) {
         Cell cell = this.cells[i];
         int px = originX + this.offsets[i];
         int cx = px + cell.getBaseX();
         int cy = originY + cell.getBaseY();
         this.drawDigit(g, digits, old ? this.oldDigits[i] : this.newDigits[i], cx, cy);
      }

   }

   /**
    * Draws the outgoing and incoming digits at their current sliding positions, clipped to the
    * cell rectangle so only the part inside shows; the previous clip is restored afterwards.
    */
   private void drawRollingCell(Graphics g, int idx, TileSheet digits, int originX, int originY) {
      Cell cell = this.cells[idx];
      int cellX = originX + this.offsets[idx];
      int oldDigit = this.oldDigits[idx];
      int oldX = cellX + cell.getX();
      int oldY = originY + cell.getY();
      int newDigit = this.newDigits[idx];
      int newX = cellX + cell.getTargetX();
      int newY = originY + cell.getTargetY();
      int w = cell.getWidth();
      int h = cell.getHeight();
      GraphicsUtils.pushClip(g);
      g.setClip(cellX, originY, w, h);
      this.drawDigit(g, digits, oldDigit, oldX, oldY);
      this.drawDigit(g, digits, newDigit, newX, newY);
      GraphicsUtils.popClip(g);
   }

   /**
    * Separator positions are relative to x, with dx and dy as an extra shift.
    */
   public void paintSeparators(Graphics g, Image separator, int x, int y, int dx, int dy, int anchor) {
      for(int i = this.separatorCount - 1; i >= 0; --i) {
         this.drawSeparator(g, separator, x + this.separatorOffsets[i] + dx, y + dy, anchor);
      }

   }

   public void paint(Graphics g, TileSheet digits, int x, int y) {
      if (this.state == 1) {
         this.drawCells(g, this.digitCount - 1, 0, false, digits, x, y);
      } else if (this.state == 2 || this.state == 3) {
         this.drawRollingCell(g, this.rollingIndex, digits, x, y);
         this.drawCells(g, this.rollingIndex - 1, 0, false, digits, x, y);
         this.drawCells(g, this.digitCount - 1, this.rollingIndex + 1, true, digits, x, y);
      }

   }

   private void drawSeparator(Graphics g, Image separator, int x, int y, int anchor) {
      if (separator != null) {
         g.drawImage(separator, x, y, anchor);
      } else {
         GraphicsUtils.drawText(g, "\uff0c", x, y, anchor);
      }

   }

   /**
    * The digit value is used directly as the tile index; without a sheet the digit is drawn as
    * text at the same spot.
    */
   private void drawDigit(Graphics g, TileSheet digits, int digit, int x, int y) {
      if (digits != null) {
         digits.drawTile(g, digit, Sprite.TRANS_NONE, x, y, Graphics.TOP | Graphics.LEFT);
      } else {
         GraphicsUtils.drawText(g, "" + digit, x, y, Graphics.TOP | Graphics.LEFT);
      }

   }
}
