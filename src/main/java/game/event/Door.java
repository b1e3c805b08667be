/*
 * An invisible region object. Action 1 limits the map renderer to the rectangle spanned by
 * points[0] and points[1] plus one cell, and action 2 removes that limit; draw does nothing.
 */
package game.event;

import javax.microedition.lcdui.Graphics;

import game.GameplayController;
import game.combat.Entity;

public class Door extends Actor {
  public Door() {
    this.objectKind = 22;
    this.type = 0;
  }

  public void init() {
    this.alignTo(Graphics.TOP | Graphics.LEFT);
  }

  public void setRegion() {
    int width = Entity.map.getCellWidth();
    int height = Entity.map.getCellHeight();

    short left = this.points[0][0];
    short top = this.points[0][1];
    // Adding one cell makes the far point's cell part of the region.
    int right = this.points[1][0] + width;
    int bottom = this.points[1][1] + height;

    GameplayController.getInstance().mapRenderer.setBounds(left, top, right, bottom);
  }

  public void clearRegion() {
    GameplayController.getInstance().mapRenderer.resetBounds();
  }

  public boolean handleAction(int action) {
    boolean handled = false;
    switch(action) {
    case 1:
      this.setRegion();
      handled = true;
      break;

    case 2:
      this.clearRegion();
      handled = true;
    }

    return handled;
  }

  public void draw(Graphics g) {
  }
}
