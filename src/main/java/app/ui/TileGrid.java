/*
 * Maps cell indexes and (row, column) pairs to pixel places in a grid of equal cells moved by an
 * offset; indexes run row by row, with columns counted within a row.
 */
package app.ui;

/** A grid of equal cells: rows along the screen's y, columns along its x. */
public class TileGrid {
	private int rows;
	private int columns;
	private int cellWidth;
	private int cellHeight;
	private int offsetX;
	private int offsetY;

	public TileGrid(int rows, int columns) {
		this.rows = rows;
		this.columns = columns;
	}

	public void setCellSize(int cellWidth, int cellHeight) {
		this.cellWidth = cellWidth;
		this.cellHeight = cellHeight;
	}

	public int getCellWidth() {
		return cellWidth;
	}

	public int getCellHeight() {
		return cellHeight;
	}

	public void setOffset(int x, int y) {
		offsetX = x;
		offsetY = y;
	}

	/**
	 * Example: with 3 columns, cells 20x10 and offset (5, 0), index 4 is column 1, row 1, giving
	 * the rect (25, 10, 20, 10).
	 */
	public Rect viewAtIndex(int index) {
		return new Rect(offsetX + (index % columns) * cellWidth, offsetY + (index / columns) * cellHeight,
				cellWidth, cellHeight);
	}

	/**
	 * Takes the row first, the reverse of (x, y) order, and returns the cell's top-left corner.
	 */
	public Point cellAt(int row, int column) {
		return new Point(offsetX + column * cellWidth, offsetY + row * cellHeight);
	}

	public int indexOf(int row, int column) {
		return row * columns + column;
	}
}
