/*
 * A mutable integer point that can be moved and turned by a sprite transform, each transform
 * mapping (x, y) about the origin.
 */
package app.ui;

import javax.microedition.lcdui.game.Sprite;

public class Point {
	public int x;
	public int y;

	public Point() {
	}

	public Point(int x, int y) {
		setPosition(x, y);
	}

	public void setPosition(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public void translate(int dx, int dy) {
		x += dx;
		y += dy;
	}

	/** The same mapping as Rect.transform, for a point. */
	public void transform(int orientation) {
		int px = x;
		int py = y;
		// TRANS_NONE and any value outside the cases leave the point as it is. Example:
		// TRANS_ROT90 turns (3, 1) into (-1, 3).
		switch (orientation) {
		case Sprite.TRANS_MIRROR_ROT180:
			setPosition(px, -py);
			break;
		case Sprite.TRANS_MIRROR:
			setPosition(-px, py);
			break;
		case Sprite.TRANS_ROT180:
			setPosition(-px, -py);
			break;
		case Sprite.TRANS_MIRROR_ROT270:
			setPosition(py, px);
			break;
		case Sprite.TRANS_ROT90:
			setPosition(-py, px);
			break;
		case Sprite.TRANS_ROT270:
			setPosition(py, -px);
			break;
		case Sprite.TRANS_MIRROR_ROT90:
			setPosition(-py, -px);
			break;
		}
	}
}
