package emulator;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * The emulated phone the tests run on: MicroEmulator without a window, 176x208. With a MIDlet,
 * the game's own frame loop is stopped after the start, and the test steps the frames itself:
 * each frame is the platform painting the current screen, the keys being fed in between.
 */
public final class Phone {
	private static boolean started;
	private static boolean withMidlet;
	private static Image screen;

	private Phone() {
	}

	public static synchronized void start(String midlet) {
		// Starting again happens only to add a MIDlet to a phone started without one. A later call
		// without a MIDlet keeps what is running.
		if (!started || midlet != null && !withMidlet) {
			started = true;
			withMidlet = midlet != null;
			// Record stores are held in memory, so a run leaves no files behind.
			Headless.main(midlet == null ? new String[] { "--rms", "memory", "--resizableDevice", "176", "208" }
					: new String[] { "--usesystemclassloader", "--rms", "memory", "--resizableDevice", "176", "208",
							midlet });
			// The image every frame paints into, read back through screen().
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
		// Both events are queued before the frame. settle() waits for both to reach the screen, so
		// the frame sees the press as already released.
		display().keyReleased(keyCode);
		settle();
		frames(1);
	}

	/** Waits until the phone has handed the key events so far to the screen (it queues them). */
	private static void settle() {
		final boolean[] done = new boolean[1];
		// The runnable is queued behind the key events, so when it runs, those events have been
		// handed on.
		display().getDisplay().callSerially(new Runnable() {
			public void run() {
				synchronized (done) {
					done[0] = true;
					done.notifyAll();
				}
			}
		});
		synchronized (done) {
			while (!done[0]) {
				try {
					// The timed wait rechecks the flag each second instead of relying on one
					// notify.
					done.wait(1000);
				} catch (InterruptedException e) {
					// An interruption fails the test instead of returning before the events are
					// through.
					throw new IllegalStateException(e);
				}
			}
		}
	}

	/** The MIDlet started again, as a player starts the program again (the record stores stay). */
	public static void restart() {
		((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
	}

	/** Whether the MIDlet has ended (MicroEmulator then runs its launcher). */
	public static boolean quit() {
		return MIDletBridge.getMIDletContext().isLauncher();
	}

	public static Image screen() {
		return screen;
	}

	/** A key held down for n frames, then released before one more frame. */
	public static void hold(int keyCode, int n) {
		display().keyPressed(keyCode);
		// Settled first, so the first of the n frames already sees the key down.
		settle();
		frames(n);
		display().keyReleased(keyCode);
		settle();
		frames(1);
	}

	/** A tap on the touch screen at x, y between two frames, then that frame. */
	public static void tap(int x, int y) {
		display().pointerPressed(x, y);
		display().pointerReleased(x, y);
		settle();
		frames(1);
	}

	/** The phone interrupts the MIDlet and gives it back, as MicroEmulator does when its window is minimised and shown again. */
	public static void interrupt() throws Exception {
		MIDletBridge.getMIDletAccess().pauseApp();
		MIDletBridge.getMIDletAccess().startApp();
	}
}
