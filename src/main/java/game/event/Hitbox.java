/*
 * A rectangular trigger area tested against combat actors. A plain hitbox reports any overlap.
 * With sidesEnabled it reports only an actor that crossed an enabled edge between its previous and
 * current position. Scrolling areas are shifted by the map position before testing. disable()
 * silences collisions, and isLeaving() is true only while disabled and once the actor no longer
 * overlaps.
 */
package game.event;

import java.io.DataInputStream;
import java.io.IOException;

import app.ui.Rect;
import game.combat.Entity;
import game.combat.CombatActor;

public class Hitbox {
  public short id;
  public boolean sidesEnabled;
  public boolean checkLeft;
  public boolean checkRight;
  public boolean checkTop;
  public boolean checkBottom;
  public boolean scrolls;
  private boolean disabled;
  private Rect area;

  public Hitbox() {
    this.id = 0;
    this.area = new Rect();
    this.sidesEnabled = false;
    this.checkLeft = true;
    this.checkRight = true;
    this.checkTop = true;
    this.checkBottom = true;
    this.scrolls = false;
  }

  public Hitbox(Hitbox other) {
    this.id = other.id;
    this.area = new Rect(other.getArea());
    this.sidesEnabled = other.sidesEnabled;
    this.checkLeft = other.checkLeft;
    this.checkRight = other.checkRight;
    this.checkTop = other.checkTop;
    this.checkBottom = other.checkBottom;
    this.scrolls = other.scrolls;
  }

  /**
   * Only the flags are read; the area is set separately through setArea().
   */
  public void load(DataInputStream stream) throws IOException {
    this.id = stream.readShort();
    this.sidesEnabled = stream.readBoolean();
    this.checkLeft = stream.readBoolean();
    this.checkRight = stream.readBoolean();
    this.checkTop = stream.readBoolean();
    this.checkBottom = stream.readBoolean();
    this.scrolls = stream.readBoolean();
  }

  public void setArea(Rect rect) {
    this.area.copyFrom(rect);
  }

  private Rect getShiftedArea(CombatActor actor) {
    Rect rect = new Rect(this.area);

    if (this.scrolls) {
      rect.translate(Entity.map.getPosition().getX(), Entity.map.getPosition().getY());
    }

    return rect;
  }

  // With sidesEnabled, only counts as a hit when the actor crossed an enabled edge this frame
  public boolean collidesWith(CombatActor actor) {
    if (!this.disabled) {
      Rect rect = this.getShiftedArea(actor);
  
      if (actor.overlapsBox(rect)) {
        if (!this.sidesEnabled) {
          return true;
        }

        int x = actor.getX();
        int y = actor.getY();
        short prevX = actor.getPrevX();
        short prevY = actor.getPrevY();

        int left = rect.x;
        int right = rect.x + rect.width;
        int top = rect.y;
        int bottom = rect.y + rect.height;

        // Example: left edge 100, previous x 96 and current x 102 give a hit through checkLeft.
        // Each test is strict on the previous side, so an actor that was already exactly on the
        // edge does not count.
        if (this.checkLeft && prevX < left && x >= left) {
          return true;
        }

        if (this.checkRight && prevX > right && x <= right) {
          return true;
        }

        if (this.checkTop && prevY < top && y >= top) {
          return true;
        }

        if (this.checkBottom && prevY > bottom && y <= bottom) {
          return true;
        }
      }
    }

    return false;
  }

  public boolean isLeaving(CombatActor actor) {
    if (this.disabled && !actor.overlapsBox(this.getShiftedArea(actor))) {
      return true;
    }

    return false;
  }

  public void disable() {
    this.disabled = true;
  }

  public void enable() {
    this.disabled = false;
  }

  public Rect getArea() {
    return this.area;
  }
}
