/*
 * Fixed-point arithmetic on long values whose low bits hold the fraction; setPrecision chooses how
 * many bits, and the static initializer sets 16. Constants are kept at 24 bits and shifted down to
 * the current precision, and parse relies on the decimal digit count that setPrecision derives.
 * Raw values already computed keep their bits, so changing precision changes what they mean.
 */
package app.ui;

import java.util.Random;

public abstract class Fixed {
	private static int shift = 24;
	private static int decimalDigits = 8;
	private static long one = 1 << shift;
	private static long mask = one - 1;
	private static long decimalOne = 100000000;
	private static long rawShift = 0;
	// constants below are stored with 24 fractional bits
	private static long rawPi = 52707178;
	private static long ePowers[] = { one, 45605201, 123967790, 336979391, 916004956 };
	public static long PI = rawPi;
	public static long E = ePowers[1];
	private static Random random;

	static {
		setPrecision(16);
		random = new Random();
	}

	private Fixed() {
	}

	/**
	 * Out-of-range bits change nothing. decimalDigits counts how many divisions by 10 bring one to
	 * zero: at 16 bits, 65536 takes five, giving 5 and decimalOne 100000.
	 */
	public static int setPrecision(int bits) {
		if (bits > 24 || bits < 0)
			return decimalDigits;
		shift = bits;
		one = 1 << shift;
		rawShift = 24 - shift;
		decimalDigits = 0;
		decimalOne = 1;
		mask = one - 1;
		PI = rawPi >> rawShift;
		E = ePowers[1] >> rawShift;
		long remaining = one;
		while (remaining != 0L) {
			remaining /= 10;
			++decimalDigits;
			decimalOne *= 10;
		}
		return decimalDigits;
	}

	public static long toInt(long fixedValue) {
		// Rounds half away from zero by adding 0.5 to the magnitude before shifting: at 16 bits,
		// 2.5 is 163840, plus 32768 gives 196608, which shifts to 3.
		return (fixedValue < 0) ? -(roundToDigits(-fixedValue, 0) >> shift) : roundToDigits(fixedValue, 0) >> shift;
	}

	public static long fromInt(long intValue) {
		return intValue << shift;
	}

	/**
	 * With no dot, the "-1" becomes 0 after the increment and adds no fraction. At 16 bits, "1.5"
	 * pads to 50000, becomes 50001, and (50001 << 16) / 100000 is 32768, giving 98304. An empty
	 * string fails on charAt.
	 */
	public static long parse(String strValue) {
		int start = 0;
		if (strValue.charAt(0) == '-')
			start = 1;
		String fractionalPart = "-1";
		int idx = strValue.indexOf('.');
		if (idx >= 0) {
			fractionalPart = strValue.substring(idx + 1, strValue.length());
			while (fractionalPart.length() < decimalDigits)
				fractionalPart = fractionalPart + '0';
			if (fractionalPart.length() > decimalDigits)
				fractionalPart = fractionalPart.substring(0, decimalDigits);
		} else {
			idx = strValue.length();
		}
		long intPart = 0;
		if (start != idx)
			intPart = Long.parseLong(strValue.substring(start, idx));
		long fract = Long.parseLong(fractionalPart);
		++fract;
		long result = (intPart << shift) + ((fract << shift) / decimalOne);
		if (start == 1)
			result = -result;
		return result;
	}

	public static long max(long a, long b) {
		return (a >= b) ? a : b;
	}

	public static long roundToDigits(long fixedVal, int digits) {
		// half is 5 divided by 10^(digits+1), so digits 0 adds 0.5 and digits 1 adds 0.05; callers
		// truncate afterwards.
		long scale = 10;
		int n = 0;
		while (n < digits) {
			scale *= 10;
			++n;
		}
		long half = divide(fromInt(5L), fromInt(scale));
		if (fixedVal < 0)
			half = -half;
		return fixedVal + half;
	}

	public static long multiply(long f1, long f2) {
		int negative = 0;
		int bits = shift;
		long fractionMask = mask;
		if ((f1 & fractionMask) == 0)
			return (f1 >> bits) * f2;
		else if ((f2 & fractionMask) == 0)
			return f1 * (f2 >> bits);
		else {
			if (f1 < 0 && f2 > 0 || f1 > 0 && f2 < 0)
				negative = 1;
			if (f1 < 0) {
				f1 = -f1;
			}
			if (f2 < 0) {
				f2 = -f2;
			}
			// lower the precision until the partial products fit
			while (max(f1, f2) >= (1L << 63 - bits)) {
				f1 >>= 1;
				f2 >>= 1;
				--bits;
				fractionMask >>= 1;
			}
			// Both operands split into integer and fraction parts; the partial products are
			// summed, and the final shift restores the precision the loop above dropped.
			long result = ((f1 >> bits) * (f2 >> bits) << bits)
					+ (((f1 & fractionMask) * (f2 & fractionMask) >> bits) + ((f1 & ~fractionMask) * (f2 & fractionMask) >> bits))
					+ ((f1 & fractionMask) * (f2 & ~fractionMask) >> bits) << (shift - bits);
			// A negative magnitude means the sum wrapped past the long range.
			if (result < 0)
				throw new ArithmeticException("Overflow");
			return (negative != 0) ? -result : result;
		}
	}

	public static long divide(long f1, long f2) {
		int negative = 0;
		int bits = shift;
		if (f2 == one)
			return f1;
		else if ((f2 & mask) == 0)
			return f1 / (f2 >> bits);
		else {
			if (f1 < 0 && f2 > 0 || f1 > 0 && f2 < 0)
				negative = 1;
			if (f1 < 0) {
				f1 = -f1;
			}
			if (f2 < 0) {
				f2 = -f2;
			}
			// Same overflow guard as multiply, needed because f1 is shifted left by bits before
			// the division.
			while (max(f1, f2) >= (1L << 63 - bits)) {
				f1 >>= 1;
				f2 >>= 1;
				--bits;
			}
			long res = (f1 << bits) / f2 << (shift - bits);
			return (negative != 0) ? -res : res;
		}
	}

	public static long abs(long fixedValue) {
		return (fixedValue < 0) ? -fixedValue : fixedValue;
	}

	public static long sin(long radians) {
		long degrees = multiply(radians, divide(fromInt(180L), PI)) % fromInt(360L);
		if (degrees < 0)
			degrees = fromInt(360L) + degrees;
		long folded = degrees;
		// Folds the angle into -90..90 degrees: 150 becomes 30, 240 becomes -60 and 300 becomes
		// -60.
		if (degrees >= fromInt(90L) && degrees < fromInt(270L)) {
			folded = fromInt(180L) - degrees;
		} else if (degrees >= fromInt(270L) && degrees < fromInt(360L)) {
			folded = -(fromInt(360L) - degrees);
		}
		// odd polynomial in x = folded degrees / 90
		long x = folded / 90L;
		long xSquared = multiply(x, x);
		// The coefficients are stored at 24 bits and shifted to the current precision, as PI is.
		return multiply(multiply(multiply(multiply(-73190L >> rawShift, xSquared) + (1333581L >> rawShift), xSquared)
				- (10836755L >> rawShift), xSquared) + (26353564 >> rawShift), x);
	}

	public static long cos(long radians) {
		long angle = PI / 2;
		angle -= radians;
		return sin(angle);
	}

	public static long degreesToRadians(int degrees) {
		// Multiplying before dividing makes 180 degrees yield PI instead of truncating early.
		return degrees * PI / 180;
	}
}
