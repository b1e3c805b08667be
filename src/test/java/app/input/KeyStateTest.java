/*
 * Feeds key codes into a KeyState over a bare canvas and checks three things: a press shows only
 * after advance(), it counts as pressed for one frame, and it then counts as held until a release
 * that the next advance reports.
 */
package app.input;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import org.junit.BeforeClass;

import emulator.Phone;
import org.junit.Test;

public class KeyStateTest {

	@BeforeClass
	public static void phone() {
		Phone.start(null);
	}

	@Test
	public void aPressIsLatchedForOneFrameThenHeldUntilReleased() {
		Canvas canvas = new Canvas() {
			protected void paint(Graphics g) {
			}
		};
		KeyMap keys = new GameKeys(-6, -7, 0);
		keys.defineAllKeys();
		KeyState state = new KeyState(canvas, keys);

		state.keyPressed(Canvas.KEY_NUM5);
		assertFalse(state.wasPressed(KeyMap.fireCombo));
		state.advance();
		assertTrue(state.wasPressed(KeyMap.fireCombo));
		assertFalse(state.wasPressed(KeyMap.upCombo));
		state.advance();
		assertFalse(state.wasPressed(KeyMap.fireCombo));
		assertTrue(state.wasHeld(KeyMap.fireCombo));

		state.keyReleased(Canvas.KEY_NUM5);
		// -7 is the second code given to GameKeys, and it reads as codeCombo after the same
		// advance that reports the fire release.
		state.keyPressed(-7);
		state.advance();
		assertTrue(state.wasReleased(KeyMap.fireCombo));
		assertFalse(state.wasHeld(KeyMap.fireCombo));
		assertTrue(state.wasPressed(KeyMap.codeCombo));
	}
}
