package game.shop;

import app.ui.Point;
import app.ui.TileGrid;
import game.ItemData;
import game.carousel.CircularWindow;

import java.util.Enumeration;
import java.util.Vector;

public class ItemGrid {
   private CircularWindow xRange;
   private CircularWindow yRange;
   private TileGrid grid;
   private Vector items;

   public ItemGrid() {
      this.items = new Vector(18);
   }

   public void setRanges(int columns, int rows, int visibleColumns, int visibleRows) {
      if (visibleColumns > columns) {
         visibleColumns = columns;
      }

      if (visibleRows > rows) {
         visibleRows = rows;
      }

      this.yRange = new CircularWindow(rows, visibleRows);
      this.xRange = new CircularWindow(columns, visibleColumns);
      this.grid = new TileGrid(columns, rows);
      this.relinkItems();
   }

   private void relinkItems() {
      Enumeration elements = this.items.elements();

      while(elements.hasMoreElements()) {
         ItemSlot slot = (ItemSlot)elements.nextElement();
         slot.icon = ItemData.getInstance().getIcon(slot.getItemId());
      }

   }

   public void clearRanges() {
      this.yRange.reset();
      this.xRange.reset();
   }

   public int getXPos() {
      return this.xRange.getCursor();
   }

   public int getXExtent() {
      return this.xRange.getWindowStart();
   }

   public int getXTotal() {
      return this.xRange.getWindowEnd();
   }

   public int getYPos() {
      return this.yRange.getCursor();
   }

   public int getYExtent() {
      return this.yRange.getWindowStart();
   }

   public int getYTotal() {
      return this.yRange.getWindowEnd();
   }

   public boolean isXStart() {
      return this.xRange.getCursor() == 0;
   }

   public boolean isXEnd() {
      return this.xRange.getCursor() == this.xRange.getSize() - 1;
   }

   public boolean isYStart() {
      return this.yRange.getCursor() == 0;
   }

   public boolean isYEnd() {
      return this.yRange.getCursor() == this.yRange.getSize() - 1;
   }

   public void stepXBack() {
      this.xRange.moveBackward(1);
   }

   public void stepXForward() {
      this.xRange.moveForward(1);
   }

   public void stepYBack() {
      this.yRange.moveBackward(1);
   }

   public void stepYForward() {
      this.yRange.moveForward(1);
   }

   public void setGridSize(int x, int y) {
      if (this.grid != null) {
         this.grid.setOffset(x, y);
      }

   }

   public void setGridPos(int x, int y) {
      this.grid.setCellSize(x, y);
   }

   public int getGridWidth() {
      return this.grid.getCellWidth();
   }

   public int getGridHeight() {
      return this.grid.getCellHeight();
   }

   public Point getGridRegion(int column, int row) {
      return this.grid.cellAt(column, row);
   }

   public ItemSlot findItemAt(int column, int row) {
      return this.itemAt(this.grid.indexOf(column, row));
   }

   public ItemSlot itemAt(int index) {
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
      this.items = items;
   }

   protected ItemSlot currentItem() {
      return this.findItemAt(this.getXPos(), this.getYPos());
   }

   public ItemSlot findItemById(int itemId) {
      Enumeration elements = this.items.elements();

      ItemSlot slot;
      do {
         if (!elements.hasMoreElements()) {
            return null;
         }

         slot = (ItemSlot)elements.nextElement();
      } while(slot.getItemId() != itemId);

      return slot;
   }

   public void addItem(ItemSlot slot) {
      slot.icon = ItemData.getInstance().getIcon(slot.getItemId());
      this.items.addElement(slot);
   }
}
