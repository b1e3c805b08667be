package emulator;

import org.microemu.app.Headless;

/** The emulated phone the tests run on: MicroEmulator without a window, 176x208. */
public final class Phone {
	private static boolean started;

	private Phone() {
	}

	public static synchronized void start(String midlet) {
		if (!started) {
			started = true;
			Headless.main(midlet == null ? new String[] { "--resizableDevice", "176", "208" }
					: new String[] { "--resizableDevice", "176", "208", midlet });
		}
	}
}
