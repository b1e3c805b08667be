package game.event;

import game.carousel.BoundedValue;
import game.combat.Actor2;
import game.combat.Command;
import app.ui.Rect;

import java.io.DataInputStream;
import java.io.IOException;

public class TimedSpawner extends Actor {

	private int level;

	BoundedValue counter;

	public TimedSpawner() {
		kind2 = 34;
		type = 0;
	}

	public void load(DataInputStream stream) throws IOException {
		super.load(stream);

		level = stream.readShort();
	}

	public void init() {
		alignTo(36);

		counter = new BoundedValue();
		counter.setMaxValue(level);
		counter.reset();

		focusOnPoint();
		setState((byte)1);
		stepToTile(spriteIndex);

		fillRows(isFinished() ? 0 : 7);
	}

	private void fillRows(int value) {
		Rect area = body.getCurrentRect();
		int rows = area.height / Actor2.map.getCellHeight();
		int cols = area.width / Actor2.map.getCellWidth();
		int startTileX = getTargetTileX();
		int startTileY = getTargetTileY();

		for (int r = 0; r < rows; r++) {
			int y = startTileY - r;
			for (int c = 0; c < cols; c++) {
				int x = startTileX + c;
				Actor2.map.setTile(x, y, value);
			}
		}
	}

	protected void updateLogic() {
		switch (getState()) {
			case 2:
				if (view.isLastSubIndex()) {
					setFinished(true);
				}
				break;
			case 3:
				if (view.isLastSubIndex()) {
					setState((byte)1);
				}
				break;
			default:
				break;
		}
	}

	public void onHit(Command command) {
		if (canHit()) {
			counter.decrease(command.damage);

			if (counter.getValue() > 0) {
				setState((byte)3);
			} else {
				onCountEmpty();
			}
		}
	}

	public boolean canHit() {
		if (isFinished() || !isActive()) {
			return false;
		}

		if (getState() == 2) {
			return false;
		}

		return true;
	}

	public void onCountEmpty() {
		setState((byte)2);
		fillRows(0);
	}

	public void setStateAndFacing(byte state, byte facing) {
		switch (state) {
			case 1:
				view.setIndex(offsetX(0));
				break;
			case 2:
				view.setIndex(offsetX(2));
				break;
			case 3:
				view.setIndex(offsetX(1));
				break;
			default:
				break;
		}
	}

	public boolean isHittable() {
		return canHit();
	}
}
