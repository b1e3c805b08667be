package game.event;

import java.io.DataInputStream;
import java.io.IOException;

import app.ui.Rect;
import game.GameData;
import game.Scene;
import game.combat.Actor2;
import game.combat.PlayerActor;

public class Turret extends Trigger {
  private Rect rectA;
  private Rect rectB;
  private short range;
  private boolean armed;

  public Turret() {
    this.kind2 = 6;
    this.type = 2;
  }

  public void load(DataInputStream stream) throws IOException {
    super.load(stream);
    this.range = stream.readShort();
    this.armed = stream.readBoolean();
  }

  public void init() {
    this.alignTo(36);

    this.script = new ActionQueue();
    this.scriptMoveTo(this.pointIndex);

    if (this.armed) {
      // Endless back-and-forth cycle between the two points
      this.scriptIdle();
      this.scriptStep(1, this.frameB);
      this.scriptPause(this.initialAnim);
      this.scriptSlide(0, this.frameA);
      this.scriptPause(this.initialAnim);
      this.scriptEnd();
    }

    this.focusOnPoint();

    this.setState((byte)1);
    this.stepToTile(this.spriteIndex);

    this.baseRect = new Rect(this.body.getRect());
    this.currentRect = this.computeRect();

    int sprite = this.getSprite();
    this.rectA = this.view.board.getFrameRect(sprite, 1);
    this.rectB = this.view.board.getFrameRect(sprite, 2);
  }

  public void setStateAndFacing(byte state, byte facing) {
    switch(state) {
    case 1:
      this.view.setIndex(this.offsetX(0));
      break;
    }
  }

  protected void updateLogic() {
    this.advanceScript();
    this.updateRect();

    if (this.range > 0 && this.isTriggered()) {
      Scene.getInstance().checkCollision(this);
    }

    PlayerActor player = GameData.getInstance().player;
    if (!player.activatesObjects()) {
      return;
    }

    if (this.hasReadyTarget() && Actor2.overlapsTile(player, this.adjustedRect(this.rectB))) {
      this.affectTarget(player, 32767, 8);
    }

    if (this.range > 0 && Actor2.overlapsTile(player, this.adjustedRect(this.rectA))) {
      this.affectTarget(player, this.range, 8);
    }
  }
}
