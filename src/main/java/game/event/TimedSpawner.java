/*
 * A destructible block with health that fills map tiles. init writes tile 7 over the cells its
 * body covers, or 0 if it is already finished. A hit that leaves health above zero plays state 3,
 * which returns to state 1 when its sequence ends. When health runs out, onCountEmpty clears the
 * tiles to 0 and plays state 2, whose sequence end marks the block finished.
 */
package game.event;

import game.carousel.BoundedValue;
import game.combat.Entity;
import game.combat.Command;
import app.ui.Rect;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public class TimedSpawner extends Actor {

	private int maxHealth;

	BoundedValue health;

	public TimedSpawner() {
		objectKind = 34;
		type = 0;
	}

	public void load(DataInputStream stream) throws IOException {
		super.load(stream);

		maxHealth = stream.readShort();
	}

	public void init() {
		alignTo(Graphics.BOTTOM | Graphics.LEFT);

		health = new BoundedValue();
		health.setMaxValue(maxHealth);
		health.reset();

		focusOnPoint();
		setState((byte)1);
		stepToTile(bodyFrame);

		fillRows(isFinished() ? 0 : 7);
	}

	/**
	 * Rows run upward from getCellY (y decreasing) and columns run rightward from getCellX. The
	 * counts are the body size divided by the cell size, truncated. Example: a 48x32 body with
	 * 16-pixel cells covers 2 rows of 3 columns.
	 */
	private void fillRows(int cell) {
		Rect area = body.getCurrentRect();
		int rows = area.height / Entity.map.getCellHeight();
		int cols = area.width / Entity.map.getCellWidth();
		int startTileX = getCellX();
		int startTileY = getCellY();

		for (int r = 0; r < rows; r++) {
			int y = startTileY - r;
			for (int c = 0; c < cols; c++) {
				int x = startTileX + c;
				Entity.map.setTile(x, y, cell);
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
		// canHit refuses in state 2 and once the block is finished or inactive, so a later hit
		// cannot run onCountEmpty a second time.
		if (canHit()) {
			health.decrease(command.damage);

			if (health.getValue() > 0) {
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
				view.setIndex(sequence(0));
				break;
			// The mapping is not in state order: state 2 uses sequence 2 and state 3 uses sequence
			// 1.
			case 2:
				view.setIndex(sequence(2));
				break;
			case 3:
				view.setIndex(sequence(1));
				break;
			default:
				break;
		}
	}

	public boolean isHittable() {
		return canHit();
	}
}
