/*
 * Base for scripted platforms that move between points[0], reached by a slide at upSpeed, and
 * points[1], reached by an accelerated move. Its collision body and drawing are both limited to a
 * band that runs from just above points[0] down to the current position. Actions queue moves only
 * when the object sits exactly on a point, so requests made mid-move are refused. Subclasses must
 * create script and baseRect before updateRect or handleAction run.
 */
package game.event;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

import app.ui.GraphicsUtils;
import app.ui.Rect;
import game.combat.Entity;

public abstract class Trigger extends Actor {
  protected short pause;
  protected short upSpeed;
  protected short downAcceleration;
  protected short lip;
  protected Rect baseRect;
  protected Rect currentRect;

  public void load(DataInputStream stream) throws IOException {
    super.load(stream);
    this.pause = stream.readShort();
    this.upSpeed = stream.readShort();
    this.downAcceleration = stream.readShort();
    this.lip = stream.readShort();
  }

  protected boolean isComingDown() {
    Mover mover = this.script.getCurrent();
    if (mover != null && mover.getMode() == 2 && mover.isDescending()) {
      return true;
    }

    return false;
  }

  public boolean hasComeDown() {
    // True on the step a move ends at point 1. On the next step the queue either starts the
    // following command or, if empty, resets currentOp to 0.
    if (this.isAtPoint(1) && this.script.isIdle() && this.script.getCurrentOp() == 2) {
      return true;
    }

    return false;
  }

  protected Rect computeRect() {
    Rect rect = new Rect();
    int boardIndex = this.view.getBoardIndex();
    int tileHeight = this.view.board.getFrameRect(boardIndex, 0).height;
    int tileLeft = this.view.board.getFrameRect(boardIndex, 0).x;
    int tileWidth = this.view.board.getFrameRect(boardIndex, 0).width;

    rect.x = this.getX() + tileLeft;
    rect.width = tileWidth;
    // Example: points[0] y 100, tile height 16, lip 4 and current y 140 give a band starting at y
    // 112 with height 44.
    rect.y = this.points[0][1] + tileHeight - this.lip;
    rect.height = this.getY() + tileHeight - rect.y;

    return rect;
  }

  protected void updateRect() {
    this.currentRect = this.computeRect();

    Rect local = new Rect(this.currentRect);
    // The body rectangle is relative to the actor, so the band is moved into actor-local
    // coordinates before being cut to baseRect.
    local.translate(-this.getX(), -this.getY());

    Rect clip = this.baseRect.intersection(local);
    this.body.setRectTo(clip);
  }

  protected void onMoved() {
  }

  public boolean handleAction(int action) {
    boolean handled = false;
    switch (action) {
    case 1:
      if (this.isAtPoint(1)) {
        this.scriptSlide(0, this.upSpeed);
        handled = true;
      }
      break;

    case 2:
      if (this.isAtPoint(0)) {
        this.scriptAccelerate(1, this.downAcceleration);
        handled = true;
      }
      break;

    case 3:
      if (this.isAtPoint(0)) {
        this.scriptAccelerate(1, this.downAcceleration);
        handled = true;
      } else if (this.isAtPoint(1)) {
        this.scriptSlide(0, this.upSpeed);
        handled = true;
      }
      break;

    case 4:
      if (this.isAtPoint(1)) {
        this.scriptSlide(0, this.upSpeed);
        this.scriptPause(this.pause);
        this.scriptAccelerate(1, this.downAcceleration);
        handled = true;
      }
      break;

    default:
      break;
    }

    return handled;
  }

  public void draw(Graphics g) {
    GraphicsUtils.pushClip(g);

    Rect rect = new Rect(this.currentRect);
    rect.x = Entity.map.getPosition().toLocalX(rect.x);
    rect.y = Entity.map.getPosition().toLocalY(rect.y);
    
    g.setClip(rect.x, rect.y, rect.width, rect.height);

    super.draw(g);
    GraphicsUtils.popClip(g);
  }
}
