package app.layout;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import layout.CellGrid;
import layout.Position;

/** A grid of images (1-based, 0 = empty) that repeats as its view scrolls. */
public class TileGrid extends CellGrid {
	private Image[] images;
	private short[][] grid;

	public void setTileWidth(int width) {
		setCellSize(width, cellHeight);
	}

	public void setTileHeight(int height) {
		setCellSize(cellWidth, height);
	}

	/** grid[column][row] */
	public void setTiles(Image[] images, short[][] grid) {
		this.images = images;
		this.grid = grid;
		// The column count comes from the outer array and the row count from its first column.
		setDimensions(grid.length, grid[0].length);
		// The tile is a single cell, so wrap() in update keeps the view within it and the grid
		// repeats.
		setTileSize(cellWidth, cellHeight);
	}

	public void setView(Position view) {
		setPosition(view);
	}

	/** Keeps the view within one cell, so that the grid repeats. */
	public void update() {
		wrap();
	}

	public void draw(Graphics g, int x, int y) {
		paintAt(g, x, y);
	}

	protected void paintTile(Graphics graphics, int column, int row, int pixelX, int pixelY) {
		int image = grid[column][row];
		// 0 leaves the cell empty; image n is images[n - 1].
		if (image > 0) {
			graphics.drawImage(images[image - 1], pixelX, pixelY, Graphics.TOP | Graphics.LEFT);
		}
	}
}
