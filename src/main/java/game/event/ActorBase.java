/*
 * Base for scene actors whose activation depends on a state test that each subclass supplies
 * through checkState. After the common Actor fields it reads a delay, a start argument and the
 * text id of the prompt shown on failure. Helpers take frame 0 of sequence 0 to size the moveGate
 * area, or take any sequence's first frame to find a bottom-centre point. Subclasses assign hitBox
 * themselves; this class never sets it.
 */
package game.event;

import game.GameplayController;
import game.combat.Entity;

import java.io.DataInputStream;
import java.io.IOException;

import app.ui.Point;
import app.ui.Rect;

public abstract class ActorBase extends Actor {
	protected Rect hitBox;
	protected Point bottomCentre;
	protected Hitbox moveGate;
	protected int delay;
	protected short startArg;
	protected short failTextId;

	public ActorBase() {
		this.moveGate = new Hitbox();
	}

	/**
	 * Fields follow the Actor fields in stream order: int delay, short startArg, short failTextId.
	 * Changing the order misreads every later byte.
	 */
	public void load(DataInputStream stream) throws IOException {
		super.load(stream);
		this.delay = stream.readInt();
		this.startArg = stream.readShort();
		this.failTextId = stream.readShort();
	}

	public void init() {
	}

	/**
	 * Looks up frame 0 of sequence 0 on the board and copies that frame's rectangle into moveGate.
	 */
	protected void applyHitBox() {
		int index = this.view.board.getFrame(this.sequence(0), 0);
		this.moveGate.setArea(this.view.getFrameRect(index, 0));
	}

	// stores the bottom centre of the given frame's rectangle
	protected void setBottomCentre(int frame) {
		int index = this.view.board.getFrame(this.sequence(frame), 0);
		Rect box = this.view.getFrameRect(index, 0);
		int x = box.getCenterX();
		// Bottom edge of the frame box: for example, y 10 with height 20 gives 30.
		int y = box.y + box.height;
		this.bottomCentre = new Point(x, y);
	}

	/**
	 * The character is ignored; the answer is checkState applied to the current state byte.
	 */
	public boolean canProceed(Entity character) {
		if (this.checkState(this.getState()))
			return true;
		else
			return false;
	}

	public boolean isInsideHitBox(Entity character) {
		// hitBox is null until a subclass assigns it (GuardTrigger does so in state 1), so this
		// must not run before then.
		if (character.overlapsBox(this.hitBox))
			return true;
		else
			return false;
	}

	protected abstract boolean checkState(byte state);

	protected boolean canTrigger() {
		return true;
	}

	protected void onActivate() {
	}

	/**
	 * Shows the prompt whose text id came from the stream, with a fixed mode byte of 2.
	 */
	protected void onFail() {
		GameplayController.getInstance().showPrompt(this.failTextId, (byte) 2);
	}
}
