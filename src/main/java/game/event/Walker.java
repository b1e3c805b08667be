/*
 * A breakable object that stands at its starting point and can fall. smash() puts it in state 2,
 * and when that animation reaches its last sub-index it finishes and drops items from dropGroup.
 * While stationary is true, which init sets, it does not move; otherwise mode 1 checks its support
 * and mode 2 falls under gravity. Packets with id 305 set its active flag, and unlike Actor its
 * handlePacket does not set commandDone.
 */
package game.event;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

import game.carousel.Slot;
import game.combat.Entity;

public class Walker extends Actor {
  private boolean waiting;
  private int dropGroup;
  public boolean stationary;

  public Walker() {
    this.objectKind = 9;
    this.type = 1;
  }

  public void copyFrom(Walker other) {
    super.copyFrom(other);
    this.waiting = other.waiting;
    this.dropGroup = other.dropGroup;
  }

  public void load(DataInputStream stream) throws IOException {
    super.load(stream);
    this.waiting = stream.readBoolean();
    this.dropGroup = stream.readInt();
  }

  public void init() {
    this.alignTo(Graphics.BOTTOM | Graphics.HCENTER);
    this.focusOnPoint();

    this.setState((byte)1);
    this.stepToTile(this.bodyFrame);
    this.stationary = true;

    this.setMode((byte)2);
  }

  public void setStateAndFacing(byte state, byte facing) {
    switch(state) {
    case 1:
      this.view.setIndex(this.sequence(0));
      break;

    case 2:
      this.view.setIndex(this.sequence(1));
      break;
    }
  }

  protected void updateLogic() {
    switch (this.getState()) {
    case 2:
      if (this.view.isLastSubIndex()) {
        this.setFinished(true);
        this.dropItem(this.dropGroup, 0);
      }
      break;
    }

    // The break check above runs even while stationary, so a smashed object still finishes.
    if (this.stationary) {
      return;
    }

    switch (this.getMode()) {
    case 1:
      this.checkSupport();
      break;

    case 2:
      this.fall();
      break;
    }
  }

  private void fall() {
    this.setGravity(Entity.gravity, Entity.maxFallSpeed);
    this.moveHalfStep();
    this.slide((byte)1, 1, 1);
  }

  protected boolean canFinish() {
    // Finishing is allowed only with ground below, and onFinish then starts a fall.
    if (this.hasGroundBelow()) {
      return true;
    }

    return false;
  }

  protected void onFinish() {
    this.startFalling();
  }

  public void smash() {
    this.setState((byte)2);
  }

  public boolean isBreaking() {
    return this.getState() == 2;
  }

  public boolean canInterrupt() {
    // Inactive walkers can always be interrupted; active ones only when waiting, read from the
    // level data, is set.
    if (!this.active) {
      return true;
    }
    return this.waiting;
  }

  public void onPacket(Slot slot) {
    switch (slot.id) {
    case 305:
      this.applyActiveFlag(slot);
      break;
    }
  }

  public boolean handlePacket(Slot slot) {
    boolean handled = false;
    switch (slot.id) {
    case 305:
      handled = this.isReady(slot);
      break;

    default:
      break;
    }

    return handled;
  }

  public boolean isDying() {
    return this.isBreaking();
  }

  public boolean isDead() {
    return this.isFinished();
  }
}
