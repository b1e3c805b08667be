/*
 * Lets a GameCanvas run its own thread for three frame periods without any paint being stepped,
 * and checks that update() was never called.
 */
package app.ui;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Graphics;

import org.junit.Test;

import app.input.KeyState;
import app.input.TouchState;
import emulator.Phone;

public class GameCanvasTest {

	/** The canvas's frame (render) runs update(): the loop itself must not, or a key counts twice. */
	@Test
	public void theFrameLoopLeavesUpdateToTheFrame() throws InterruptedException {
		Phone.start(null);
		KeyState keys = GameCanvas.keyState;
		TouchState touch = GameCanvas.touchState;
		final int[] updates = new int[1];
		GameCanvas canvas = new GameCanvas() {
			protected void update() {
				updates[0]++;
			}

			protected void render(Graphics g) {
			}
		};
		canvas.start();
		Thread.sleep(3 * GameCanvas.frameMs);
		canvas.thread = null;
		// Puts back the static key and touch state read before the canvas was made, so that later
		// tests see the originals.
		GameCanvas.keyState = keys;
		GameCanvas.touchState = touch;
		assertEquals(0, updates[0]);
	}
}
