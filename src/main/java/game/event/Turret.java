/*
 * A Trigger that can cycle endlessly between its points and hurts the player. It builds its script
 * in init and refreshes its band each frame from the script position. While descending it crushes
 * the player with maximum damage through the crush edge, and it applies edgeDamage through the
 * hurt edge. The hurt and crush edges are frame rectangles 1 and 2 of its body frame.
 */
package game.event;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

import app.ui.Rect;
import game.GameData;
import game.Scene;
import game.combat.Entity;
import game.combat.MatchScreen;

public class Turret extends Trigger {
  private Rect hurtEdge;
  private Rect crushEdge;
  private short edgeDamage;
  private boolean cycles;

  public Turret() {
    this.objectKind = 6;
    this.type = 2;
  }

  public void load(DataInputStream stream) throws IOException {
    super.load(stream);
    this.edgeDamage = stream.readShort();
    this.cycles = stream.readBoolean();
  }

  public void init() {
    this.alignTo(Graphics.BOTTOM | Graphics.LEFT);

    this.script = new ActionQueue();
    this.scriptStartAt(this.pointIndex);

    if (this.cycles) {
      // Endless back-and-forth cycle between the two points
      this.scriptLoopForever();
      this.scriptAccelerate(1, this.downAcceleration);
      this.scriptPause(this.pause);
      this.scriptSlide(0, this.upSpeed);
      this.scriptPause(this.pause);
      this.scriptLoopEnd();
    }

    this.focusOnPoint();

    this.setState((byte)1);
    this.stepToTile(this.bodyFrame);

    // Taken after stepToTile, so it holds the body rectangle of the chosen frame; updateRect later
    // cuts it to the band.
    this.baseRect = new Rect(this.body.getRect());
    this.currentRect = this.computeRect();

    int frame = this.getBodyFrame();
    this.hurtEdge = this.view.board.getFrameRect(frame, 1);
    this.crushEdge = this.view.board.getFrameRect(frame, 2);
  }

  public void setStateAndFacing(byte state, byte facing) {
    switch(state) {
    case 1:
      this.view.setIndex(this.sequence(0));
      break;
    }
  }

  protected void updateLogic() {
    this.advanceScript();
    this.updateRect();

    // Collision checking runs only on the single frame when hasComeDown is true, just after a
    // descent ends at point 1.
    if (this.edgeDamage > 0 && this.hasComeDown()) {
      Scene.getInstance().checkCollision(this);
    }

    MatchScreen player = GameData.getInstance().player;
    // Both player hits below apply only when the player activates objects.
    if (!player.activatesObjects()) {
      return;
    }

    if (this.isComingDown() && Entity.overlapsTile(player, this.adjustedRect(this.crushEdge))) {
      this.hurtAndPush(player, 32767, 8);
    }

    if (this.edgeDamage > 0 && Entity.overlapsTile(player, this.adjustedRect(this.hurtEdge))) {
      this.hurtAndPush(player, this.edgeDamage, 8);
    }
  }
}
