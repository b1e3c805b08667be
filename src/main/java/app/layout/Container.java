package app.layout;

import java.io.DataInputStream;
import java.io.IOException;

import layout.CellGrid;
import layout.Position;

/**
 * A grid of cells seen through a view of the given size; each cell holds a code 0-7.
 */
public abstract class Container extends CellGrid {
	protected byte[][] codes;

	public Container(int width, int height) {
		setPosition(new Position(0, 0, width, height));
	}

	/** The code of the cell; outside the grid, none (0). */
	public int flagIndex(int column, int row) {
		// An unloaded or released grid reads as 0, and so does any cell outside it, so callers
		// need no bounds check.
		if (codes == null || column < 0 || row < 0 || column >= columnCount || row >= rowCount) {
			return 0;
		}
		return codes[column][row];
	}

	public boolean isActive() {
		return codes != null;
	}

	/** Keeps the view inside the grid's bounds. */
	public void refresh() {
		clamp();
	}

	public void release() {
		codes = null;
	}

	/** Reads the grid: columns, rows, cell width and height, then the cells' codes row by row. */
	public void load(DataInputStream in) throws IOException {
		int columns = in.readShort();
		int rows = in.readShort();
		setCellSize(in.readShort(), in.readShort());
		// The cell size is set first because the line below reads cellWidth and cellHeight.
		setDimensions(columns, rows);
		// The tile covers the whole grid in pixels: 20 columns of 16-pixel cells give 320.
		setTileSize(columns * cellWidth, rows * cellHeight);
		codes = new byte[columns][rows];
		for (int row = 0; row < rows; row++) {
			for (int column = 0; column < columns; column++) {
				// The stream holds the cells row after row, but the array is indexed
				// [column][row].
				codes[column][row] = in.readByte();
			}
		}
	}
}
