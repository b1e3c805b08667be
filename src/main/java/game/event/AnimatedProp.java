/*
 * An object with a three-state life. In state 1 it runs its script. Being stood on moves a
 * crumbling one to state 2, where a timer counts down from duration while the script keeps
 * running. At zero it enters state 3, and it finishes when that animation reaches its last
 * sub-index. An optional second picture follows the same states, using sequences 6 to 8 instead of
 * 0 to 2. init must run after load, because it builds the second picture and sets the timer.
 */
package game.event;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

import app.ui.AnimationFrame;
import app.ui.TilePiece;
import game.Scene;

public abstract class AnimatedProp extends Actor {
  private boolean crumbles;
  private short duration;
  private boolean startActive;
  private short timer;
  protected boolean hasSecondPicture;
  private TilePiece secondPicture;

  public void load(DataInputStream stream) throws IOException {
    super.load(stream);
    this.crumbles = stream.readBoolean();
    this.duration = stream.readShort();
    this.hasSecondPicture = stream.readBoolean();
    this.startActive = stream.readBoolean();
  }

  public void init() {
    if (this.hasSecondPicture) {
      // imageId is 1-based here, so imageId 3 uses tileImages[2] and spriteInfos[2].
      int index = this.imageId - 1;

      Image image = Scene.getInstance().tileImages[index];
      AnimationFrame frame = Scene.getInstance().spriteInfos[index];

      this.secondPicture = new TilePiece(image, frame);
    }

    this.setState((byte)1);
    this.stepToTile(this.bodyFrame);
    this.timer = this.duration;

    if (this.startActive) {
      this.activate();
    } else {
      this.deactivate();
    }
  }

  public void setStateAndFacing(byte state, byte facing) {
    switch(state) {
    case 1:
      this.view.setIndex(this.sequence(0));
      if (this.secondPicture != null) {
        this.secondPicture.setIndex(this.sequence(6));
      }
      break;

    case 2:
      this.view.setIndex(this.sequence(1));
      if (this.secondPicture != null) {
        this.secondPicture.setIndex(this.sequence(7));
      }
      break;

    case 3:
      this.view.setIndex(this.sequence(2));
      if (this.secondPicture != null) {
        this.secondPicture.setIndex(this.sequence(8));
      }
      break;

    default:
      break;
    }
  }

  protected void updateLogic() {
    switch(this.getState()) {
    case 1:
      this.advanceScript();
      break;

    case 2:
      this.advanceScript();

      // The decrement comes before the test, so duration 30 leaves state 2 on the 30th update and
      // duration 0 leaves it on the first.
      this.timer--;

      if (this.timer <= 0) {
        this.setState((byte)3);
      }
      break;

    case 3:
      if (this.view.isLastSubIndex()) {
        this.setFinished(true);
      }
      break;
    }
  }

  public void onStoodOn() {
    if (this.crumbles) {
      // Staying in state 2 stops repeated contact from restarting the running timer.
      if (this.getState() == 2) {
        return;
      }
      this.setState((byte)2);
    }
  }

  public boolean isCrumbling() {
    return this.getState() == 3;
  }

  public boolean handleAction(int action) {
    return this.handleToggle(action);
  }

  public boolean isOpen() {
    return this.isCrumbling();
  }
}
