package game.shop;

import app.input.KeyMap;
import app.ui.GameCanvas;
import app.ui.GameConfig;
import app.ui.GraphicsUtils;
import app.ui.Point;
import game.ShopTables;
import game.GameplayController;
import game.MainGameCanvas;
import game.MenuUi;
import game.carousel.SpriteMover;
import game.combat.EventActor;
import game.data.ScriptHeader;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class BattleShop {
   private static BattleShop instance;
   private byte state;
   public SpriteLayer nodeA;
   public SpriteLayer nodeB;
   private static int firstScrollY = 40;
   private static int secondScrollY = 162;
   private SpriteMover mover;

   public static BattleShop getInstance() {
      if (instance == null) {
         instance = new BattleShop();
      }

      return instance;
   }

   private BattleShop() {
   }

   public void reset() {
      this.nodeA = null;
      this.nodeB = null;
   }

   public void addUnitFromShop(EventActor action, int count) {
      this.nodeA.addUnitSilently(action, count, false);
   }

   public void build() {
      this.buildNodeA();
      this.buildNodeB();
      this.nodeA.setNext(this.nodeB);
      this.nodeB.setPrevious(this.nodeA);
   }

   private void buildNodeA() {
      if (GameConfig.resolutionIndex == 11) {
         firstScrollY = 80;
         secondScrollY = 202;
      }

      this.nodeA = new SpriteLayer((byte)1);
      this.nodeA.setLayout(4, 4, 4, 4, 24, 24);
      this.nodeA.setScroll(40, firstScrollY);
      this.nodeA.reload();
   }

   public void addStartItems() {
      ItemSlot helpSlot = new ItemSlot();
      helpSlot.setCount(-1);
      helpSlot.setItemId(ScriptHeader.helpHash);
      this.nodeA.grid.addItem(helpSlot);
      ItemSlot mapSlot = new ItemSlot();
      mapSlot.setCount(-1);
      mapSlot.setItemId(ScriptHeader.mapHash);
      this.nodeA.grid.addItem(mapSlot);
   }

   private void buildNodeB() {
      this.nodeB = new SpriteLayer((byte)2);
      this.nodeB.setLayout(1, 4, 1, 4, 24, 24);
      this.nodeB.setScroll(40, secondScrollY);
      this.nodeB.reload();
      this.nodeB.setItemList(new Vector());
   }

   public void refreshItems() {
      Vector entries = ShopMenu.getInstance().buildEntries(ShopTables.itemIdsK, 10);
      this.nodeB.setItemList(entries);
   }

   public void runState() {
      switch (this.state) {
         case 1:
            this.moveStepOne();
            this.syncLayers();
            break;
         case 2:
            this.checkExit();
            break;
         case 3:
            this.moveStepThree();
            this.syncLayers();
      }

   }

   private void syncLayers() {
      int targetX = this.mover.getDrawX();
      this.nodeA.setScroll(targetX, firstScrollY);
      this.nodeB.setScroll(targetX, secondScrollY);
   }

   private void checkExit() {
      if (ShopMenu2.getInstance().getMode() == 2 && (GameCanvas.keyState.wasPressed(KeyMap.codeCombo) || MainGameCanvas.getInstance().isKeyPressed(KeyMap.codeCombo))) {
         this.state = 3;
         this.slidePrevious();
         GameplayController.getInstance().resetSecondaryButton();
      }

      ShopMenu2.getInstance().handleAction();
   }

   public void enter() {
      ShopMenu2.getInstance().highlightSprite.setIndex(0);
      GameplayController.getInstance().changeState((byte)14);
      ShopMenu2.getInstance().setMode((byte)0);
      this.nodeA.refresh();
      this.nodeA.activateCurrent();
      this.nodeB.refresh();
      this.nodeB.deactivateCurrent();
      this.ensureMover();
      this.state = 1;
      this.slideNext();
      ShopMenu2.getInstance().setTarget(this.nodeA);
      GameplayController.getInstance().activateSecondaryButton();
   }

   private void ensureMover() {
      if (this.mover == null) {
         this.mover = new SpriteMover();
         if (GameConfig.cheats) {
            this.mover.setX(20);
         } else {
            this.mover.setX(GameConfig.halfWidth - 10);
         }
      }

   }

   private void moveStepOne() {
      SpriteMover activeMover = this.mover;
      MainGameCanvas.getInstance().updateSprite(activeMover);
      if (activeMover.getState() == 1) {
         ShopMenu2.getInstance().setMode((byte)2);
         this.state = 2;
      }

   }

   private void moveStepThree() {
      SpriteMover activeMover = this.mover;
      MainGameCanvas.getInstance().updateSprite(activeMover);
      if (activeMover.getState() == 0) {
         GameplayController.getInstance().backToLevel();
      }

   }

   private void slideNext() {
      int currentX = this.mover.getX();
      int startX;
      if (GameConfig.cheats) {
         startX = -GameConfig.halfWidth;
         this.mover.moveTo(startX, currentX, 40, -4, (byte)2);
      } else {
         startX = GameConfig.screenWidth;
         this.mover.moveTo(startX, currentX, -40, 4, (byte)4);
      }

   }

   private void slidePrevious() {
      ShopMenu2.getInstance().setMode((byte)0);
      int currentX = this.mover.getX();
      int endX;
      if (GameConfig.cheats) {
         endX = -GameConfig.halfWidth;
         this.mover.moveTo(currentX, endX, -32, -16, (byte)3);
      } else {
         endX = GameConfig.screenWidth;
         this.mover.moveTo(currentX, endX, 32, 16, (byte)5);
      }

   }

   public void draw(Graphics g) {
      GameplayController.getInstance().paintScene(g);
      Point origin = this.nodeA.getRegion(0, 0);
      int originX = origin.x;
      int originY = origin.y;
      this.drawTitleBox(g, originX, originY);
      ShopMenu2.getInstance().paintGrid(g, this.nodeA);
      ShopMenu2.getInstance().paintGrid(g, this.nodeB);
      ShopMenu2.getInstance().paintGold(g, originX + 30, originY - (GraphicsUtils.fontHeight - 2) * 2);
      ShopMenu2.getInstance().paintExp(g, originX + 30, originY - (GraphicsUtils.fontHeight - 2));
      ShopMenu2.getInstance().paintSelection(g);
      ShopMenu2.getInstance().paintPopup(g);
      ShopMenu2.getInstance().paintPriceBar(g);
      ShopMenu2.getInstance().paintDialog(g);
      ShopMenu2.getInstance().paintFull(g);
   }

   private void drawTitleBox(Graphics g, int x, int y) {
      int headerHeight = (GraphicsUtils.fontHeight - 2) * 2;
      int boxWidth = 106;
      MenuUi.fillRect(g, x - 5, y - 5 - headerHeight, boxWidth, headerHeight + secondScrollY - firstScrollY + 24 + 10, 0, 60, false);
      g.setColor(16776960);
      g.drawString("\u6218\u573a\u5546\u5e97", x + boxWidth / 2, secondScrollY - 2, 33);
   }
}
