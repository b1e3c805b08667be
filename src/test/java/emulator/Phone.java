package emulator;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * The emulated phone the tests run on: MicroEmulator without a window, 176x208. With a MIDlet,
 * the game's own frame loop is stopped after the start, and the test steps the frames itself:
 * each frame is the platform painting the current screen, the keys being fed in between.
 */
public final class Phone {
	private static boolean started;
	private static Image screen;

	private Phone() {
	}

	public static synchronized void start(String midlet) {
		if (!started) {
			started = true;
			Headless.main(midlet == null ? new String[] { "--resizableDevice", "176", "208" }
					: new String[] { "--usesystemclassloader", "--resizableDevice", "176", "208", midlet });
			screen = Image.createImage(176, 208);
		}
	}

	public static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	/** Paints n frames, as the frame loop does. */
	public static void frames(int n) {
		for (int i = 0; i < n; i++) {
			Graphics g = screen.getGraphics();
			display().paint(g);
		}
	}

	/** A key pressed and released between two frames, then that frame. */
	public static void press(int keyCode) {
		display().keyPressed(keyCode);
		display().keyReleased(keyCode);
		frames(1);
	}

	public static Image screen() {
		return screen;
	}
}
