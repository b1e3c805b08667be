/*
 * Runs a script of movement commands one step per call to step(), and executes only the command at
 * index. Wait, move and curve commands each build a Mover on their first step and update it on
 * every step until it finishes. Moves and curves copy the Mover's position into curX/curY, which
 * getX/getY expose. Loop markers send index back to just after the loop start. Outside a loop,
 * finished commands are removed; inside one they are kept so later passes can replay them.
 * setPosition must come before the first move, because a move slides from curX/curY.
 */
package game.event;

import java.util.Vector;

// Queue of commands, each a short[] whose first entry is the opcode:
// 1 = wait, 2 = move, 3 = curve, 4 = loop start (repeat count, -1 = forever), 5 = loop end
public class ActionQueue {
  private Vector queue;
  private short index;
  private short loopStart;
  /**
   * Passes left in the open loop. -1 repeats forever, and 0, also the initial value, means no
   * counted loop is open; advance() uses this to decide whether to delete a finished command.
   */
  private short repeatCount;
  private byte currentOp;
  /**
   * True whenever no Mover is running: between commands, after loop markers and on an empty queue.
   */
  private boolean finished;
  private short curX;
  private short curY;
  private Mover current;
  private short stepCount;

  public ActionQueue() {
    this.queue = new Vector();
    this.index = 0;
    this.currentOp = 0;
    this.finished = true;
    this.stepCount = 0;
  }

  public short getX() {
    return this.curX;
  }

  public short getY() {
    return this.curY;
  }

  public Mover getCurrent() {
    return this.current;
  }

  public byte getCurrentOp() {
    return this.currentOp;
  }

  public boolean isIdle() {
    return this.finished;
  }

  public void setPosition(short x, short y) {
    this.curX = x;
    this.curY = y;
  }

  public void enqueueMove(short x, short y, short speed, short acceleration) {
    short[] command = new short[5];
    command[0] = 2;
    command[1] = x;
    command[2] = y;
    command[3] = speed;
    command[4] = acceleration;
    this.enqueue(command);
  }

  public void enqueueWait(short duration) {
    short[] command = new short[2];
    command[0] = 1;
    command[1] = duration;
    this.enqueue(command);
  }

  public void enqueueLoopStart(short count) {
    short[] command = new short[2];
    command[0] = 4;
    command[1] = count;
    this.enqueue(command);
  }

  public void enqueueLoopEnd() {
    short[] command = new short[1];
    command[0] = 5;
    this.enqueue(command);
  }

  private boolean isEmpty() {
    return this.queue.size() == 0;
  }

  public void step() {
    // An empty queue resets currentOp to 0 and reports idle on every call.
    if (this.isEmpty()) {
      this.currentOp = 0;
      this.finished = true;
      return;
    }

    short[] command = (short[])this.queue.elementAt(this.index);
    short op = command[0];

    switch(op) {
    case 1:
    case 2:
    case 3:
      // A Mover is built only on the first step of a command, and later steps reuse it until it
      // finishes. A curve command needs five values after the opcode.
      if (this.current == null) {
        if (op == 2) {
          this.current = Mover.createSlide(this.curX, this.curY, command[1], command[2], command[3], command[4]);
        } else if (op == 3) {
          this.current = Mover.createCurve(command[1], command[2], command[3], command[4], command[5]);
        } else if (op == 1) {
          this.current = Mover.createCountdown(command[1]);
        }
        this.currentOp = (byte)op;
        this.finished = false;
      }

      this.current.update();

      // Waits leave the position where the last move put it.
      if (op == 2 || op == 3) {
        this.curX = this.current.getPosX();
        this.curY = this.current.getPosY();
      }

      // The command ends on the same step its Mover reports finished, so isIdle() and the
      // unchanged currentOp describe that command until the next call.
      if (this.current.isFinished()) {
        this.current = null;
        this.finished = true;
        this.stepCount++;
        this.advance();
      }
      break;

    case 4:
      this.currentOp = (byte)op;
      // Only one loop start is remembered, so a second loop start before a loop end replaces it.
      // The marker itself stays in the queue.
      this.loopStart = this.index;
      this.repeatCount = command[1];
      ++this.index;
      this.finished = true;
      break;

    case 5:
      this.currentOp = (byte)op;

      if (this.repeatCount == -1) {
        this.index = (short)(this.loopStart + 1);
        this.finished = true;
        break;
      }

      // Example with a count of 2 over [start, wait, end]: the first end lowers the count to 1 and
      // returns to the wait. The second lowers it to 0, removes end, wait and start, and leaves
      // index at the old start position.
      this.repeatCount--;

      if (this.repeatCount == 0) {
        this.finished = true;

        // Last repetition done: drop the whole loop block
        for(int i = this.index; i >= this.loopStart; --i) {
          this.queue.removeElementAt(i);
        }

        this.index = this.loopStart;
        break;
      }

      this.index = (short)(this.loopStart + 1);
      this.finished = true;
    }
  }

  // Outside a counted loop a finished command is consumed; inside one it is kept for the next pass
  private void advance() {
    // A forever loop also has a nonzero count, so its commands are kept too.
    if (this.repeatCount == 0) {
      this.queue.removeElementAt(this.index);
    } else {
      ++this.index;
    }
  }

  private void enqueue(short[] command) {
    this.queue.addElement(command);
  }
}
