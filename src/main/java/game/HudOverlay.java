/*
 * Draws the player's in-match heads-up display: a combo bar, a health icon clipped to the current
 * fraction, excitement cells, a combo count, experience and money text, and then either static
 * badges and a map image or touchable buttons. One shared instance comes from getInstance.
 * loadAssets must run before paint, and reinitCells must run after loading so the cells exist and
 * use the flash sprite. The drawing steps read live values from the player held by GameData on
 * each call. On touch screens, loading also builds four static animated panels tied to the shared
 * CommandHandler and a table of their hit boxes, and reset drops everything so the next load
 * rebuilds it.
 */
package game;

import app.ui.AnimationFrame;
import app.ui.ColorChannels;
import app.ui.GameConfig;
import app.ui.GraphicsUtils;
import app.ui.MediaResource;
import app.ui.Rect;
import app.ui.ResourceLoader;
import app.ui.TilePiece;
import app.ui.TileSheet;
import app.ui.Utils;

import game.carousel.AnimatedElement;
import game.carousel.BoundedValue;
import game.carousel.PageSplitter;
import game.carousel.RingNavigator;
import game.combat.CombatActor;
import game.combat.MatchScreen;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class HudOverlay {
   /**
    * Created lazily by getInstance and kept for the life of the class.
    */
   private static HudOverlay instance;
   public TileSheet comboDigits;
   private Image comboImage;
   private Image healthImage;
   private Image spareImage;
   private TileSheet spareMeter;
   private Image badgeImage;
   private Image badgeIcon;
   public TileSheet bigHitDigits;
   public Image bigHitIcon;
   public TileSheet hitDigits;
   public Image cornerImage;
   public Image mapImage;
   public Image thirdImage;
   public TilePiece mapSprite;
   public TilePiece thirdSprite;
   public TilePiece firstSprite;
   public TilePiece secondSprite;
   /**
    * Guards loadAssets so repeated calls reuse the loaded assets until reset clears it.
    */
   private boolean loaded;
   private TilePiece pulseSprite;
   private TilePiece flashSprite;
   /**
    * One ring per page of the player's excitement cells; stays null until reinitCells runs, and
    * drawCells relies on it.
    */
   public RingNavigator[] cells;
   /**
    * These panels are set only in the touch branch of loadAssets and cleared by reset; the
    * non-lite button painters dereference them.
    */
   public static AnimatedElement mapPanel;
   public static AnimatedElement thirdPanel;
   public static AnimatedElement firstPanel;
   public static AnimatedElement secondPanel;
   /**
    * Each row is x, y, width and height, in the order map, an all-zero row, the bottom-centre
    * sprite, the first badge and the second badge.
    */
   public static int[][] hitBoxes;

   public static HudOverlay getInstance() {
      if (instance == null) {
         instance = new HudOverlay();
      }

      return instance;
   }

   public void loadAssets() {
      if (!this.loaded) {
         ResourceLoader loader = new ResourceLoader("/r12", false);
         // Results come back in the order of the names, so batch[i] matches the i-th name;
         // reordering the list means reordering every index below.
         MediaResource[] batch = loader.loadBatch(new String[]{"ui41.png", "ui41.sprite", "ui42.png", "ui42.sprite", "ui43.png", "ui44.png", "ui45.png"});
         if (this.pulseSprite == null) {
            Image img = batch[0].createImage();
            AnimationFrame frame = new AnimationFrame(batch[1]);
            this.pulseSprite = new TilePiece(img, frame);
            this.pulseSprite.setIndex(0);
         }

         if (this.flashSprite == null) {
            Image img = batch[2].createImage();
            AnimationFrame frame = new AnimationFrame(batch[3]);
            this.flashSprite = new TilePiece(img, frame);
         }

         if (this.comboDigits == null) {
            // Cut as one row of ten tiles; drawComboCount feeds it the digit values from
            // Utils.digits.
            this.comboDigits = TileSheet.ofTileCount(batch[4].createImage(), 1, 10);
         }

         if (this.comboImage == null) {
            this.comboImage = batch[5].createImage();
         }

         this.healthImage = batch[6].createImage();
         if (this.spareImage == null) {
            ;
         }

         if (this.spareMeter == null) {
            ;
         }

         batch = loader.loadBatch(new String[]{"ui48.png", "ui49.png", "ui50.png", "ui51.png", "ui55.png", "ui57.png", "map.png"});
         this.badgeImage = batch[0].createImage();
         this.badgeIcon = batch[1].createImage();
         this.bigHitIcon = batch[2].createImage();
         this.bigHitDigits = TileSheet.ofTileCount(batch[3].createImage(), 1, 11);
         this.hitDigits = TileSheet.ofTileCount(batch[4].createImage(), 1, 11);
         this.cornerImage = batch[5].createImage();
         this.mapImage = batch[6].createImage();
         // The panels and hit boxes exist only when this branch runs; elsewhere they stay null,
         // which matches paint skipping paintButtons in that case.
         if (GameConfig.touchScreen && GameConfig.phoneModel != 23) {
            batch = loader.loadBatch(new String[]{"ui48.sprite", "ui49.sprite", "map.sprite", "3.png", "3.sprite"});
            AnimationFrame af = new AnimationFrame(batch[0]);
            this.firstSprite = new TilePiece(this.badgeImage, af);
            firstPanel = new AnimatedElement(this.firstSprite, 0, 2, false);
            AnimationFrame af2 = new AnimationFrame(batch[1]);
            this.secondSprite = new TilePiece(this.badgeIcon, af2);
            secondPanel = new AnimatedElement(this.secondSprite, 0, 2, false);
            AnimationFrame af3 = new AnimationFrame(batch[2]);
            this.mapSprite = new TilePiece(this.mapImage, af3);
            mapPanel = new AnimatedElement(this.mapSprite, 0, 2, false);
            this.thirdImage = batch[3].createImage();
            AnimationFrame af4 = new AnimationFrame(batch[4]);
            this.thirdSprite = new TilePiece(this.thirdImage, af4);
            thirdPanel = new AnimatedElement(this.thirdSprite, 0, 2, false);
            // All four panels report to the same handler.
            CommandHandler handler = CommandHandler.getInstance();
            mapPanel.setListener(handler);
            firstPanel.setListener(handler);
            secondPanel.setListener(handler);
            thirdPanel.setListener(handler);
            // Runs last because the boxes are sized from the sprites built just above.
            this.initHitBoxes();
         }

         this.loaded = true;
      }
   }

   /**
    * Clearing loaded makes the next loadAssets rebuild every asset; until then paint must not run,
    * since the sprites and panels it uses are null.
    */
   public void reset() {
      this.pulseSprite = null;
      this.flashSprite = null;
      this.comboDigits = null;
      this.comboImage = null;
      this.healthImage = null;
      this.spareImage = null;
      this.spareMeter = null;
      this.badgeImage = null;
      this.badgeIcon = null;
      this.bigHitIcon = null;
      this.bigHitDigits = null;
      this.hitDigits = null;
      this.cornerImage = null;
      this.thirdSprite = null;
      this.loaded = false;
      mapPanel = null;
      thirdPanel = null;
      firstPanel = null;
      secondPanel = null;
      this.thirdImage = null;
      this.mapSprite = null;
      this.thirdSprite = null;
      this.firstSprite = null;
      this.secondSprite = null;
   }

   private void drawHealthIcon(Graphics g, int x, int y) {
      GameData d = GameData.getInstance();
      CombatActor player = d.player;
      int num = player.health.getValue();
      int den = player.health.getMaxValue();
      int fullHeight = this.healthImage.getHeight();
      // Integer scaling of the icon height by the health fraction: a 30 px icon at 50 of 100
      // health gives height 15, so the clip starts 15 px down and shows only the lower half.
      int height = fullHeight * num / den;
      // Clip the icon to the filled fraction, from the bottom up
      Rect clip = new Rect(x, y + fullHeight - height, this.healthImage.getWidth(), height);
      // Saving and restoring the clip keeps this narrowed clip from cutting off later drawing.
      GraphicsUtils.pushClip(g);
      GraphicsUtils.setClip(g, clip);
      GraphicsUtils.drawImage(g, this.healthImage, x, y, Graphics.TOP | Graphics.LEFT, Sprite.TRANS_NONE);
      GraphicsUtils.popClip(g);
   }

   private void initCells() {
      GameData d = GameData.getInstance();
      MatchScreen player = d.player;
      PageSplitter splitter = player.excitementCells;
      int count = splitter.getPageCount();
      int pageSize = splitter.getPageSize();
      this.cells = new RingNavigator[count];

      for (int i = 0; i < this.cells.length; i++) {
         // Each ring holds one page's worth of cells and all rings share the one flash sprite, so
         // initCells needs loadAssets to have run first.
         this.cells[i] = new RingNavigator(pageSize, true);
         this.cells[i].setView(this.flashSprite, 0, 0);
      }
   }

   private void drawCells(Graphics g, int x, int y) {
      for (int i = 0; i < this.cells.length; i++) {
         // Rings sit 13 px apart; three rings land at x, x+13 and x+26.
         this.cells[i].paint(g, x + i * 13, y);
      }
   }

   public void reinitCells() {
      this.initCells();
   }

   private void drawComboMeter(Graphics g, int x, int y) {
      GameData d = GameData.getInstance();
      MatchScreen player = d.player;
      BoundedValue meter = player.comboMeter;
      int max = meter.getMaxValue();
      int value = meter.getValue();
      int width = 60;
      int height = 5;
      // The dark backing is 3 px wider than the bar so the bar, offset 2 px, sits inside it.
      MenuUi.fillRect(g, x, y + 3, width + 3, height, 0, 60, true);
      int[] gradient = new int[]{15303938, 16445382, 16445382, 16765201};
      // Bar length scales the meter into 60 px: a value of 30 out of 120 draws 15 px.
      this.drawStripes(g, x + 2, y + 3, value * width / max, gradient);
   }

   /**
    * Draws one horizontal line per colour, each a pixel lower than the last, so four colours give
    * a bar 4 px tall.
    */
   public void drawStripes(Graphics g, int x, int y, int width, int[] colors) {
      for (int i = 0; i < colors.length; i++) {
         g.setColor(colors[i]);
         g.drawLine(x, y + i, x + width, y + i);
      }
   }

   /**
    * Order matters where items overlap, since later calls paint over earlier ones.
    */
   public void paint(Graphics g) {
      int iconX = 10;
      int iconY = 15;
      // One phone model shifts the whole cluster 5 px lower.
      if (GameConfig.phoneModel == 9) {
         iconY = 20;
      }

      this.drawComboMeter(g, iconX + 32, iconY - 3);
      this.pulseSprite.draw(g, iconX, iconY + 20);
      this.drawHealthIcon(g, iconX + 2, iconY - 1);
      this.drawCells(g, iconX + 34, iconY + 15);
      this.drawComboCount(g, iconX + 45, iconY + 30);
      this.drawPoints(g, iconX, GameConfig.screenHeight - 4);
      // Non-touch devices and model 23 get the static badges and map image; other touch devices
      // get the tappable panels instead.
      if (!GameConfig.touchScreen || GameConfig.phoneModel == 23) {
         this.drawBadges(g, iconX, iconY + 30);
         g.drawImage(this.mapImage, GameConfig.screenWidth - 57, 10, Graphics.TOP | Graphics.LEFT);
      } else {
         this.paintButtons(g);
      }
   }

   // Experience and money, as text over the bottom left corner
   private void drawPoints(Graphics g, int x, int y) {
      MatchScreen player = GameData.getInstance().player;
      // Money sits on the bottom line and experience one font height above it.
      int height = g.getFont().getHeight();
      GraphicsUtils.drawOutlineString(g, "经验 " + player.experience.getValue(), x, y - height, 15790136, 8402984, Graphics.BOTTOM | Graphics.LEFT);
      GraphicsUtils.drawOutlineString(g, "金钱 " + player.money.getValue(), x, y, 15790136, 8402984, Graphics.BOTTOM | Graphics.LEFT);
   }

   private void drawBadges(Graphics g, int x, int y) {
      GameData d = GameData.getInstance();
      MatchScreen player = d.player;
      int points = player.excitement.getValue();
      // The first badge needs at least 3 excitement points; the second shows only when excitement
      // is full and sits 1 px right of the first.
      if (points >= 3) {
         g.drawImage(this.badgeImage, x, y, Graphics.TOP | Graphics.LEFT);
      }

      if (points == player.excitement.getMaxValue()) {
         g.drawImage(this.badgeIcon, x + this.badgeImage.getWidth() + 1, y, Graphics.TOP | Graphics.LEFT);
      }
   }

   /**
    * Uses the first frame of each sprite for sizes, so it needs the sprites from the touch branch
    * of loadAssets.
    */
   public void initHitBoxes() {
      hitBoxes = new int[][]{
         {GameConfig.screenWidth - 50, 10, this.mapImage.getWidth() + 20, this.mapImage.getHeight() + 20},
         {0, 0, 0, 0},
         {
            GameConfig.halfWidth - this.thirdSprite.getRect(0).width / 2 - 5,
            GameConfig.screenHeight - 5 - this.thirdSprite.getRect(0).height - 10,
            this.thirdSprite.getRect(0).width + 10,
            this.thirdSprite.getRect(0).height + 20
         },
         {10, 65, this.firstSprite.getRect(0).width + 1, this.firstSprite.getRect(0).height + 20},
         {
            12 + this.firstSprite.getRect(0).width + 1 + 1,
            65,
            this.secondSprite.getRect(0).width + 1,
            this.secondSprite.getRect(0).height + 20
         }
      };
   }

   /**
    * Called from paint with isLite false, so every button goes through its panel rather than the
    * raw sprite.
    */
   private void paintButtons(Graphics g) {
      this.paintMapButton(g, false);
      this.paintSpriteButton(g, false);
      this.paintFirstPanel(g, false);
      this.paintSecondPanel(g, false);
   }

   /**
    * Lite mode draws the raw sprite and advances its sub-frame on each call; otherwise the panel
    * does the drawing. Nothing is drawn while a boss is present.
    */
   public void paintMapButton(Graphics g, boolean isLite) {
      if (GameConfig.touchScreen || GameConfig.phoneModel == 23) {
         if (!GameData.getInstance().hasBoss()) {
            if (isLite) {
               this.mapSprite.draw(g, GameConfig.screenWidth - 57, 20);
               this.mapSprite.nextSubIndex();
            } else {
               mapPanel.paint(g, GameConfig.screenWidth - 57, 20, Graphics.TOP | Graphics.LEFT);
            }
         }
      }
   }

   public void paintSpriteButton(Graphics g, boolean isLite) {
      if (GameConfig.touchScreen || GameConfig.phoneModel == 23) {
         if (!GameData.getInstance().hasBoss()) {
            // The bottom-centre button appears only in game mode 2 and, like the map button, not
            // while a boss is present.
            if (MatchScreen.gameMode == 2) {
               if (isLite) {
                  this.thirdSprite.draw(g, GameConfig.halfWidth, GameConfig.screenHeight - 5);
                  this.thirdSprite.nextSubIndex();
               } else {
                  thirdPanel.paint(g, GameConfig.halfWidth, GameConfig.screenHeight - 5, Graphics.BOTTOM | Graphics.HCENTER);
               }
            }
         }
      }
   }

   public void paintFirstPanel(Graphics g, boolean isLite) {
      if (GameConfig.touchScreen || GameConfig.phoneModel == 23) {
         GameData d = GameData.getInstance();
         MatchScreen player = d.player;
         int points = player.excitement.getValue();
         int badgeX = 10;
         int badgeY = 45;
         if (GameConfig.phoneModel == 9) {
            badgeY = 80;
         }

         // Lite mode always draws the badge; otherwise it needs 3 or more points, or the panel
         // must still be pressed, which keeps it on screen while held even if points drop.
         if (isLite) {
            this.firstSprite.draw(g, badgeX, badgeY);
            this.firstSprite.nextSubIndex();
         } else if (points >= 3 || firstPanel.isPressed()) {
            firstPanel.paint(g, badgeX, badgeY, Graphics.TOP | Graphics.LEFT);
         }
      }
   }

   public void paintSecondPanel(Graphics g, boolean isLite) {
      if (GameConfig.touchScreen || GameConfig.phoneModel == 23) {
         GameData d = GameData.getInstance();
         MatchScreen player = d.player;
         int points = player.excitement.getValue();
         int badgeX = 10;
         int badgeY = 45;
         if (GameConfig.phoneModel == 9) {
            badgeY = 80;
         }

         if (isLite) {
            // Placed right after the first badge's frame width plus a 1 px gap, matching
            // drawBadges.
            this.secondSprite.draw(g, badgeX + this.firstSprite.getRect(0).width + 1, badgeY);
            this.secondSprite.nextSubIndex();
         } else if (points == player.excitement.getMaxValue() || secondPanel.isPressed()) {
            secondPanel.paint(g, badgeX + this.firstSprite.getRect(0).width + 1, badgeY, Graphics.TOP | Graphics.LEFT);
         }
      }
   }

   private void drawComboCount(Graphics g, int x, int y) {
      GameData d = GameData.getInstance();
      MatchScreen player = d.player;
      int combo = player.getComboHits();
      int[] digits = Utils.digits(combo);
      // A zero combo draws nothing; otherwise y moves down one tile height plus a pixel, so the
      // bottom-anchored digits and label end just below the given point, with the digits starting
      // right of the label.
      if (combo > 0) {
         y += this.comboDigits.getTileHeight() + 1;
         this.comboDigits.drawTileRow(g, digits, x + this.comboImage.getWidth(), y, 0, Graphics.BOTTOM | Graphics.LEFT);
         g.drawImage(this.comboImage, x, y, Graphics.BOTTOM | Graphics.LEFT);
      }
   }
}
