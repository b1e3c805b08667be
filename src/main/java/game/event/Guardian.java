package game.event;

import app.ui.Rect;
import game.carousel.BoundedValue;
import game.combat.Actor2;
import game.combat.Command;
import game.GameData;

import java.io.DataInputStream;
import java.io.IOException;

public class Guardian extends Actor {

	private int homeX;
	private int homeY;

	private int targetId;
	private int itemId;
	private int cellIndex;
	private boolean active3;
	private boolean repeat;
	private int knockTargetX;

	BoundedValue counter;

	public Guardian() {
		kind2 = 54;
		type = 0;
	}

	public void load(DataInputStream stream) throws IOException {
		super.load(stream);

		targetId = stream.readShort();
		itemId = stream.readShort();
		cellIndex = stream.readShort() - 1;
		active3 = stream.readBoolean();
		repeat = stream.readBoolean();
	}

	public void init() {
		alignTo(36);

		counter = new BoundedValue();
		counter.setMaxValue(targetId);
		counter.reset();

		focusOnPoint();
		setState((byte)1);
		stepToTile(spriteIndex);

		homeX = getTargetX();
		homeY = getTargetY();
		moveBy(0);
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
				moveX(getTileX());
				if (getTileX() == 0) {
					setState((byte)2);
				}
				break;
			default:
				break;
		}

		if (active3) {
			if (canTrigger()) {
				finish();
			}
		}
	}

	private boolean canTrigger() {
		Command command = GameData.getInstance().findHurt(itemId);
		Rect cell = view.getFrameRect(cellIndex, 0);

		if (Actor2.intersectsRect(GameData.getInstance().player, cell) && GameData.getInstance().player.moveController.takeHit(command, this)) {
			return true;
		}

		if (GameData.getInstance().hasBoss() && Actor2.intersectsRect(GameData.getInstance().activeUnit, cell) && GameData.getInstance().activeUnit.moveController.takeHit(command, this)) {
			return true;
		}

		return false;
	}

	public void finish() {
		reset();
		moveBy(0);
		active3 = false;
	}

	public void setActive2(boolean active) {
		this.active3 = active;
	}

	public boolean getActive() {
		return active3;
	}

	public void setRepeat(boolean repeat) {
		this.repeat = repeat;
	}

	public void onHit(Actor2 hitter, Command command) {
		if (canHit(command)) {
			counter.decrease(command.damage);

			if (counter.getValue() > 0) {
				setState((byte)5);

				if (repeat) {
					int delta = command.push;
					if (hitter.getTargetX() > getTargetX()) {
						delta = -delta;
					}
					moveBy(delta);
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

		if (command.mode != 2 && command.mode != 9) {
			return false;
		}

		return true;
	}

	public void start(boolean active, boolean repeat) {
		setActive(true);
		setTargetPos(homeX, homeY);
		moveBy(0);
		setState((byte)1);

		this.active3 = active;
		this.repeat = repeat;
	}

	public void reset() {
		setState((byte)4);
	}

	public void setStateAndFacing(byte state, byte facing) {
		switch (state) {
			case 1:
				view.setIndex(offsetX(0));
				break;
			case 2:
				view.setIndex(offsetX(1));
				break;
			case 3:
				view.setIndex(offsetX(2));
				break;
			case 4:
				view.setIndex(offsetX(3));
				break;
			case 5:
				view.setIndex(offsetX(4));
				break;
			default:
				break;
		}
	}

	// Rolls back the other way (the boss keeps it between its bounds)
	public void turnBack() {
		moveBy(-getTileX());
	}

	// Knock-back: each frame half the way to the spot moveBy pushed it to; 0 once there
	public int getTileX() {
		return (knockTargetX - getTargetX()) / 2;
	}

	public void moveBy(int delta) {
		knockTargetX = getTargetX() + delta;
	}
}
