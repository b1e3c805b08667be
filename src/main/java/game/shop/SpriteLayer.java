/*
 * One shop pane: it stores its grid size, visible window, cell size and screen position and pushes
 * them into an ItemGrid, which holds the actual slots and the cursor. Panes link to their
 * neighbours through previous and next, and moveFocusTo passes ShopPanel's target from this pane
 * to another. Items enter through load from a saved stream or through addItem from a pickup, and
 * save writes the same format that load reads.
 */
package game.shop;

import app.ui.Point;
import game.EffectPool;
import game.GameData;
import game.combat.Actor;
import game.combat.Entity;
import game.combat.EventActor;
import game.data.ScriptHeader;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public class SpriteLayer {
   private byte type;
   private int rows;
   private int columns;
   private int visibleRows;
   private int visibleColumns;
   private int cellWidth;
   private int cellHeight;
   private int x;
   private int y;
   public ItemGrid grid;
   protected SpriteLayer previous;
   protected SpriteLayer next;
   protected SpriteLayer right;
   protected SpriteLayer left;

   public SpriteLayer(byte type) {
      this.type = type;
      this.grid = new ItemGrid();
   }

   public byte getType() {
      return this.type;
   }

   /**
    * Only stores the values; they take effect when reload or refresh rebuilds the grid.
    */
   public void setLayout(int rows, int columns, int visibleRows, int visibleColumns, int cellWidth, int cellHeight) {
      this.rows = rows;
      this.columns = columns;
      this.visibleRows = visibleRows;
      this.visibleColumns = visibleColumns;
      this.cellWidth = cellWidth;
      this.cellHeight = cellHeight;
   }

   public void setPosition(int x, int y) {
      this.x = x;
      this.y = y;
      // Moving the pane moves the grid at once, which lets BattleShop slide panes each frame
      // without a rebuild.
      this.grid.setOffset(x, y);
   }

   public int getCellHeight() {
      return this.cellHeight;
   }

   public int getTotalHeight() {
      return this.cellHeight * this.visibleRows;
   }

   public void setItemList(Vector items) {
      this.grid.setItems(items);
   }

   public Point getRegion(int row, int column) {
      return this.grid.cellAt(row, column);
   }

   public Point getCurrentCenter() {
      return this.getCellCenter(this.grid.getRow(), this.grid.getColumn());
   }

   public void refresh() {
      this.layoutItems(this.rows, this.columns);
      // Unlike reload, refresh also prunes invalid slots after the layout is rebuilt; both put the
      // cursor back at the start.
      this.grid.pruneItems();
   }

   public void resetCursor() {
      this.grid.clearRanges();
   }

   public void reload() {
      this.layoutItems(this.rows, this.columns);
   }

   private void layoutItems(int rows, int columns) {
      // Ranges come first, because setCellSize needs the TileGrid that setRanges creates;
      // clearRanges then returns the cursor to the start.
      this.grid.setRanges(this.rows, columns, this.visibleRows, this.visibleColumns);
      this.grid.setCellSize(this.cellWidth, this.cellHeight);
      this.grid.setOffset(this.x, this.y);
      this.grid.clearRanges();
   }

   public void setPrevious(SpriteLayer pane) {
      this.previous = pane;
   }

   public void setNext(SpriteLayer pane) {
      this.next = pane;
   }

   protected boolean moveFocusTo(SpriteLayer pane) {
      // A null neighbour leaves focus and ShopPanel untouched and reports false.
      if (pane == null) {
         return false;
      } else {
         // The target pane's cursor is reset before the old pane's highlight is removed and
         // ShopPanel is pointed at the new pane in mode 2.
         pane.resetCursor();
         this.deactivateCurrent();
         ShopPanel.getInstance().setTarget(pane);
         ShopPanel.getInstance().setMode((byte)2);
         return true;
      }
   }

   public ItemSlot currentItem() {
      return this.grid.currentItem();
   }

   public void activateCurrent() {
      ItemSlot slot = this.currentItem();
      if (slot != null) {
         slot.selectHighlightFrame();
      }

   }

   public void deactivateCurrent() {
      ItemSlot slot = this.currentItem();
      if (slot != null) {
         slot.selectNormalFrame();
      }

   }

   public ItemSlot findItem(int row, int column) {
      return this.grid.findItemAt(row, column);
   }

   public boolean isCurrentActive() {
      ItemSlot slot = this.currentItem();
      if (slot == null) {
         return false;
      } else {
         return slot.isValid();
      }
   }

   public void load(DataInputStream in) throws IOException {
      // Stream format is a short item count, then an int id and a byte count for each item; save
      // writes the same layout.
      short count = in.readShort();

      for(int i = 0; i < count; ++i) {
         ItemSlot slot = new ItemSlot();
         int itemId = in.readInt();
         byte itemCount = in.readByte();
         slot.setItemId(itemId);
         slot.setCount(itemCount);
         this.grid.addItem(slot);
      }

   }

   public void save(DataOutputStream out) throws IOException {
      Vector items = this.grid.getItems();
      int count = items.size();
      out.writeShort(count);

      for(int i = 0; i < count; ++i) {
         ItemSlot slot = (ItemSlot)items.elementAt(i);
         out.writeInt(slot.getItemId());
         // writeByte keeps only the low 8 bits and readByte in load sign-extends, so counts
         // round-trip unchanged only within -128 to 127.
         out.writeByte(slot.getCount());
      }

   }

   public Point getCellCenter(int row, int column) {
      Point center = new Point();
      Point region = this.getRegion(row, column);
      int width = this.grid.getCellWidth();
      int height = this.grid.getCellHeight();
      // Adds half the cell size to the cell's top-left; a cell at (40, 40) that is 24 by 24 gives
      // a centre at (52, 52).
      center.x += region.x + (width >> 1);
      center.y += region.y + (height >> 1);
      return center;
   }

   public void addItem(EventActor item, int count, boolean silent) {
      // Items keyed dollarHash or jingyanQiuHash never enter the bag; applyEffect runs instead and
      // no pickup effect is spawned.
      if (item.itemData.key != ScriptHeader.dollarHash && item.itemData.key != ScriptHeader.jingyanQiuHash) {
         ItemSlot existing = this.grid.findItemById(item.itemData.key);
         if (existing == null) {
            ItemSlot slot = new ItemSlot();
            slot.setItemId(item.itemData.key);
            slot.setCount(count);
            this.grid.addItem(slot);
         } else if (existing.getCount() >= 10) {
            // stack is full: convert the item into healing instead
            GameData.getInstance().player.restoreHp(item.itemData.getFirstValue() / 2);
         } else {
            // The cap is checked before adding, so a stack of 9 that receives 3 becomes 12.
            existing.addCount(count);
         }

         if (!silent) {
            Entity player = GameData.getInstance().player;
            // Effect type 34 is not zero, so addEffectAt returns an actor; that actor is then
            // placed at the player's map position.
            Actor effect = EffectPool.getInstance().addEffectAt((byte)34, player.getFacing(), player);
            effect.setPos(player.getMapX(), player.getMapY());
         }

      } else {
         item.applyEffect();
      }
   }

   public void addItemSilently(EventActor item, int count) {
      this.addItem(item, count, true);
   }
}
