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
   private int cellWidth;
   private int cellHeight;
   private int columns;
   private int rows;
   private int spacingX;
   private int spacingY;
   private int scrollX;
   private int scrollY;
   public ItemGrid grid;
   protected SpriteLayer previous;
   protected SpriteLayer next;
   protected SpriteLayer child;
   protected SpriteLayer parent;

   public SpriteLayer(byte type) {
      this.type = type;
      this.grid = new ItemGrid();
   }

   public byte getType() {
      return this.type;
   }

   public void setLayout(int cellWidth, int cellHeight, int columns, int rows, int spacingX, int spacingY) {
      this.cellWidth = cellWidth;
      this.cellHeight = cellHeight;
      this.columns = columns;
      this.rows = rows;
      this.spacingX = spacingX;
      this.spacingY = spacingY;
   }

   public void setScroll(int x, int y) {
      this.scrollX = x;
      this.scrollY = y;
      this.grid.setGridSize(x, y);
   }

   public int getCellWidth() {
      return this.spacingY;
   }

   public int getTotalWidth() {
      return this.spacingY * this.columns;
   }

   public void setItemList(Vector items) {
      this.grid.setItems(items);
   }

   public Point getRegion(int column, int row) {
      return this.grid.getGridRegion(column, row);
   }

   public Point getBounds() {
      return this.getCombinedRegion(this.grid.getXPos(), this.grid.getYPos());
   }

   public void refresh() {
      this.layoutItems(this.cellWidth, this.cellHeight);
      this.grid.pruneItems();
   }

   public void resetScroll() {
      this.grid.clearRanges();
   }

   public void reload() {
      this.layoutItems(this.cellWidth, this.cellHeight);
   }

   private void layoutItems(int width, int height) {
      this.grid.setRanges(this.cellWidth, height, this.columns, this.rows);
      this.grid.setGridPos(this.spacingX, this.spacingY);
      this.grid.setGridSize(this.scrollX, this.scrollY);
      this.grid.clearRanges();
   }

   public void setPrevious(SpriteLayer layer) {
      this.previous = layer;
   }

   public void setNext(SpriteLayer layer) {
      this.next = layer;
   }

   protected boolean activateNext(SpriteLayer layer) {
      if (layer == null) {
         return false;
      } else {
         layer.resetScroll();
         this.deactivateCurrent();
         ShopMenu2.getInstance().setTarget(layer);
         ShopMenu2.getInstance().setMode((byte)2);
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

   public ItemSlot findItem(int column, int row) {
      return this.grid.findItemAt(column, row);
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
         out.writeByte(slot.getCount());
      }

   }

   public Point getCombinedRegion(int column, int row) {
      Point center = new Point();
      Point region = this.getRegion(column, row);
      int width = this.grid.getGridWidth();
      int height = this.grid.getGridHeight();
      center.x += region.x + (width >> 1);
      center.y += region.y + (height >> 1);
      return center;
   }

   public void addUnitSilently(EventActor action, int count, boolean silent) {
      if (action.itemData.scriptId != ScriptHeader.dollarHash && action.itemData.scriptId != ScriptHeader.jingyanQiuHash) {
         ItemSlot existing = this.grid.findItemById(action.itemData.scriptId);
         if (existing == null) {
            ItemSlot slot = new ItemSlot();
            slot.setItemId(action.itemData.scriptId);
            slot.setCount(count);
            this.grid.addItem(slot);
         } else if (existing.getCount() >= 10) {
            // stack is full: convert the item into healing instead
            GameData.getInstance().player.restoreHp(action.itemData.getFirstId() / 2);
         } else {
            existing.addCount(count);
         }

         if (!silent) {
            Entity player = GameData.getInstance().player;
            Actor effect = EffectPool.getInstance().addEffectAt((byte)34, player.getFacing(), player);
            effect.setPos(player.getMapX(), player.getMapY());
         }

      } else {
         action.applyEffect();
      }
   }

   public void addUnit(EventActor action, int count) {
      this.addUnitSilently(action, count, true);
   }
}
