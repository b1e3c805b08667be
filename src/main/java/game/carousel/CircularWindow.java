/*
 * Keeps a cursor on a ring of size items, together with a window of windowSize consecutive indices
 * that follows it, as a scrolling list needs. Moves wrap past either end. When the cursor leaves
 * the window, setWindowStart or setWindowEnd places the window again and clamps it to 0..size-1.
 * selectNext and selectPrevious skip indices disabled through setEnabled, while the move and
 * scroll methods ignore those flags.
 */
package game.carousel;

public class CircularWindow {
	private int windowStart;
	private int windowEnd;
	private int cursor;
	private int windowSize;
	private int size;
	private boolean[] enabled;
	private int previous;

	public CircularWindow(int size, int windowSize) {
		this.size = size;
		// A window larger than the list shrinks to the list size.
		this.windowSize = Math.min(size, windowSize);

		enabled = new boolean[this.size];
		for (int i = 0; i < enabled.length; i++)
			enabled[i] = true;

		reset();
	}

	public void reset() {
		setWindowStart(0);
		cursor = 0;
	}

	public void setEnabled(int index, boolean status) {
		if (index < 0 || index >= size) {
			return;
		}
		enabled[index] = status;
	}

	public boolean isEnabled(int index) {
		if (index < 0 || index >= size) {
			return false;
		}
		return enabled[index];
	}

	public void selectNext() {
		if (size == 1) {
			cursor = 0;
			return;
		}
		int next;
		// Tries the nearest index first and moves by the distance found; if every other index is
		// disabled, the cursor stays put. E.g. size 5, cursor 4, index 0 disabled: i=2 reaches
		// index 1, and moveForward(2) wraps the cursor to 1.
		for (int i = 1; i < size; i++) {
			next = (cursor + i) % size;
			if (!isEnabled(next)) continue;
			else moveForward(i);
			return;
		}
	}

	public void selectPrevious() {
		if (size == 1) {
			cursor = 0;
			return;
		}
		int prev;
		for (int i = 1; i < size; i++) {
			// Java's % keeps the sign, so cursor 0 with i=1 gives -1, which is corrected to
			// size-1.
			prev = (cursor - i) % size;
			if (prev < 0) prev += size;
			if (!isEnabled(prev)) continue;
			else moveBackward(i);
			return;
		}
	}

	public void scrollForward(int amount) {
		if (amount < 0) throw new IllegalArgumentException();

		if (size == 1) {
			cursor = 0;
			return;
		}
		// Once the cursor is at or past the window's middle and items remain beyond the window,
		// cursor and window shift together.
		if (cursor >= windowSize / 2 && size > windowEnd + 1) {
			cursor += amount;
			windowStart += amount;
			windowEnd += amount;
			previous = cursor;
			return;
		}

		previous = cursor;
		cursor += amount;
		if (cursor >= size) {
			cursor %= size;
			setWindowStart(cursor);
		} else if (cursor > windowEnd)
			setWindowEnd(cursor);
	}

	public void moveForward(int amount) {
		previous = cursor;
		if (amount < 0)
			throw new IllegalArgumentException();

		if (size == 1) {
			cursor = 0;
			return;
		} else {
			cursor += amount;
			if (cursor >= size) {
				cursor %= size;
				setWindowStart(cursor);
			} else if (cursor > windowEnd)
				setWindowEnd(cursor);
		}
	}

	public void moveBackward(int amount) {
		if (amount < 0)
			throw new IllegalArgumentException();

		if (size == 1) {
			cursor = 0;
			return;
		}
		if (cursor == windowStart && windowStart >= amount) {
			windowStart -= amount;
			cursor = windowStart;
			windowEnd -= amount;
			previous = windowStart;
			return;
		}

		previous = cursor;
		cursor -= amount;
		if (cursor < 0) {
			cursor %= size;
			cursor += size;
			setWindowEnd(cursor);
		} else if (cursor < windowStart)
			setWindowStart(cursor);
	}

	/**
	 * Clamps against the end: with size 10 and window 4, a start of 8 gives an end of 11, which is
	 * pulled back to 9 with start 6.
	 */
	private void setWindowStart(int i) {
		windowStart = i;
		windowEnd = windowStart + windowSize - 1;
		if (windowEnd > size - 1) {
			windowEnd = size - 1;
			windowStart = windowEnd - windowSize + 1;
		}
	}

	public int getWindowStart() {
		return windowStart;
	}

	private void setWindowEnd(int i) {
		windowEnd = i;
		windowStart = windowEnd - windowSize + 1;
		if (windowStart < 0) {
			windowStart = 0;
			windowEnd = windowStart + windowSize - 1;
		}
	}

	public int getWindowEnd() {
		return windowEnd;
	}

	/**
	 * Steps one at a time from 0, so disabled flags are ignored and the window ends wherever those
	 * moves leave it.
	 */
	public void moveTo(int targetIndex) {
		reset();
		for (int i = 0; i < targetIndex; i++) moveForward(1);
	}

	public int getPrevious() {
		return previous;
	}

	public int getCursor() {
		return cursor;
	}

	public int getSize() {
		return size;
	}

	public int getWindowSize() {
		return windowSize;
	}
}
