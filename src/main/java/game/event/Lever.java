/*
 * A static object placed at its starting point, shown with its first sequence and snapped to its
 * tile. It keeps Actor's handleAction, so it handles no actions.
 */
package game.event;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public class Lever extends Actor {
  public Lever() {
    this.objectKind = 17;
    this.type = 0;
  }

  public void load(DataInputStream stream) throws IOException {
    super.load(stream);
  }

  public void init() {
    this.alignTo(Graphics.BOTTOM | Graphics.LEFT);
    this.focusOnPoint();

    this.setState((byte)1);
    this.snapToTile();
  }

  public void setStateAndFacing(byte state, byte facing) {
    switch(state) {
    case 1:
      this.view.setIndex(this.sequence(0));
      break;
    }
  }
}
