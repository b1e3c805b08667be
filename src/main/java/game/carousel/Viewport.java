/*
 * Tracks a rectangle placed by a transform and an origin, and answers collision queries on it
 * against a tile map and against other Viewport instances. Setters only mark it dirty;
 * getCurrentRect rebuilds the cached placed rect on first use after a change, and every query
 * reads through it. The map queries turn a rect into tile columns and rows and look for tiles
 * whose selectFlag for the given id is nonzero. They then either return that flag or pass the
 * tile's edge to moveHorizontal or moveVertical, which work out how far a move can go.
 */
package game.carousel;

import app.ui.Rect;

 public final class Viewport {

    /**
     * Untransformed bounds set by setRect; getRect returns this same object.
     */
    private Rect current = new Rect();
    /**
     * The placed rect served by getCurrentRect; rebuild replaces it with a new object rather than
     * changing the old one.
     */
    private Rect cache = new Rect();
    private boolean dirty;

    private int originX;
    private int originY;
    private int transform;

    
    public void setOriginX(int value) {
        // An unchanged value leaves the cache valid, unlike setTransform and setRect, which always
        // mark it dirty.
        if (originX != value) {
            originX = value;
            markDirty();
        }
    }

    public void setOriginY(int value) {
        if (originY != value) {
            originY = value;
            markDirty();
        }
    }

    public void setOrigin(int x, int y) {
        setOriginX(x);
        setOriginY(y);
    }

    public int getOriginY() {
        return originY;
    }

    public void setTransform(int value) {
        transform = value;
        markDirty();
    }

    public void setRect(int x, int y, int w, int h) {
        current.setBounds(x, y, w, h);
        markDirty();
    }

    public Rect getRect() {
        return current;
    }

    public void setRectTo(Rect rect) {
        setRect(rect.x, rect.y, rect.width, rect.height);
    }

    
    private void markDirty() {
        dirty = true;
    }

    /**
     * The transform is applied before the origin shift, so the origin itself is never transformed.
     */
    private void rebuild() {
        cache = new Rect(current);
        cache.transform(transform);
        cache.translate(originX, originY);
    }

    
    public int getCenterX() {
        Rect r = getCurrentRect();
        // Halves the width with a shift: x 10 and width 7 give a centre of 13.
        return r.x + (r.width >> 1);
    }

    public int getCenterY() {
        Rect r = getCurrentRect();
        return r.y + (r.height >> 1);
    }

    public Rect getCurrentRect() {
        if (dirty) {
            rebuild();
            dirty = false;
        }
        return cache;
    }

    
    public Rect getLeftSide() {
        return getCurrentRect().leftSide();
    }

    public Rect getBottomOutline() {
        return getCurrentRect().bottomOutline();
    }

    public Rect getRightOutline() {
        return getCurrentRect().rightOutline();
    }

    public Rect getTopOutline() {
        return getCurrentRect().topOutline();
    }

    public Rect getLeftOutline() {
        return getCurrentRect().leftOutline();
    }

    public Rect getRightSide() {
        return getCurrentRect().rightSide();
    }

    public Rect getTopSide() {
        return getCurrentRect().topSide();
    }

    public Rect getBottomSide() {
        return getCurrentRect().bottomSide();
    }

    
    /**
     * Each of these picks one side rect of the placed rect and reports the first flag found under
     * it.
     */
    public int nearestRight(game.Viewport map, int id) {
        return findFirst(getLeftSide(), map, id);
    }

    public int nearestLeft(game.Viewport map, int id) {
        return findFirst(getBottomOutline(), map, id);
    }

    public static int nearestIn(Rect r, game.Viewport map, int id) {
        return findFirst(r.bottomSide(), map, id);
    }

    
    /**
     * searchLeft and searchDown measure against the hit tile's left or top edge; searchRight and
     * searchUp measure against its right or bottom edge.
     */
    public int searchRight(int distance, game.Viewport map, int id) {
        return scanHorizontal(getLeftOutline(), distance, map, id, false);
    }

    public int searchLeft(int distance, game.Viewport map, int id) {
        return scanHorizontal(getRightSide(), distance, map, id, true);
    }

    public int searchUp(int distance, game.Viewport map, int id) {
        return scanVertical(getTopSide(), distance, map, id, false);
    }

    public int searchDown(int distance, game.Viewport map, int id) {
        return scanVertical(getBottomSide(), distance, map, id, true);
    }

    
    public int findFocus(game.Viewport map, int id) {
        return nearestIn(getCurrentRect(), map, id);
    }

    public int findFocusAlt(game.Viewport map, int id) {
        return findFirst(getCurrentRect(), map, id);
    }

    
    /**
     * Each clips a move by d against a side rect of the other viewport, and returns d when that
     * rect is out of reach.
     */
    public int distanceRight(Viewport other, int distance) {
        return moveHorizontal(getLeftOutline(), distance, other.getBottomOutline());
    }

    public int distanceLeft(Viewport other, int distance) {
        return moveHorizontal(getRightSide(), distance, other.getLeftSide());
    }

    public int distanceUp(Viewport other, int distance) {
        return moveVertical(getTopSide(), distance, other.getTopOutline());
    }

    public int distanceDown(Viewport other, int distance) {
        return moveVertical(getBottomSide(), distance, other.getRightOutline());
    }

    
    /**
     * intersects tests only this viewport's bottom side against the other's right outline, while
     * touches compares the whole placed rects.
     */
    public boolean intersects(Viewport other) {
        return getBottomSide().intersects(other.getRightOutline());
    }

    public boolean touches(Viewport other) {
        return getCurrentRect().intersects(other.getCurrentRect());
    }

    
    /**
     * Grows base by d in the direction of travel and scans the covered columns in travel order
     * (ascending for d > 0, descending for d < 0), top row first within each column. The move is
     * measured against the first flagged tile's edge. With no flagged tile, or with d of 0, it
     * returns d unchanged.
     */
    private static int scanHorizontal(Rect base, int d,
            game.Viewport map, int id, boolean leftOrTop) {

        int remaining = d;

        if (d > 0) {
            Rect r = new Rect(base.x, base.y,
                    base.width + d, base.height);

            int col = map.columnAt(r.x);
            int row = map.rowAt(r.y);
            int colEnd = map.columnAt(r.x + r.width);
            int rowEnd = map.rowAt(r.y + r.height);

            outer:
            for (int x = col; x <= colEnd; x++) {
                for (int y = row; y <= rowEnd; y++) {
                    if (map.selectFlag(x, y, id) != 0) {
                        Rect target = leftOrTop
                                ? map.leftEdge(x, y)
                                : map.rightEdge(x, y);
                        remaining = moveHorizontal(base, d, target);
                        break outer;
                    }
                }
            }

        } else if (d < 0) {
            Rect r = new Rect(base.x + d, base.y,
                    base.width - d, base.height);

            int col = map.columnAt(r.x);
            int row = map.rowAt(r.y);
            int colEnd = map.columnAt(r.x + r.width);
            int rowEnd = map.rowAt(r.y + r.height);

            outer:
            for (int x = colEnd; x >= col; x--) {
                for (int y = row; y <= rowEnd; y++) {
                    if (map.selectFlag(x, y, id) != 0) {
                        Rect target = leftOrTop
                                ? map.leftEdge(x, y)
                                : map.rightEdge(x, y);
                        remaining = moveHorizontal(base, d, target);
                        break outer;
                    }
                }
            }
        }
        return remaining;
    }

    /**
     * The same search in the vertical direction: rows are scanned in travel order and, within each
     * row, columns from left to right.
     */
    private static int scanVertical(Rect base, int d,
            game.Viewport map, int id, boolean leftOrTop) {

        int remaining = d;

        if (d > 0) {
            Rect r = new Rect(base.x, base.y,
                    base.width, base.height + d);

            int col = map.columnAt(r.x);
            int row = map.columnAt(r.y);
            int colEnd = map.rowAt(r.x + r.width);
            int rowEnd = map.rowAt(r.y + r.height);

            outer:
            for (int y = row; y <= rowEnd; y++) {
                for (int x = col; x <= colEnd; x++) {
                    if (map.selectFlag(x, y, id) != 0) {
                        Rect target = leftOrTop
                                ? map.topEdge(x, y)
                                : map.bottomEdge(x, y);
                        remaining = moveVertical(base, d, target);
                        break outer;
                    }
                }
            }

        } else if (d < 0) {
            Rect r = new Rect(base.x, base.y + d,
                    base.width, base.height - d);

            int col = map.columnAt(r.x);
            int row = map.columnAt(r.y);
            int colEnd = map.rowAt(r.x + r.width);
            int rowEnd = map.rowAt(r.y + r.height);

            outer:
            for (int y = rowEnd; y >= row; y--) {
                for (int x = col; x <= colEnd; x++) {
                    if (map.selectFlag(x, y, id) != 0) {
                        Rect target = leftOrTop
                                ? map.topEdge(x, y)
                                : map.bottomEdge(x, y);
                        remaining = moveVertical(base, d, target);
                        break outer;
                    }
                }
            }
        }
        return remaining;
    }

    
    /**
     * Returns the flag value itself, not a distance, from the first flagged tile, scanning column
     * by column; returns 0 when none is flagged.
     */
    public static int findFirst(Rect r, game.Viewport map, int id) {
        int col = map.columnAt(r.x);
        int row = map.rowAt(r.y);
        int colEnd = map.columnAt(r.x + r.width);
        int rowEnd = map.rowAt(r.y + r.height);

        for (int x = col; x <= colEnd; x++) {
            for (int y = row; y <= rowEnd; y++) {
                int value = map.selectFlag(x, y, id);
                if (value != 0) {
                    return value;
                }
            }
        }
        return 0;
    }

    
    /**
     * Returns how far r can move by d before overlapping target, or d if the swept rect does not
     * reach it. E.g. r at x 0 with width 10, d 8 and an overlap starting at x 14 gives 4. Moving
     * left, r at x 20, d -8 and an overlap ending at x 15 gives -5.
     */
    private static int moveHorizontal(Rect r, int d, Rect target) {

        Rect intersection = null;
        int remaining = d;

        if (d > 0) {
            Rect r2 = new Rect(r.x, r.y, r.width + d, r.height);
            intersection = r2.intersection(target);
            if (!intersection.isEmpty()) {
                remaining = intersection.x - (r2.x + r.width);
            }

        } else if (d < 0) {
            Rect r2 = new Rect(r.x + d, r.y, r.width - d, r.height);
            intersection = r2.intersection(target);
            if (!intersection.isEmpty()) {
                remaining = intersection.x + intersection.width - r.x;
            }
        }
        return remaining;
    }

    /**
     * Vertical counterpart: r at y 0 with height 10, d 8 and an overlap starting at y 14 gives 4.
     */
    private static int moveVertical(Rect r, int d, Rect target) {

        Rect intersection = null;
        int remaining = d;

        if (d > 0) {
            Rect r2 = new Rect(r.x, r.y, r.width, r.height + d);
            intersection = r2.intersection(target);
            if (!intersection.isEmpty()) {
                remaining = intersection.y - (r2.y + r.height);
            }

        } else if (d < 0) {
            Rect r2 = new Rect(r.x, r.y + d, r.width, r.height - d);
            intersection = r2.intersection(target);
            if (!intersection.isEmpty()) {
                remaining = intersection.y + intersection.height - r.y;
            }
        }
        return remaining;
    }
    
    public int gapBelow(Viewport other, int d) {
		return gapVertical(getCurrentRect(), d, other.getCurrentRect());
	}
	
	/**
	 * Unlike moveVertical, it treats any overlap whose width and height are not negative as a hit,
	 * and it leaves a one-pixel gap: y 0, height 10, d 8 and an overlap at y 14 give 3 rather than
	 * 4.
	 */
	private static int gapVertical(Rect rect, int distance, Rect other) {
		Rect shifted = null;
		Rect overlap = null;
		int output = distance;

		if (distance > 0) {
			shifted = new Rect(rect.x, rect.y, rect.width, rect.height + distance);
			overlap = shifted.intersection(other);
			if (overlap.getWidth() >= 0 && overlap.getHeight() >= 0) {
				output = overlap.y - (shifted.y + rect.height) - 1;
			}
		} else if (distance < 0) {
			shifted = new Rect(rect.x, rect.y + distance, rect.width, rect.height - distance);
			overlap = shifted.intersection(other);
			if (overlap.getWidth() >= 0 && overlap.getHeight() >= 0) {
				output = overlap.y + overlap.height - rect.y + 1;
			}
		}
		return output;
	}
}
