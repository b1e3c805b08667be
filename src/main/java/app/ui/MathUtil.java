package app.ui;

public final class MathUtil {

	private MathUtil() {
	}

	/** Index of the highest set bit: the bit number of a one-bit mask. */
	public static int log2(long value) {
		// Starting at -1 means a value of 0 gives -1, 1 gives 0 and 0x8 gives 3.
		int n = -1;
		while (value != 0) {
			// The unsigned shift makes a negative value (bit 63 set) end after 64 steps, giving
			// 63.
			value >>>= 1;
			n++;
		}
		return n;
	}

	public static int min(int[] values) {
		// An empty array throws, since there is no first element to start from.
		int min = values[0];
		for (int i = 1; i < values.length; i++) {
			if (values[i] < min) {
				min = values[i];
			}
		}
		return min;
	}

	public static int max(int[] values) {
		int max = values[0];
		for (int i = 1; i < values.length; i++) {
			if (values[i] > max) {
				max = values[i];
			}
		}
		return max;
	}
}
