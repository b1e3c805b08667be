/*
 * Static helpers shared by the UI: decimal digit splitting, random numbers, rectangle tests, array
 * filling and sorting, and single-record RecordStore persistence. They also cover text alignment,
 * multi-line drawing and Vector wrappers for int and short. One static Random feeds every random
 * method.
 */
package app.ui;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

public abstract class Utils {
	private static Random random = new Random();

	private Utils() {
	}

	/**
	 * Returns digits least significant first, sized by digitCount. For example, 305 gives [5, 0,
	 * 3], -305 gives the same, and 0 gives [0].
	 */
	public static int[] digits(int number) {
		if (number < 0) {
			number = -number;
		}
		int cnt = digitCount(number);
		int[] digits = new int[cnt];

		int n = 0;

		digits[n++] = number % 10;
		for (int i = number / 10; i > 0; i /= 10) {
			digits[n++] = i % 10;
		}
		return digits;
	}

	public static void fillDigits(int number, int[] digits) {
		int[] tmpDigits = digits(number);
		// For example, 12 into a length-4 array gives [2, 1, 0, 0], while 12345 into length 3
		// gives [5, 4, 3] and drops the higher digits.
		for (int i = 0, len = digits.length; i < len; i++) {
			if (i < tmpDigits.length) {
				digits[i] = tmpDigits[i];
			} else {
				digits[i] = 0;
			}
		}
	}

	public static int digitCount(int number) {
		if (number < 0) {
			number = -number;
		}
		// Starting at 1 makes 0 count as one digit.
		int n = 1;
		for (int i = number / 10; i > 0; i /= 10) {
			n++;
		}
		return n;
	}

	public static int nextNonNegative() {
		// The left shift followed by an unsigned right shift clears the sign bit, giving a value
		// from 0 to Integer.MAX_VALUE.
		return (random.nextInt() << 1) >>> 1;
	}

	public static int randomBelow(int n) {
		// n must be positive; the result lies in 0..n-1.
		return nextNonNegative() % n;
	}

	public static int randomRange(int min, int max) {
		// The result lies in [min, max), and max must exceed min because max - min is the divisor.
		// For example, min 3 and max 6 yields 3, 4 or 5.
		return nextNonNegative() % (max - min) + min;
	}

	/**
	 * Returns cnt distinct values from 1 to max, in draw order. cnt must not exceed max, since the
	 * loop ends only once cnt distinct values are found.
	 */
	public static int[] randomUniqueValues(int max, int cnt) {
		Vector ints = new Vector(cnt);
		while (ints.size() < cnt) {
			int i = randomBelow(max) + 1;
			addUniqueInt(ints, i);
		}
		return toIntArray(ints);
	}

	public static boolean overlaps(int x1, int y1, int w1, int h1, int x2,
			int y2, int w2, int h2) {
		// Comparisons are strict, so touching edges count as overlap. For example, with
		// (0,0,10,10) and (10,0,5,5), 10 > 10 is false and the result is true.
		return !(y2 + h2 < y1 || y2 > y1 + h1 || x2 + w2 < x1 || x2 > x1 + w1);
	}

	public static boolean containsRect(int x1, int y1, int w1, int h1, int x2,
			int y2, int w2, int h2) {
		// True when the second rectangle lies inside the first; shared edges are allowed.
		return !(y2 < y1 || y2 + h2 > y1 + h1 || x2 < x1 || x2 + w2 > x1 + w1);
	}

	public static void fill(int[] arr, int value) {
		for (int i = arr.length - 1; i >= 0; i--) {
			arr[i] = value;
		}
	}

	public static void fill(boolean[] arr, boolean value) {
		for (int i = arr.length - 1; i >= 0; i--) {
			arr[i] = value;
		}
	}

	public static void fill(Object[] arr, Object value) {
		for (int i = arr.length - 1; i >= 0; i--) {
			arr[i] = value;
		}
	}

	public static boolean allEqual(boolean[] arr, boolean value) {
		for (int i = 0; i < arr.length; i++) {
			if (arr[i] != value) {
				return false;
			}
		}
		return true;
	}

	public static byte[] loadRecord(String recordName) {
		byte[] data = null;
		RecordStore rs = null;
		try {
			try {
				// Creates the store if it is absent and reads record ID 1 only. The result is null
				// when the store is empty or any step throws.
				rs = RecordStore.openRecordStore(recordName, true);
				if (rs.getNumRecords() > 0) {
					data = rs.getRecord(1);
				}
			} finally {
				if (rs != null) {
					rs.closeRecordStore();
					rs = null;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}

	public static void saveRecord(String recordName, byte[] data) {
		try {
			RecordStore rs = null;
			try {
				rs = RecordStore.openRecordStore(recordName, true);
				// Overwrites record ID 1 when the store has records; otherwise the first add
				// creates it.
				if (rs.getNumRecords() > 0) {
					rs.setRecord(1, data, 0, data.length);
				} else {
					rs.addRecord(data, 0, data.length);
				}
			} finally {
				if (rs != null) {
					rs.closeRecordStore();
					rs = null;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void logError(Exception e) {
		e.printStackTrace();
	}

	public static int totalTextHeight(int fontHeight, int yGap, int numRows) {
		// The gap falls only between rows. For example, font 12, gap 2 and 3 rows gives 14 * 3 - 2
		// = 40.
		int height = ((fontHeight + yGap) * numRows) - yGap;
		return height;
	}

	public static int alignX(int x, int width, int flags) {
		// LEFT is tested first, so it wins over HCENTER or RIGHT; with no horizontal flag, x is
		// unchanged.
		if ((flags & Graphics.LEFT) != 0) {
			// left-aligned: x stays as is
		} else if ((flags & Graphics.HCENTER) != 0) {
			x -= width >> 1;
		} else if ((flags & Graphics.RIGHT) != 0) {

			x -= width;
		}
		return x;
	}

	public static int alignY(int y, int height, int flags, Font font) {
		if ((flags & Graphics.TOP) != 0) {
			// top-aligned: y stays as is
		} else if ((flags & Graphics.VCENTER) != 0) {
			y -= height >> 1;
		} else if ((flags & Graphics.BOTTOM) != 0) {

			y -= height;
		} else if ((flags & Graphics.BASELINE) != 0) {
			int strHeight = font.getHeight();
			int baseLine = font.getBaselinePosition();
			// For example, font height 14, baseline 11 and height 14 give y -= 14 - 3 = 11.
			y -= height - (strHeight - baseLine);
		}
		return y;
	}

	/**
	 * Sorts the rows of the matrix by the given column.
	 * 
	 * @return false if the matrix is null or the column is out of bounds
	 */
	public static boolean sortRowsByColumn(int[][] sortedMat, int column,
			boolean ascending) {
		// A null matrix returns false. A non-null one needs at least one row, since width comes
		// from row 0 and every row is assumed to be that long.
		if (sortedMat == null) {
			return false;
		}
		final int height = sortedMat.length;
		final int width = sortedMat[0].length;

		if (column < 0) {
			return false;
		}
		if (column > width - 1) {
			return false;
		}

		int maxIndex;
		int temp[] = new int[width];
		// Selection sort: each pass finds the smallest (ascending) or largest (descending) column
		// value among rows i and later, then swaps that row's contents into row i. Contents are
		// copied element by element, so the row arrays stay in place, and rows with equal keys may
		// change order.
		for (int i = 0; i < height - 1; i++) {
			maxIndex = i;
			for (int j = i + 1; j < height; j++) {
				int value = sortedMat[j][column];
				if (ascending) {
					if (sortedMat[maxIndex][column] > value) {
						maxIndex = j;
					}
				} else { // descending
					if (sortedMat[maxIndex][column] < value) {
						maxIndex = j;
					}
				}
			}
			// swap row i with row maxIndex
			for (int k = 0; k < width; k++) {
				temp[k] = sortedMat[i][k];
				sortedMat[i][k] = sortedMat[maxIndex][k];
				sortedMat[maxIndex][k] = temp[k];
			}
		}
		return true;
	}

	/**
	 * idList must be sorted ascending. Returns the index of a match, or -1; with duplicates, it
	 * may return any one of them.
	 */
	public static int searchSorted(int[] idList, int id) {
		int min = 0;
		int max = idList.length - 1;
		int pos = -1;

		while (min <= max) {
			int med = (min + max) >> 1;
			if (idList[med] == id) {
				pos = med;
				break;
			} else if (idList[med] < id) {
				min = med + 1;
			} else { // idList[med]>id
				max = med - 1;
			}
		}
		return pos;
	}

	/**
	 * Uses a linear scan. A duplicate returns false and leaves the vector unchanged.
	 */
	public static boolean addUniqueInt(Vector ints, int i) {
		int s = ints.size();
		for (int j = 0; j < s; j++) {
			if (i == intAt(ints, j)) {
				return false;
			}
		}
		ints.addElement(new Integer(i));
		return true;
	}

	public static int[] toIntArray(Vector ints) {
		int s = ints.size();
		int[] intArr = new int[s];
		for (int i = 0; i < s; i++) {
			intArr[i] = intAt(ints, i);
		}
		return intArr;
	}

	public static int intAt(Vector ints, int i) {
		// Throws ClassCastException if the element is not an Integer.
		return ((Integer) ints.elementAt(i)).intValue();
	}

	public static boolean addUniqueShort(Vector shorts, short s) {
		int size = shorts.size();
		for (int j = 0; j < size; j++) {
			if (s == shortAt(shorts, j)) {
				return false;
			}
		}
		shorts.addElement(new Short(s));
		return true;
	}

	public static short[] toShortArray(Vector shorts) {
		int size = shorts.size();
		short[] shortArr = new short[size];
		for (int i = 0; i < size; i++) {
			shortArr[i] = shortAt(shorts, i);
		}
		return shortArr;
	}

	public static short shortAt(Vector shorts, int i) {
		return ((Short) shorts.elementAt(i)).shortValue();
	}

	public static void drawLines(Graphics g, String[] lines, int x, int y,
			int flags, int fontHeight, int yGap) {
		int numRows = lines.length;

		int horFlags = Graphics.LEFT; // default
		int verFlags = Graphics.TOP; // default
		if ((flags & Graphics.LEFT) != 0) {
			horFlags = Graphics.LEFT;
		} else if ((flags & Graphics.HCENTER) != 0) {
			horFlags = Graphics.HCENTER;
		} else if ((flags & Graphics.RIGHT) != 0) {
			horFlags = Graphics.RIGHT;
		}
		// Only TOP and BOTTOM are honoured; VCENTER or BASELINE falls back to top alignment.
		if ((flags & Graphics.TOP) != 0) {
			verFlags = Graphics.TOP;
		} else if ((flags & Graphics.BOTTOM) != 0) {
			// bottom alignment: shift the block up and draw it top-down
			verFlags = Graphics.TOP;
			// For example, font 12, gap 2, 3 lines and y 100 put the lines at 60, 74 and 88, so
			// the last line ends at 100.
			y -= Utils.totalTextHeight(fontHeight, yGap, numRows);

		}
		flags = horFlags | verFlags;

		int lineHeight = fontHeight + yGap;

		for (int i = 0; i < numRows; i++) {
			// Null entries are skipped without advancing y, so later lines move up, though bottom
			// alignment still counted them in the block height.
			if (lines[i] == null) {
				continue;
			}
			g.drawString(lines[i], x, y, flags);
			y += lineHeight;
		}
	}

	public static void drawLines(Graphics g, String[] lines, int x, int y,
			int flags) {
		// Uses the current font height of g and a 2-pixel gap.
		drawLines(g, lines, x, y, flags, g.getFont().getHeight(), 2);
	}
}
