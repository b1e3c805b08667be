/*
 * Caches effect graphics in a static table and keeps the live effect actors of one shared pool in
 * three vectors that are updated and drawn separately. loadImages fills the table once from the
 * resource archive opened as "/r10", and it loads again only after clearImages empties the table
 * and clears the loaded flag. getImage and getSprite return null for an id that was never loaded.
 * Effects enter through addEffect or addEffectAt and are sorted into a vector by layerOf. Each
 * call to update advances every vector and drops finished actors, and the three draw methods let
 * the caller choose the paint order of the vectors.
 */
package game;

import app.ui.AnimationFrame;
import app.ui.GameConfig;
import app.ui.MediaResource;
import app.ui.PieceRenderer;
import app.ui.ResourceLoader;
import game.combat.Actor;
import game.combat.Entity;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class EffectPool {
   private static EffectPool instance;
   // Keyed by id * 3 (image), id * 3 + 1 (sprite) and id * 3 + 2 (pieces).
   private static Hashtable images = new Hashtable();
   /**
    * Effect ids whose files loadImages requests; the same eight values appear literally in its id
    * array.
    */
   public static int typeOne = 1;
   public static int typeSeven = 7;
   public static int typeEight = 8;
   public static int typeTen = 10;
   public static int typeSixteen = 16;
   public static int typeTwentyOne = 21;
   public static int typeTwentyThree = 23;
   public static int typeForty = 40;
   /**
    * Guards loadImages so that repeated calls do not reload; clearImages resets it.
    */
   private static boolean loaded = false;
   public Vector plainEffects = new Vector();
   public Vector topEffects = new Vector();
   public Vector lowEffects = new Vector();

   private EffectPool() {
   }

   public static EffectPool getInstance() {
      if (instance == null) {
         instance = new EffectPool();
      }

      return instance;
   }

   public static void loadImages() {
      if (!loaded) {
         int[] ids = new int[]{1, 7, 8, 10, 16, 21, 23, 40};
         loadSprites(ids);
         loaded = true;
      }
   }

   public static void clearImages() {
      images.clear();
      loaded = false;
   }

   public static Image getImage(int id) {
      // The image for an id lives at key id * 3, so id 7 is stored at 21.
      Integer key = new Integer(id * 3);
      return (Image)images.get(key);
   }

   public static AnimationFrame getSprite(int id) {
      Integer key = new Integer(id * 3 + 1);
      return (AnimationFrame)images.get(key);
   }

   private static void loadSprites(int[] ids) {
      ResourceLoader loader = new ResourceLoader("/r10", false);
      int count = ids.length;
      // The first half holds the png names and the second half the sprite names, so resources[i]
      // and resources[i + count] belong to the same id; with ids {1, 7} the names are e1.png,
      // e7.png, e1.sprite, e7.sprite.
      String[] names = new String[count << 1];

      int i;
      for (i = 0; i < count; ++i) {
         names[i] = new StringBuffer().append("e").append(ids[i]).append(".png").toString();
         names[i + count] = new StringBuffer().append("e").append(ids[i]).append(".sprite").toString();
      }

      // loadBatch has to return resources in the order of names, because both loops below index
      // the result by position.
      MediaResource[] resources = loader.loadBatch(names);

      for (i = 0; i < count; ++i) {
         Image image = resources[i].createImage();
         Integer key = new Integer(ids[i] * 3);
         images.put(key, image);
         if (GameConfig.debugMode && ids[i] == 2) {
            PieceRenderer pieces = resources[i].createRenderer();
            key = new Integer(ids[i] * 3 + 2);
            images.put(key, pieces);
         }

         AnimationFrame sprite = new AnimationFrame(resources[i + count]);
         key = new Integer(ids[i] * 3 + 1);
         images.put(key, sprite);
      }

   }

   public void reset(boolean clearCache) {
      if (clearCache) {
         clearImages();
      }

      // Live effects are dropped whether or not the image cache is cleared.
      this.plainEffects.removeAllElements();
      this.topEffects.removeAllElements();
      this.lowEffects.removeAllElements();
   }

   public Actor addEffect(byte type, byte facing, int x, int y) {
      // Type 0 creates nothing and returns null, so callers must check the result before using it.
      if (type == 0) {
         return null;
      } else {
         Actor effect = Actor.createAt(type, facing, x, y);
         this.addByKind(effect);
         return effect;
      }
   }

   public Actor addEffectAt(byte type, byte facing, Entity target) {
      if (type == 0) {
         return null;
      } else {
         Actor effect = Actor.createFollowing(type, facing, target);
         this.addByKind(effect);
         return effect;
      }
   }

   private void addByKind(Actor effect) {
      byte layer = this.layerOf(effect.getKind());
      if (layer == 1) {
         this.topEffects.addElement(effect);
      } else if (layer == 2) {
         this.lowEffects.addElement(effect);
      } else {
         this.plainEffects.addElement(effect);
      }

   }

   public Vector listFor(int kind) {
      Vector result = null;
      byte layer = this.layerOf(kind);
      if (layer == 1) {
         result = this.filterByKind(this.topEffects, kind);
      } else if (layer == 2) {
         result = this.filterByKind(this.lowEffects, kind);
      } else {
         result = this.filterByKind(this.plainEffects, kind);
      }

      return result;
   }

   public Actor findEffect(int kind, int kind4) {
      Actor result = null;
      byte layer = this.layerOf(kind);
      if (layer == 1) {
         result = this.findIn(this.topEffects, kind, kind4);
      } else if (layer == 2) {
         result = this.findIn(this.lowEffects, kind, kind4);
      } else {
         result = this.findIn(this.plainEffects, kind, kind4);
      }

      return result;
   }

   private Vector filterByKind(Vector effects, int kind) {
      Vector result = new Vector();

      // Walks from the end, so the result lists the most recently added matches first.
      for (int i = effects.size() - 1; i >= 0; --i) {
         Actor effect = (Actor)effects.elementAt(i);
         if (effect.getKind() == kind) {
            result.addElement(effect);
         }
      }

      return result;
   }

   private Actor findIn(Vector effects, int kind, int kind4) {
      // Searching from the end returns the most recently added actor that matches both kind and
      // effect type.
      for (int i = effects.size() - 1; i >= 0; --i) {
         Actor effect = (Actor)effects.elementAt(i);
         if (effect.getKind() == kind && effect.getEffectType() == kind4) {
            return effect;
         }
      }

      return null;
   }

   // Kind 46 is drawn on the top layer, everything else on the plain layer.
   private byte layerOf(int kind) {
      byte layer = 0;
      // Case 46 has no break: it sets layer 1 and falls into the shared return.
      switch (kind) {
         case 46:
            layer = 1;
         case 47:
         default:
            return layer;
      }
   }

   private void updateList(Vector effects) {
      // Iterating backward lets removeElementAt run without skipping the element that shifts into
      // the freed index.
      for (int i = effects.size() - 1; i >= 0; --i) {
         Actor effect = (Actor)effects.elementAt(i);
         effect.update();
         if (effect.isFinished()) {
            effects.removeElementAt(i);
         }
      }

   }

   public void update() {
      this.updateList(this.topEffects);
      this.updateList(this.plainEffects);
      this.updateList(this.lowEffects);
   }

   public void drawTop(Graphics g) {
      Entity.drawVisible(g, this.topEffects);
   }

   public void drawPlain(Graphics g) {
      Entity.drawVisible(g, this.plainEffects);
   }

   public void drawLow(Graphics g) {
      Entity.drawVisible(g, this.lowEffects);
   }
}
