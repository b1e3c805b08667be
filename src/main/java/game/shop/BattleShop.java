/*
 * Runs the in-battle shop screen, made of two item panes: a 4 by 4 bag and a single-row stock of
 * 4. The panes are linked as next and previous so that focus can move between them. build must run
 * before enter, addStartItems, addPickedUpItem or draw, since those use the panes without a null
 * check. enter puts the gameplay controller in state 14 and starts a slide-in. After that,
 * runState drives a three-step state: 1 slides the panes in, 2 hands input to ShopPanel and
 * watches for the exit key, and 3 slides the panes out and returns to the level once the mover
 * reports state 0.
 */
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
   /**
    * 1 is sliding in, 2 is interactive and 3 is sliding out; any other value makes runState do
    * nothing.
    */
   private byte state;
   public SpriteLayer bag;
   public SpriteLayer stock;
   /**
    * Static, so the shift that buildBag makes for resolution 11 stays in place for later shops.
    */
   private static int bagY = 40;
   private static int stockY = 162;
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
      this.bag = null;
      this.stock = null;
   }

   public void addPickedUpItem(EventActor item, int count) {
      this.bag.addItem(item, count, false);
   }

   public void build() {
      this.buildBag();
      this.buildStock();
      this.bag.setNext(this.stock);
      this.stock.setPrevious(this.bag);
   }

   private void buildBag() {
      // On resolution index 11 both panes move down by 40: the bag from 40 to 80 and the stock
      // from 162 to 202.
      if (GameConfig.resolutionIndex == 11) {
         bagY = 80;
         stockY = 202;
      }

      this.bag = new SpriteLayer((byte)1);
      this.bag.setLayout(4, 4, 4, 4, 24, 24);
      this.bag.setPosition(40, bagY);
      this.bag.reload();
   }

   public void addStartItems() {
      ItemSlot helpSlot = new ItemSlot();
      // These two slots go straight into the grid rather than through SpriteLayer.addItem, so no
      // stacking, pickup effect or count check applies to them.
      helpSlot.setCount(-1);
      helpSlot.setItemId(ScriptHeader.helpHash);
      this.bag.grid.addItem(helpSlot);
      ItemSlot mapSlot = new ItemSlot();
      mapSlot.setCount(-1);
      mapSlot.setItemId(ScriptHeader.mapHash);
      this.bag.grid.addItem(mapSlot);
   }

   private void buildStock() {
      this.stock = new SpriteLayer((byte)2);
      this.stock.setLayout(1, 4, 1, 4, 24, 24);
      this.stock.setPosition(40, stockY);
      this.stock.reload();
      this.stock.setItemList(new Vector());
   }

   public void refreshItems() {
      Vector entries = ShopMenu.getInstance().buildEntries(ShopTables.itemIdsK, 10);
      // The new list gets its icons only when the stock pane is laid out again, which enter does
      // through stock.refresh.
      this.stock.setItemList(entries);
   }

   public void runState() {
      switch (this.state) {
         case 1:
            this.slideInStep();
            this.syncPanes();
            break;
         case 2:
            this.checkExit();
            break;
         case 3:
            this.slideOutStep();
            this.syncPanes();
      }

   }

   private void syncPanes() {
      int targetX = this.mover.getDrawX();
      this.bag.setPosition(targetX, bagY);
      this.stock.setPosition(targetX, stockY);
   }

   private void checkExit() {
      // Exit is accepted only in ShopPanel mode 2, which slideInStep sets once the slide-in
      // completes; the combo key is checked both through the canvas key state and through
      // MainGameCanvas.
      if (ShopPanel.getInstance().getMode() == 2 && (GameCanvas.keyState.wasPressed(KeyMap.codeCombo) || MainGameCanvas.getInstance().isKeyPressed(KeyMap.codeCombo))) {
         this.state = 3;
         this.slideOut();
         GameplayController.getInstance().resetSecondaryButton();
      }

      // Runs every frame in state 2, including the frame that starts the slide-out.
      ShopPanel.getInstance().handleAction();
   }

   public void enter() {
      ShopPanel.getInstance().highlightSprite.setIndex(0);
      GameplayController.getInstance().changeState((byte)14);
      ShopPanel.getInstance().setMode((byte)0);
      this.bag.refresh();
      this.bag.activateCurrent();
      this.stock.refresh();
      this.stock.deactivateCurrent();
      this.ensureMover();
      this.state = 1;
      this.slideIn();
      ShopPanel.getInstance().setTarget(this.bag);
      GameplayController.getInstance().activateSecondaryButton();
   }

   private void ensureMover() {
      if (this.mover == null) {
         this.mover = new SpriteMover();
         if (GameConfig.cheats) {
            this.mover.setX(20);
         } else {
            // Resting x is 20 when cheats is set and otherwise 10 left of the screen centre.
            this.mover.setX(GameConfig.halfWidth - 10);
         }
      }

   }

   private void slideInStep() {
      SpriteMover activeMover = this.mover;
      MainGameCanvas.getInstance().updateSprite(activeMover);
      if (activeMover.getState() == 1) {
         ShopPanel.getInstance().setMode((byte)2);
         this.state = 2;
      }

   }

   private void slideOutStep() {
      SpriteMover activeMover = this.mover;
      MainGameCanvas.getInstance().updateSprite(activeMover);
      if (activeMover.getState() == 0) {
         GameplayController.getInstance().backToLevel();
      }

   }

   private void slideIn() {
      int currentX = this.mover.getX();
      int startX;
      if (GameConfig.cheats) {
         // With cheats the panes come in from beyond the left edge, otherwise from the right edge;
         // either way they end at the mover's resting x.
         startX = -GameConfig.halfWidth;
         this.mover.moveTo(startX, currentX, 40, -4, (byte)2);
      } else {
         startX = GameConfig.screenWidth;
         this.mover.moveTo(startX, currentX, -40, 4, (byte)4);
      }

   }

   private void slideOut() {
      ShopPanel.getInstance().setMode((byte)0);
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
      // The top-left of the bag's first cell anchors the title box and the gold and experience
      // lines, which sit two text lines and one text line above it.
      Point origin = this.bag.getRegion(0, 0);
      int originX = origin.x;
      int originY = origin.y;
      this.drawTitleBox(g, originX, originY);
      ShopPanel.getInstance().paintGrid(g, this.bag);
      ShopPanel.getInstance().paintGrid(g, this.stock);
      ShopPanel.getInstance().paintGold(g, originX + 30, originY - (GraphicsUtils.fontHeight - 2) * 2);
      ShopPanel.getInstance().paintExp(g, originX + 30, originY - (GraphicsUtils.fontHeight - 2));
      ShopPanel.getInstance().paintSelection(g);
      ShopPanel.getInstance().paintPopup(g);
      ShopPanel.getInstance().paintCountBar(g);
      ShopPanel.getInstance().paintDialog(g);
      ShopPanel.getInstance().paintFull(g);
   }

   private void drawTitleBox(Graphics g, int x, int y) {
      int headerHeight = (GraphicsUtils.fontHeight - 2) * 2;
      int boxWidth = 106;
      // Box height covers the header, the gap from bag to stock, and one 24-pixel stock row plus
      // 10 padding; with the default Ys that is 156 plus the header.
      MenuUi.fillRect(g, x - 5, y - 5 - headerHeight, boxWidth, headerHeight + stockY - bagY + 24 + 10, 0, 60, false);
      g.setColor(16776960);
      g.drawString("\u6218\u573a\u5546\u5e97", x + boxWidth / 2, stockY - 2, Graphics.BOTTOM | Graphics.HCENTER);
   }
}
