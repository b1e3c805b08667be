/*
 * A static map object placed on its starting point and shown with its first sequence. An animated
 * flag read from the level switches it to type 3, so Actor.update advances and steps back its
 * animation each frame.
 */
package game.event;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public class Gate extends Actor {
  private boolean animated;

  public Gate() {
    this.objectKind = 40;
    this.type = 1;
  }

  public void load(DataInputStream stream) throws IOException {
    super.load(stream);
    this.animated = stream.readBoolean();
  }

  public void init() {
    this.alignTo(Graphics.BOTTOM | Graphics.LEFT);
    this.focusOnPoint();

    this.setState((byte)1);
    this.stepToTile(this.bodyFrame);

    if (this.animated) {
      this.type = 3;
    }
  }

  public void setStateAndFacing(byte state, byte facing) {
    switch(state) {
    case 1:
      this.view.setIndex(this.sequence(0));
      break;
    }
  }
}
