/*
 * A per-frame motion helper built by one of three factories: a straight slide along x or y, a
 * circle around a centre, or a countdown. Callers call update each frame and read getPosX and
 * getPosY until isFinished. The curve and countdown modes reuse the start and end fields for the
 * angle, centre, radius and remaining count.
 */
package game.event;

import app.ui.Fixed;
import app.ui.Point;

public class Mover {

	private byte mode;
	private boolean finished;

	// path and motion parameters
	private short startX;
	private short startY;
	private short endX;
	private short endY;
	private short speed;
	private short acceleration;

	private short posX;
	private short posY;

	private boolean descending;
	private boolean ascending;

	// polar mode angle
	private short angle;

	public static Mover createSlide(short sx, short sy, short ex, short ey, short speed, short acc) {
		Mover mover = new Mover();
		mover.posX = sx;
		mover.posY = sy;
		mover.startX = sx;
		mover.startY = sy;
		mover.endX = ex;
		mover.endY = ey;

		// The signs passed in for speed and acceleration are dropped; direction comes from
		// comparing start with end, so a slide always heads toward its end point.
		short speedAbs = (short) Math.abs(speed);
		short accAbs = (short) Math.abs(acc);

		// When both coordinates differ, neither branch matches: mode stays 0, update does nothing
		// and the mover never finishes.
		if (sy == ey) {
			mover.mode = 1;
			if (ex > sx) {
				mover.speed = speedAbs;
				mover.acceleration = accAbs;
			} else {
				mover.speed = (short) -speedAbs;
				mover.acceleration = (short) -accAbs;
			}
		} else if (sx == ex) {
			mover.mode = 2;
			if (ey > sy) {
				mover.speed = speedAbs;
				mover.acceleration = accAbs;
			} else {
				mover.speed = (short) -speedAbs;
				mover.acceleration = (short) -accAbs;
			}
		}

		return mover;
	}

	public static Mover createCurve(short angle, short centerX, short centerY, short radius, short speed) {
		Mover mover = new Mover();
		mover.mode = 3;
		// In curve mode, startX holds the starting angle, startY the radius, and endX and endY the
		// centre.
		mover.startX = angle;
		mover.endX = centerX;
		mover.endY = centerY;
		mover.startY = radius;
		mover.angle = angle;
		mover.speed = speed;
		return mover;
	}

	public static Mover createCountdown(short value) {
		Mover mover = new Mover();
		mover.mode = 4;
		mover.startX = value;
		return mover;
	}

	public void update() {
		if (finished) {
			return;
		}

		switch (mode) {
		case 1:
			stepX();
			break;
		case 2:
			stepY();
			break;
		case 3:
			stepAngle();
			break;
		case 4:
			stepCountdown();
			break;
		default:
			break;
		}
	}

	private void stepX() {
		// The position moves before the speed changes. Example: speed 2 and acceleration 1 from x
		// 0 give positions 2, 5, 9. An overshoot is clamped to endX and ends the slide.
		posX += speed;
		speed += acceleration;

		if (endX >= startX) {
			if (posX >= endX) {
				posX = endX;
				finished = true;
			}
		} else if (posX <= endX) {
			posX = endX;
			finished = true;
		}
	}

	private void stepY() {
		short lastY = posY;
		posY += speed;
		speed += acceleration;

		// Both flags are cleared on each step, so they describe only the latest step; a y increase
		// counts as descending.
		descending = false;
		ascending = false;
		if (posY > lastY) {
			descending = true;
		} else if (posY < lastY) {
			ascending = true;
		}

		if (endY >= startY) {
			if (posY >= endY) {
				posY = endY;
				finished = true;
			}
		} else if (posY <= endY) {
			posY = endY;
			finished = true;
		}
	}

	private void stepAngle() {
		angle += speed;

		// A single wrap keeps angle within 0..359 only while the step's magnitude is below 360.
		if (angle >= 360) {
			angle -= 360;
		} else if (angle < 0) {
			angle += 360;
		}

		// Curve mode never sets finished, so it keeps moving on every update.
		Point offset = computeOffset(endX, endY, startY, angle);
		posX = (short) offset.x;
		posY = (short) offset.y;
	}

	/**
	 * Works in Fixed arithmetic: degrees are converted to radians, the whole-number radius scales
	 * the fixed cosine and sine, the fixed base is added, and the sum is truncated back with
	 * toInt.
	 */
	public static Point computeOffset(int baseX, int baseY, int radius, int angle) {
		long theta = Fixed.degreesToRadians(angle);
		long dx = radius * Fixed.cos(theta);
		long dy = radius * Fixed.sin(theta);
		long px = Fixed.fromInt(baseX) + dx;
		long py = Fixed.fromInt(baseY) + dy;
		int ix = (int) Fixed.toInt(px);
		int iy = (int) Fixed.toInt(py);
		return new Point(ix, iy);
	}

	private void stepCountdown() {
		// Example: a value of 3 finishes on the third update; a value of 0 or less finishes on the
		// first update and is clamped to 0.
		startX--;
		if (startX <= 0) {
			startX = 0;
			finished = true;
		}
	}

	public boolean isFinished() {
		return finished;
	}

	public short getPosX() {
		return posX;
	}

	public short getPosY() {
		return posY;
	}

	public byte getMode() {
		return mode;
	}

	public boolean isDescending() {
		return descending;
	}
}
