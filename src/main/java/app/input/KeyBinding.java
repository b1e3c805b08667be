package app.input;

/** One registered key: its code (a game action when it repeats) and its bit. */
class KeyBinding {
	int keyCode;
	/**
	 * Its bit, so the states of several keys fit in one long.
	 */
	long mask;
	boolean repeat;
}
