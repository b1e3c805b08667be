/*
 * Mutable integer rectangle with public fields that supports building from corners, intersection,
 * containment and overlap tests delegated to Utils, and reflection or rotation matching the Sprite
 * transform constants. transform works about the origin, so callers place the rect relative to a
 * local origin and translate afterwards.
 */
package app.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public class Rect {
	public int x;
	public int y;
	public int width;
	public int height;
	public Rect() {
		this(0, 0, 0, 0);
	}
	public Rect(int x, int y, int width, int height) {
		setBounds(x, y, width, height);
	}
	public Rect(Point point, int width, int height) {
		this(point.x, point.y, width, height);
	}
	/**
	 * Orders the corners so width and height are never negative: corners (5,5) and (2,9) give x 2,
	 * y 5, width 3, height 4.
	 */
	public static Rect fromCorners(int x1, int y1, int x2, int y2) {
		int x, y, width, height;
		if (x2 >= x1) {
			x = x1;
			width = x2 - x1;
		} else {
			x = x2;
			width = x1 - x2;
		}
		if (y2 >= y1) {
			y = y1;
			height = y2 - y1;
		} else {
			y = y2;
			height = y1 - y2;
		}
		return new Rect(x, y, width, height);
	}
	public Rect(Rect rect) {
		this(rect.x, rect.y, rect.width, rect.height);
	}
	public void setPosition(int x, int y) {
		this.x = x;
		this.y = y;
	}
	public void setBounds(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}
	public void copyFrom(Rect rect) {
		setBounds(rect.x, rect.y, rect.width, rect.height);
	}
	public int getX() {
		return x;
	}
	public int getWidth() {
		return width;
	}
	public int getHeight() {
		return height;
	}
	public void translate(int dx, int dy) {
		x += dx;
		y += dy;
	}
	public boolean intersects(Rect other) {
		return Utils.overlaps(x, y, width, height, other.x, other.y, other.width, other.height);
	}
	public boolean contains(Rect other) {
		return Utils.containsRect(x, y, width, height, other.x, other.y, other.width, other.height);
	}
	public Rect intersection(Rect other) {
		int o1x = Math.max(this.x, other.x);
		int o1y = Math.max(this.y, other.y);
		int o2x = Math.min(this.x + this.width, other.x + other.width);
		int o2y = Math.min(this.y + this.height, other.y + other.height);
		// Rectangles that do not overlap give a negative width or height, which isEmpty detects:
		// (0,0,10,10) with (20,0,5,5) yields width -10.
		return new Rect(o1x, o1y, o2x - o1x, o2y - o1y);
	}
	/**
	 * Reflects or rotates about the origin, so mirroring puts the far edge at -x: TRANS_MIRROR
	 * turns (2,0,3,1) into x -5, spanning -5 to -2. Quarter turns swap width and height; unknown
	 * orientations leave the rect unchanged.
	 */
	public void transform(int orientation) {
		int newx, newy, neww, newh;
		switch (orientation) {
		case Sprite.TRANS_NONE:
			newx = x;
			newy = y;
			neww = width;
			newh = height;
			break;
		case Sprite.TRANS_MIRROR_ROT180:
			newx = x;
			newy = -(height + y); // Invert
			neww = width;
			newh = height;
			break;
		case Sprite.TRANS_MIRROR:
			newx = -(width + x); // Invert
			newy = y;
			neww = width;
			newh = height;
			break;
		case Sprite.TRANS_ROT180:
			newx = -(width + x); // Invert
			newy = -(height + y); // Invert
			neww = width;
			newh = height;
			break;
		case Sprite.TRANS_MIRROR_ROT270:
			newx = y;
			newy = x;
			neww = height;
			newh = width;
			break;
		case Sprite.TRANS_ROT90:
			newx = -(height + y); // Invert
			newy = x;
			neww = height;
			newh = width;
			break;
		case Sprite.TRANS_ROT270:
			newx = y;
			newy = -(width + x); // Invert
			neww = height;
			newh = width;
			break;
		case Sprite.TRANS_MIRROR_ROT90:
			newx = -(height + y); // Invert
			newy = -(width + x); // Invert
			neww = height;
			newh = width;
			break;
		default:
			return;
		}
		setBounds(newx, newy, neww, newh);
	}
	/**
	 * Zero width or height counts as non-empty, so the side rectangles below are not empty.
	 */
	public boolean isEmpty() {
		return (width < 0) || (height < 0);
	}
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// Exact class comparison, so a subclass instance never equals a plain Rect.
		if (getClass() != obj.getClass()) {
			return false;
		}
		Rect other = (Rect) obj;
		return (x == other.x) && (y == other.y) && (width == other.width) && (height == other.height);
	}
	public void fill(Graphics g, int dx, int dy) {
		g.fillRect(x + dx, y + dy, width, height);
	}
	public int getCenterX() {
		// The shift rounds down: x 0 with width 5 gives 2, and odd negative widths round toward
		// negative infinity.
		return x + (width >> 1);
	}
	public int getCenterY() {
		return y + (height >> 1);
	}
	/**
	 * Zero-thickness edges lying on the rectangle's own boundary.
	 */
	public Rect topSide() {
		return new Rect(x, y, width, 0);
	}
	public Rect bottomSide() {
		return new Rect(x, y + height, width, 0);
	}
	public Rect leftSide() {
		return new Rect(x, y, 0, height);
	}
	public Rect rightSide() {
		return new Rect(x + width, y, 0, height);
	}
	/**
	 * Each outline is its side moved outward: top and left by one, bottom and right one past the
	 * side at y+height and x+width.
	 */
	public Rect topOutline() {
		return new Rect(x, y - 1, width, 0);
	}
	public Rect bottomOutline() {
		return new Rect(x, y + height + 1, width, 0);
	}
	public Rect leftOutline() {
		return new Rect(x - 1, y, 0, height);
	}
	public Rect rightOutline() {
		return new Rect(x + width + 1, y, 0, height);
	}
	public String toString() {
		return new StringBuffer().append("(").append(x).append(",").append(y).append(",").append(width).append(",").append(height).append(")").toString();
	}
}
