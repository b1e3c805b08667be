/*
 * Moves the map view each tick, either by following an entity or by stepping toward a fixed point,
 * then refreshes the map and runs any active shake. The margins are static and must be read by
 * readMargins() before any view position is computed, since the on-screen anchors derive from them
 * and from the screen size. In follow mode, x moves only when the target reports an x change and
 * leads by twice the target's step, while y is smoothed toward the target's anchor row.
 */
package game.combat;

import layout.Oscillator;
import layout.Position;
import app.ui.GameConfig;
import game.Viewport;
import java.io.DataInputStream;
import java.io.IOException;

public class CameraController {
   private static short sideMargin;
   private static short bottomMargin;
   private static short blockedBottomMargin;
   private static short leftFacingScreenX;
   private static short screenY;
   private static short blockedScreenY;
   private byte mode;
   private Position view;
   private Viewport map;
   private Oscillator shake;
   private Entity target;
   private int targetX;
   private int targetY;
   private int speedX;
   private int speedY;
   private boolean arrived;

   /**
    * Reads three shorts in order: side margin, bottom margin, then bottom margin while blocked. A
    * target facing 3 is anchored at screenWidth minus the side margin, and any other target at the
    * side margin.
    */
   public static void readMargins(DataInputStream stream) throws IOException {
      sideMargin = stream.readShort();
      bottomMargin = stream.readShort();
      blockedBottomMargin = stream.readShort();
      leftFacingScreenX = (short)(GameConfig.screenWidth - sideMargin);
      screenY = (short)(GameConfig.screenHeight - bottomMargin);
      blockedScreenY = (short)(GameConfig.screenHeight - blockedBottomMargin);
   }

   public CameraController(Position view, Viewport map, Oscillator shake) {
      this.view = view;
      this.map = map;
      this.shake = shake;
   }

   /**
    * In mode 0 neither branch runs, but the map is still refreshed and the shake still ticks.
    */
   public void update() {
      if(this.mode == 1) {
         this.updateFollow();
      } else if(this.mode == 2) {
         this.stepToward();
      }

      this.applyCamera();
   }

   /**
    * With snap, the map position jumps straight to the target's anchor instead of catching up.
    */
   public void follow(Entity target, boolean snap) {
      this.mode = 1;
      this.target = target;
      if(snap) {
         int x = this.targetViewX();
         int y = this.targetViewY();
         this.map.getPosition().reset(x, y);
      }

   }

   private void updateFollow() {
      // The flag is cleared here, so each x change of the target moves the view once.
      if(this.target.xChanged) {
         this.moveTowardTarget();
         this.target.xChanged = false;
      }

      this.followY();
   }

   // Leads the view in the direction of movement, keeping the target within the side margins.
   private void moveTowardTarget() {
      if(this.map.isActive()) {
         short previousX = this.target.getPrevX();
         int currentX = this.target.getX();
         int delta = currentX - previousX;
         int viewX = this.view.getX();
         // Example: side margin 40, target moving from 100 to 104, view at 70. newX is 78, which
         // leaves the target 26 from the left edge, so newX is pulled back to 64.
         int newX = viewX + delta * 2;
         if(delta > 0) {
            if(currentX - newX < sideMargin) {
               newX = currentX - sideMargin;
            }
         } else if(delta < 0 && currentX - newX > leftFacingScreenX) {
            newX = currentX - leftFacingScreenX;
         }

         this.view.setX(newX);
      }
   }

   private void followY() {
      this.view.smoothY(this.targetViewY());
   }

   private int targetViewX() {
      return viewXFor(this.target);
   }

   public static int viewXFor(Entity actor) {
      // Facing 3 keeps the actor near the right side of the screen; any other facing keeps it near
      // the left side.
      short screenX = actor.getFacing() == 3?leftFacingScreenX:sideMargin;
      return actor.getX() - screenX;
   }

   private int targetViewY() {
      return viewYFor(this.target);
   }

   public static int viewYFor(Entity actor) {
      short onScreenY = screenY;
      if(actor.isBlocked()) {
         onScreenY = blockedScreenY;
      }

      return actor.getY() - onScreenY;
   }

   public int focusX(Entity actor) {
      return viewXFor(actor) + this.view.getWidth() / 2;
   }

   public int focusY(Entity actor) {
      return viewYFor(actor) + this.view.getHeight() / 2;
   }

   /**
    * x and y give a centre point; clampTarget() turns them into the view's top-left corner.
    */
   public void moveTo(int x, int y, int speedX, int speedY, boolean snap) {
      this.mode = 2;
      this.targetX = x;
      this.targetY = y;
      this.speedX = speedX;
      this.speedY = speedY;
      this.clampTarget();
      if(snap) {
         this.map.getPosition().reset(this.targetX, this.targetY);
         this.arrived = true;
      }

   }

   public boolean hasArrived() {
      return this.arrived;
   }

   // Centers the view on the target point and keeps it inside the map bounds.
   private void clampTarget() {
      int width = this.view.getWidth();
      int height = this.view.getHeight();
      this.targetX -= width / 2;
      this.targetY -= height / 2;
      int left = this.map.getMinX();
      int right = this.map.getMaxX();
      int top = this.map.getMinY();
      int bottom = this.map.getMaxY();
      // When the view is wider than the map, the left edge wins because it is tested first; top
      // wins over bottom in the same way.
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
         // Each axis moves by its speed and stops on the target without overshoot. An axis with
         // zero speed that is not yet on target keeps arrived false.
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
      this.map.refresh();
      if(this.shake.isActive()) {
         this.shake.tick();
      }

   }
}
