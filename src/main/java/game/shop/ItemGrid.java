/*
 * Maps a row-and-column cursor onto a flat vector of item slots for one shop pane. Two
 * CircularWindow objects track the cursor and the visible window on each axis. A TileGrid turns a
 * row and column into a vector index and a pixel position, so cursor moves, cell positions and
 * item lookup all share one layout. setRanges must run before cursor moves, cell-size calls or
 * row-and-column lookups, because those use the window and grid objects it creates.
 */
package game.shop;

import app.ui.Point;
import app.ui.TileGrid;
import game.ItemData;
import game.carousel.CircularWindow;

import java.util.Enumeration;
import java.util.Vector;

public class ItemGrid {
   private CircularWindow rowRange;
   private CircularWindow columnRange;
   private TileGrid grid;
   private Vector items;

   public ItemGrid() {
      // The initial capacity of 18 only sizes the vector; it grows as items are added.
      this.items = new Vector(18);
   }

   public void setRanges(int rows, int columns, int visibleRows, int visibleColumns) {
      // A window larger than its axis is clamped, so a 1-row axis asked to show 4 rows shows 1.
      if (visibleRows > rows) {
         visibleRows = rows;
      }

      if (visibleColumns > columns) {
         visibleColumns = columns;
      }

      this.columnRange = new CircularWindow(columns, visibleColumns);
      this.rowRange = new CircularWindow(rows, visibleRows);
      this.grid = new TileGrid(rows, columns);
      // Icons are looked up again for the current items each time the layout is rebuilt.
      this.reloadIcons();
   }

   private void reloadIcons() {
      Enumeration elements = this.items.elements();

      while(elements.hasMoreElements()) {
         ItemSlot slot = (ItemSlot)elements.nextElement();
         slot.icon = ItemData.getInstance().getIcon(slot.getItemId());
      }

   }

   public void clearRanges() {
      this.columnRange.reset();
      this.rowRange.reset();
   }

   public int getRow() {
      return this.rowRange.getCursor();
   }

   public int getFirstRow() {
      return this.rowRange.getWindowStart();
   }

   public int getLastRow() {
      return this.rowRange.getWindowEnd();
   }

   public int getColumn() {
      return this.columnRange.getCursor();
   }

   public int getFirstColumn() {
      return this.columnRange.getWindowStart();
   }

   public int getLastColumn() {
      return this.columnRange.getWindowEnd();
   }

   public boolean isFirstRow() {
      return this.rowRange.getCursor() == 0;
   }

   public boolean isLastRow() {
      return this.rowRange.getCursor() == this.rowRange.getSize() - 1;
   }

   public boolean isFirstColumn() {
      return this.columnRange.getCursor() == 0;
   }

   public boolean isLastColumn() {
      return this.columnRange.getCursor() == this.columnRange.getSize() - 1;
   }

   public void previousRow() {
      this.rowRange.moveBackward(1);
   }

   public void nextRow() {
      this.rowRange.moveForward(1);
   }

   public void previousColumn() {
      this.columnRange.moveBackward(1);
   }

   public void nextColumn() {
      this.columnRange.moveForward(1);
   }

   public void setOffset(int x, int y) {
      // Unlike the other grid calls, this one tolerates being called before setRanges.
      if (this.grid != null) {
         this.grid.setOffset(x, y);
      }

   }

   public void setCellSize(int width, int height) {
      this.grid.setCellSize(width, height);
   }

   public int getCellWidth() {
      return this.grid.getCellWidth();
   }

   public int getCellHeight() {
      return this.grid.getCellHeight();
   }

   public Point cellAt(int row, int column) {
      return this.grid.cellAt(row, column);
   }

   public ItemSlot findItemAt(int row, int column) {
      return this.itemAt(this.grid.indexOf(row, column));
   }

   public ItemSlot itemAt(int index) {
      // Indices at or past the end of the vector yield null, so empty cells of a grid larger than
      // the item list read as no item.
      return index >= this.items.size() ? null : (ItemSlot)this.items.elementAt(index);
   }

   // Removes invalid slots; the first slot is always kept.
   public void pruneItems() {
      for(int i = this.items.size() - 1; i > 0; --i) {
         if (!((ItemSlot)this.items.elementAt(i)).isValid()) {
            this.items.removeElementAt(i);
         }
      }

   }

   public Vector getItems() {
      return this.items;
   }

   public void setItems(Vector items) {
      // Keeps the given vector itself, so later changes through either reference show up in both;
      // icons are not set here.
      this.items = items;
   }

   protected ItemSlot currentItem() {
      return this.findItemAt(this.getRow(), this.getColumn());
   }

   public ItemSlot findItemById(int itemId) {
      Enumeration elements = this.items.elements();

      ItemSlot slot;
      // A linear scan that returns the first slot with that id, or null when none matches.
      do {
         if (!elements.hasMoreElements()) {
            return null;
         }

         slot = (ItemSlot)elements.nextElement();
      } while(slot.getItemId() != itemId);

      return slot;
   }

   public void addItem(ItemSlot slot) {
      // The icon is resolved on insert, so the slot has one before the next layout rebuild.
      slot.icon = ItemData.getInstance().getIcon(slot.getItemId());
      this.items.addElement(slot);
   }
}
