/*
 * A hittable hazard with health and a knock-back slide. init stores the home position and fills
 * health, and start puts it back at home and plays state 1, which falls into idle state 2. A
 * damaging hit that leaves health above zero enters state 5, which slides toward knockTargetX
 * until knockStep is 0. A fatal hit enters state 4, whose sequence end deactivates it. While
 * hitting is set, each update tests frame hitFrame's rectangle against the player and, when a boss
 * is present, the active unit; a landed hit calls finish.
 */
package game.event;

import app.ui.Rect;
import game.carousel.BoundedValue;
import game.combat.Entity;
import game.combat.Command;
import game.GameData;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public class Guardian extends Actor {

	private int homeX;
	private int homeY;

	private int maxHealth;
	private int hurtId;
	private int hitFrame;
	private boolean hitting;
	private boolean knockable;
	private int knockTargetX;

	BoundedValue health;

	public Guardian() {
		objectKind = 54;
		type = 0;
	}

	public void load(DataInputStream stream) throws IOException {
		super.load(stream);

		maxHealth = stream.readShort();
		hurtId = stream.readShort();
		// The stored number is one-based; subtracting 1 gives the zero-based frame index that
		// getFrameRect expects.
		hitFrame = stream.readShort() - 1;
		hitting = stream.readBoolean();
		knockable = stream.readBoolean();
	}

	public void init() {
		alignTo(Graphics.BOTTOM | Graphics.LEFT);

		health = new BoundedValue();
		health.setMaxValue(maxHealth);
		health.reset();

		focusOnPoint();
		setState((byte)1);
		stepToTile(bodyFrame);

		homeX = getX();
		homeY = getY();
		// knockBy(0) sets the target to the current x, so knockStep returns 0 and nothing slides
		// until a hit.
		knockBy(0);
	}

	protected void updateLogic() {
		switch (getState()) {
			case 1:
				if (view.isLastSubIndex()) {
					setState((byte)2);
				}
				break;
			case 3:
				if (view.isLastSubIndex()) {
					setState((byte)2);
				}
				break;
			case 4:
				if (view.isLastSubIndex()) {
					setActive(false);
				}
				break;
			case 5:
				// knockStep is computed again after the move. Example: from x 100 toward target
				// 110, the steps are 5, 2, 1, 1 and then 0 at x 109, because (110-109)/2 truncates
				// to 0.
				moveX(knockStep());
				if (knockStep() == 0) {
					setState((byte)2);
				}
				break;
			default:
				break;
		}

		// This test runs in every state. finish clears hitting, so at most one hit lands per start
		// or setHitting.
		if (hitting) {
			if (landsHit()) {
				finish();
			}
		}
	}

	private boolean landsHit() {
		Command command = GameData.getInstance().findHurt(hurtId);
		Rect cell = view.getFrameRect(hitFrame, 0);

		// The player is tested first, and takeHit runs only when the rectangles intersect. If the
		// player takes the hit, the active unit is not tried.
		if (Entity.intersectsRect(GameData.getInstance().player, cell) && GameData.getInstance().player.moveController.takeHit(command, this)) {
			return true;
		}

		if (GameData.getInstance().hasBoss() && Entity.intersectsRect(GameData.getInstance().activeUnit, cell) && GameData.getInstance().activeUnit.moveController.takeHit(command, this)) {
			return true;
		}

		return false;
	}

	public void finish() {
		reset();
		knockBy(0);
		hitting = false;
	}

	public void setHitting(boolean hitting) {
		this.hitting = hitting;
	}

	public boolean isHitting() {
		return hitting;
	}

	public void setKnockable(boolean knockable) {
		this.knockable = knockable;
	}

	public void onHit(Entity hitter, Command command) {
		if (canHit(command)) {
			health.decrease(command.damage);

			if (health.getValue() > 0) {
				setState((byte)5);

				if (knockable) {
					int delta = command.push;
					// The push points away from the hitter: a hitter to the right gives a negative
					// delta, which pushes the guardian left.
					if (hitter.getX() > getX()) {
						delta = -delta;
					}
					knockBy(delta);
				}
			} else {
				reset();
			}
		}
	}

	public boolean canHit(Command command) {
		if (isFinished() || !isActive()) {
			return false;
		}

		if (getState() == 4) {
			return false;
		}

		// Only commands of mode 2 or 9 can hurt it; every other mode is ignored.
		if (command.mode != 2 && command.mode != 9) {
			return false;
		}

		return true;
	}

	public void start(boolean hitting, boolean knockable) {
		setActive(true);
		setPos(homeX, homeY);
		knockBy(0);
		setState((byte)1);

		this.hitting = hitting;
		this.knockable = knockable;
	}

	/**
	 * Health is left as it is; the guardian only enters state 4, which deactivates it when its
	 * sequence ends.
	 */
	public void reset() {
		setState((byte)4);
	}

	public void setStateAndFacing(byte state, byte facing) {
		switch (state) {
			case 1:
				view.setIndex(sequence(0));
				break;
			case 2:
				view.setIndex(sequence(1));
				break;
			case 3:
				view.setIndex(sequence(2));
				break;
			case 4:
				view.setIndex(sequence(3));
				break;
			case 5:
				view.setIndex(sequence(4));
				break;
			default:
				break;
		}
	}

	// Rolls back the other way (the boss keeps it between its bounds)
	public void turnBack() {
		knockBy(-knockStep());
	}

	// Knock-back: each frame half the way to the spot knockBy pushed it to; 0 once there
	public int knockStep() {
		return (knockTargetX - getX()) / 2;
	}

	public void knockBy(int delta) {
		knockTargetX = getX() + delta;
	}
}
