/*
 * A trigger that runs an action queue from its point index. Each update advances the script,
 * recomputes currentRect and then calls onMoved.
 */
package game.event;

import app.ui.Rect;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public class Intro extends Trigger {

	public Intro() {
		objectKind = 8;
		type = 2;
	}

	public void load(DataInputStream stream) throws IOException {
		super.load(stream);
	}

	public void init() {
		alignTo(Graphics.BOTTOM | Graphics.LEFT);
		script = new ActionQueue();
		scriptStartAt(pointIndex);
		focusOnPoint();
		setState((byte)1);
		stepToTile(bodyFrame);
		// The copy is taken after alignment and stepToTile, so it holds the placed body rectangle.
		baseRect = new Rect(body.getRect());
		currentRect = computeRect();
	}

	public void setStateAndFacing(byte state, byte facing) {
		switch (state) {
			case 1:
				view.setIndex(sequence(0));
				break;
			default:
				break;
		}
	}

	protected void updateLogic() {
		advanceScript();
		updateRect();
		onMoved();
	}
}
