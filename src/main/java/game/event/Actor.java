/*
 * Base class for map objects loaded from a level stream. It reads the shared fields, keeps a list
 * of point coordinates and drives a per-frame update that subclasses extend through init,
 * updateLogic, setStateAndFacing and handleAction. Subclasses usually call alignTo in init, which
 * converts the points from map cells to pixels. They then move the actor directly or through an
 * ActionQueue, whose position advanceScript copies into the actor each frame. A separate on/off
 * switch gates updating apart from active. Slot packets with ids 310 to 312 go to inherited
 * handlers, and a handled one sets a flag that the next update consumes.
 */
package game.event;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

import app.ui.ColorChannels;
import app.ui.Size;
import game.carousel.Slot;
import game.combat.Entity;
import game.combat.CombatActor;

public class Actor extends Entity {
  /**
   * Object-kind code set by each subclass constructor. update() treats 28 specially, and getKind()
   * narrows it to a byte.
   */
  protected short objectKind;
  /**
   * Update mode: in update(), 3 and 4 drive the animation directly and skip advanceSubIndex. Gate
   * switches to 3 when animated.
   */
  protected byte type;
  public short firstSequence;
  /**
   * When true, points and positions are already in pixels, so translate() does nothing and
   * placeAt() uses its arguments unchanged.
   */
  public boolean absolute;
  /**
   * Stored as one less than the value read, so a stored 0 becomes -1, which getBodyFrame() takes
   * to mean the view's current board index.
   */
  public short bodyFrame;
  public boolean solid;
  public short mapIndex;
  protected boolean blocking;
  protected boolean looping;
  /**
   * One coordinate array per point; code here reads entries 0 and 1 of each. placeAt, clipTo and
   * Door treat points[0] and points[1] as opposite corners of a cell range.
   */
  public short[][] points;
  /**
   * Index into points where the actor starts; focusOnPoint() and scriptStartAt() use it.
   */
  protected short pointIndex;
  protected boolean paused;
  protected boolean visibleFlag;
  /**
   * Null unless a subclass creates it. advanceScript() checks for null; the script helpers below
   * do not.
   */
  protected ActionQueue script;
  /**
   * Separate from active: deactivate() stops update() without changing active.
   */
  protected boolean switchedOn = true;

  /**
   * Set by handlePacket() when a packet is handled and cleared at the end of the next update(), so
   * advanceSubIndex sees true for one frame only.
   */
  private boolean commandDone;

  public Actor() {
    kind = 6;
  }

  public void copyFrom(Actor other) {
    super.copyFrom(other);
    this.objectKind = other.objectKind;
    this.type = other.type;
    this.firstSequence = other.firstSequence;
    this.absolute = other.absolute;
    this.bodyFrame = other.bodyFrame;
    this.solid = other.solid;
    this.mapIndex = other.mapIndex;
    this.blocking = other.blocking;
    this.looping = other.looping;
    this.pointIndex = other.pointIndex;
    this.paused = other.paused;
    this.visibleFlag = other.visibleFlag;
    this.switchedOn = other.switchedOn;
  }

  /**
   * Field order here must match the level data exactly. The shown subclasses call this first and
   * then read their own extra fields.
   */
  public void load(DataInputStream stream) throws IOException {
    this.objectId = stream.readShort();
    this.imageId = stream.readShort();
    this.firstSequence = stream.readShort();
    this.absolute = stream.readBoolean();
    this.bodyFrame = (short)(stream.readShort() - 1);
    this.solid = stream.readBoolean();
    this.mapIndex = (short)ColorChannels.decode(stream.readShort());
    this.blocking = stream.readBoolean();
    this.looping = stream.readBoolean();
    this.visibleFlag = stream.readBoolean();
    this.active = stream.readBoolean();
    short pointCount = stream.readShort();
    this.points = new short[pointCount][];

    for(int i = 0; i < pointCount; ++i) {
      short coordCount = stream.readShort();
      this.points[i] = new short[coordCount];

      for(int c = 0; c < coordCount; ++c) {
        this.points[i][c] = stream.readShort();
      }
    }

    this.pointIndex = stream.readShort();
    this.paused = stream.readBoolean();
  }

  public void init() {
  }

  public void setStateAndFacing(byte state, byte facing) {
  }

  public void update() {
    // Returns early when the actor is finished, inactive or switched off, so such actors neither
    // animate nor run updateLogic.
    if (this.isFinished()) {
      return;
    }

    if (!this.isActive()) {
      return;
    }

    if (!this.isSwitchedOn()) {
      return;
    }

    this.resetFrame(false);

    // Before the logic runs, type 3 advances the sub-index and steps back, and type 4 advances it
    // and snaps the frame.
    if (this.type == 3) {
      this.view.nextSubIndex();
      this.stepBack();
    } else if (this.type == 4) {
      this.view.nextSubIndex();
      this.snapFrame();
    }

    this.updateLogic();

    if (this.type == 3 || this.type == 4) {
      return;
    }

    // Kind 28 never advances its sub-index here.
    if (this.objectKind != 28) {
      this.advanceSubIndex(this.commandDone);
    }

    if (this.commandDone) {
      this.commandDone = false;
    }
  }

  public void draw(Graphics g) {
    super.draw(g);
  }

  protected void updateLogic() {
  }

  public void onReset() {
  }

  public byte getKind() {
    return (byte) this.objectKind;
  }

  public byte getType() {
    return this.type;
  }

  public boolean isVisible() {
    return this.visibleFlag;
  }

  /**
   * Sequence numbers count from firstSequence with a shift of -1: firstSequence 5 gives
   * sequence(0) = 4 and sequence(1) = 5.
   */
  protected int sequence(int index) {
    return index + this.firstSequence - 1;
  }

  public void activate() {
    this.switchedOn = true;
  }

  public void deactivate() {
    this.switchedOn = false;
  }

  public boolean isSwitchedOn() {
    return this.switchedOn;
  }

  protected boolean isAtPoint(int index) {
    return this.getX() == this.points[index][0] && this.getY() == this.points[index][1];
  }

  /**
   * Converts the points to pixels and shifts them to the anchored spot within their cell. Because
   * it rewrites points in place, a second call would convert the already converted values again.
   */
  protected void alignTo(int flags) {
    Size anchor = this.getAnchor(flags);
    this.translate(anchor.width, anchor.height);
  }

  // The point of a map tile that the anchor names
  protected Size getAnchor(int flags) {
    int x = 0;
    int y = 0;
    // Horizontal flags are tested in the order LEFT, HCENTER, RIGHT, and the first match wins; no
    // horizontal flag leaves 0. With 16x16 cells, BOTTOM | HCENTER gives (8, 16).
    if ((flags & Graphics.LEFT) != 0) {
      x = 0;
    } else if ((flags & Graphics.HCENTER) != 0) {
      x = Entity.map.getCellWidth() / 2;
    } else if ((flags & Graphics.RIGHT) != 0) {
      x = Entity.map.getCellWidth();
    }

    if ((flags & Graphics.TOP) != 0) {
      y = 0;
    } else if ((flags & Graphics.VCENTER) != 0 || (flags & Graphics.BASELINE) != 0) {
      y = Entity.map.getCellHeight() / 2;
    } else if ((flags & Graphics.BOTTOM) != 0) {
      y = Entity.map.getCellHeight();
    }

    return new Size(x, y);
  }

  /**
   * Non-absolute actors get a cell position. y moves down one cell height so the actor stands on
   * the cell's bottom, and points[1] moves to the far corner of its cell so the two points bound
   * whole cells. Needs at least two points.
   */
  protected void placeAt(int x, int y) {
    if (this.absolute) {
      this.setPos(x, y);
    } else {
      short width = (short)Entity.map.getCellWidth();
      short height = (short)Entity.map.getCellHeight();

      this.setPos(Entity.map.toPixelX(x), Entity.map.toPixelY(y) + height);
      this.points[0][0] = (short)Entity.map.toPixelX(this.points[0][0]);
      this.points[0][1] = (short)Entity.map.toPixelY(this.points[0][1]);
      this.points[1][0] = (short)(Entity.map.toPixelX(this.points[1][0]) + width);
      this.points[1][1] = (short)(Entity.map.toPixelY(this.points[1][1]) + height);
    }
  }

  protected void hurtAndPush(CombatActor target, int damage, int push) {
    target.takeDamage(damage);
    this.pushAway(target, push, false);
  }

  /**
   * Sets the body rectangle to the cell range from points[0] to points[1] inclusive, widened by
   * the padding on every side. Example with 16-pixel cells, points (32,48) and (64,48) and padding
   * 4: origin (28,44), size 56 x 24.
   */
  protected void clipTo(int padX, int padY) {
    int width = Entity.map.getCellWidth();
    int height = Entity.map.getCellHeight();
    short left = this.points[0][0];
    short top = this.points[0][1];
    int spanX = this.points[1][0] - left + width;
    int spanY = this.points[1][1] - top + height;
    int clipX = left - padX;
    int clipY = top - padY;
    int clipWidth = spanX + padX * 2;
    int clipHeight = spanY + padY * 2;

    this.body.setOrigin(clipX, clipY);
    this.body.setRect(0, 0, clipWidth, clipHeight);
  }

  /**
   * Action 1 switches on, 2 switches off and 3 flips. The result is true only when the switch
   * state changed, so action 1 on a switched-on actor returns false.
   */
  protected boolean handleToggle(int action) {
    boolean handled = false;
    switch(action) {
    case 1:
      if (!this.isSwitchedOn()) {
        this.activate();
        handled = true;
      }
      break;

    case 2:
      if (this.isSwitchedOn()) {
        this.deactivate();
        handled = true;
      }
      break;

    case 3:
      if (this.isSwitchedOn()) {
        this.deactivate();
        handled = true;
      } else {
        this.activate();
        handled = true;
      }
      break;
    }

    return handled;
  }

  public boolean handleAction(int action) {
    return false;
  }

  protected void translate(int dx, int dy) {
    if (this.absolute) {
      return;
    }

    // Converts every point from cells to pixels and adds the offset.
    for(int i = 0; i < this.points.length; ++i) {
      this.points[i][0] = (short)(Entity.map.toPixelX(this.points[i][0]) + dx);
      this.points[i][1] = (short)(Entity.map.toPixelY(this.points[i][1]) + dy);
    }
  }

  protected void focusOnPoint() {
    this.setPos(this.points[this.pointIndex][0], this.points[this.pointIndex][1]);
  }

  protected int getBodyFrame() {
    return this.bodyFrame == -1 ? this.view.getBoardIndex() : this.bodyFrame;
  }

  /**
   * Steps the queue once and moves the actor to its position, so while a script exists it
   * overrides any other placement each frame.
   */
  protected void advanceScript() {
    if (this.script != null) {
      this.script.step();
      this.setPos(this.script.getX(), this.script.getY());
    }
  }

  /**
   * Must come before the first queued move, because moves start from the queue's current position.
   */
  protected void scriptStartAt(int index) {
    this.script.setPosition(this.points[index][0], this.points[index][1]);
  }

  /**
   * Speed 0 with an acceleration makes an accelerating move; scriptSlide is the reverse, a fixed
   * speed with no acceleration. Both target points[index].
   */
  protected void scriptAccelerate(int index, short acceleration) {
    this.script.enqueueMove(this.points[index][0], this.points[index][1], (short)0, acceleration);
  }

  protected void scriptSlide(int index, short speed) {
    this.script.enqueueMove(this.points[index][0], this.points[index][1], speed, (short)0);
  }

  protected void scriptPause(short duration) {
    this.script.enqueueWait(duration);
  }

  protected void scriptLoopForever() {
    this.script.enqueueLoopStart((short)-1);
  }

  protected void scriptLoopEnd() {
    this.script.enqueueLoopEnd();
  }

  public void onPacket(Slot slot) {
    switch (slot.id) {
    case 310:
      this.applySlotAction(slot);
      break;

    case 311:
      this.startMoveToX(slot);
      break;

    case 312:
      this.startMoveToY(slot);
      break;
    }
  }

  public boolean handlePacket(Slot slot) {
    boolean handled = false;
    switch (slot.id) {
    case 310:
      handled = this.slotDone(slot);
      break;

    case 311:
      handled = this.moveToXDone(slot);
      break;

    case 312:
      handled = this.moveToYDone(slot);
      break;

    default:
      break;
    }

    // Any handled result sets commandDone; unknown ids return false.
    if (handled) {
      this.commandDone = true;
    }

    return handled;
  }

  public short getId() {
    return this.objectId;
  }

  public int getActorKind() {
    return this.kind;
  }

  public byte getVisibility() {
    return (byte) (this.visibleFlag ? 1 : 0);
  }

  /**
   * Blocking objects are the ones not passable from below.
   */
  public boolean isPassableFromBelow() {
    return !this.blocking;
  }
}
