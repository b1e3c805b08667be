package game.combat;

import layout.Oscillator;
import layout.Position;
import app.ui.GameConfig;
import game.Viewport;
import java.io.DataInputStream;
import java.io.IOException;

public class CameraController {
   private static short nearGap;
   private static short farGap;
   private static short centerGap;
   private static short nearLimit;
   private static short farLimit;
   private static short centerLimit;
   private byte mode;
   private Position view;
   private Viewport world;
   private Oscillator follower;
   private Entity target;
   private int targetX;
   private int targetY;
   private int speedX;
   private int speedY;
   private boolean arrived;

   public static void readLimits(DataInputStream stream) throws IOException {
      nearGap = stream.readShort();
      farGap = stream.readShort();
      centerGap = stream.readShort();
      nearLimit = (short)(GameConfig.screenWidth - nearGap);
      farLimit = (short)(GameConfig.screenHeight - farGap);
      centerLimit = (short)(GameConfig.screenHeight - centerGap);
   }

   public CameraController(Position view, Viewport world, Oscillator follower) {
      this.view = view;
      this.world = world;
      this.follower = follower;
   }

   public void update() {
      if(this.mode == 1) {
         this.updateFollow();
      } else if(this.mode == 2) {
         this.stepToward();
      }

      this.applyCamera();
   }

   public void follow(Entity target, boolean snap) {
      this.mode = 1;
      this.target = target;
      if(snap) {
         int x = this.computeTarget();
         int y = this.currentOffset();
         this.world.getPosition().reset(x, y);
      }

   }

   private void updateFollow() {
      if(this.target.xChanged) {
         this.moveTowardTarget();
         this.target.xChanged = false;
      }

      this.applyScroll();
   }

   // Leads the view in the direction of movement, keeping the target within the side margins.
   private void moveTowardTarget() {
      if(this.world.isActive()) {
         short previousX = this.target.getPrevX();
         int currentX = this.target.getX();
         int delta = currentX - previousX;
         int viewX = this.view.getX();
         int newX = viewX + delta * 2;
         if(delta > 0) {
            if(currentX - newX < nearGap) {
               newX = currentX - nearGap;
            }
         } else if(delta < 0 && currentX - newX > nearLimit) {
            newX = currentX - nearLimit;
         }

         this.view.setX(newX);
      }
   }

   private void applyScroll() {
      int offsetY = this.currentOffset();
      this.view.smoothY(offsetY);
   }

   private int computeTarget() {
      return computeOffset(this.target);
   }

   public static int computeOffset(Entity actor) {
      short gap = actor.getFacing() == 3?nearLimit:nearGap;
      return actor.getX() - gap;
   }

   private int currentOffset() {
      return offsetOf(this.target);
   }

   public static int offsetOf(Entity actor) {
      short limit = farLimit;
      if(actor.isBlocked()) {
         limit = centerLimit;
      }

      return actor.getY() - limit;
   }

   public int focusX(Entity actor) {
      return computeOffset(actor) + this.view.getWidth() / 2;
   }

   public int focusY(Entity actor) {
      return offsetOf(actor) + this.view.getHeight() / 2;
   }

   public void setTarget(int x, int y, int speedX, int speedY, boolean snap) {
      this.mode = 2;
      this.targetX = x;
      this.targetY = y;
      this.speedX = speedX;
      this.speedY = speedY;
      this.clampTarget();
      if(snap) {
         this.world.getPosition().reset(this.targetX, this.targetY);
         this.arrived = true;
      }

   }

   public boolean hasArrived() {
      return this.arrived;
   }

   // Centers the view on the target point and keeps it inside the world bounds.
   private void clampTarget() {
      int width = this.view.getWidth();
      int height = this.view.getHeight();
      this.targetX -= width / 2;
      this.targetY -= height / 2;
      int left = this.world.getMinX();
      int right = this.world.getMaxX();
      int top = this.world.getMinY();
      int bottom = this.world.getMaxY();
      if(this.targetX < left) {
         this.targetX = left;
      } else if(this.targetX + width > right) {
         this.targetX = right - width;
      }

      if(this.targetY < top) {
         this.targetY = top;
      } else if(this.targetY + height > bottom) {
         this.targetY = bottom - height;
      }

      int viewX = this.view.getX();
      int viewY = this.view.getY();
      this.view.reset(viewX, viewY);
      this.arrived = false;
   }

   private void stepToward() {
      if(!this.arrived) {
         int x = this.view.getX();
         int y = this.view.getY();
         if(x < this.targetX) {
            x += this.speedX;
            if(x > this.targetX) {
               x = this.targetX;
            }
         } else if(x > this.targetX) {
            x -= this.speedX;
            if(x < this.targetX) {
               x = this.targetX;
            }
         }

         if(y < this.targetY) {
            y += this.speedY;
            if(y > this.targetY) {
               y = this.targetY;
            }
         } else if(y > this.targetY) {
            y -= this.speedY;
            if(y < this.targetY) {
               y = this.targetY;
            }
         }

         this.view.setX(x);
         this.view.setY(y);
         if(x == this.targetX && y == this.targetY) {
            this.view.reset(this.targetX, this.targetY);
            this.arrived = true;
         }
      }

   }

   private void applyCamera() {
      this.world.refresh();
      if(this.follower.isActive()) {
         this.follower.tick();
      }

   }
}
