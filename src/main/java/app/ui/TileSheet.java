/*
 * Splits an Image into a uniform grid of tiles held by a TileGrid, sized either from a tile size
 * or from tile counts, and draws single tiles or anchored rows of them.
 */
package app.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class TileSheet {
	private Image image;
	private TileGrid grid;
	private TileSheet() {
	}
	public static TileSheet ofTileSize(Image image, int tileWidth, int tileHeight) {
		TileSheet sheet = new TileSheet();
		sheet.setImage(image);
		sheet.initTileSize(tileWidth, tileHeight);
		return sheet;
	}
	/**
	 * Counts come rows first, then columns.
	 */
	public static TileSheet ofTileCount(Image image, int tileCountY, int tileCountX) {
		TileSheet sheet = new TileSheet();
		sheet.setImage(image);
		sheet.initTileCount(tileCountY, tileCountX);
		return sheet;
	}
	private void setImage(Image image) {
		this.image = image;
	}
	/**
	 * Counts truncate, so leftover pixels are never drawn: a 100-pixel-wide image with 30-pixel
	 * tiles gives 3 columns.
	 */
	private void initTileSize(int tileWidth, int tileHeight) {
		int tileCountX = image.getWidth() / tileWidth;
		int tileCountY = image.getHeight() / tileHeight;
		grid = new TileGrid(tileCountY, tileCountX);
		grid.setCellSize(tileWidth, tileHeight);
	}
	private void initTileCount(int countY, int countX) {
		int tileWidth = image.getWidth() / countX;
		int tileHeight = image.getHeight() / countY;
		grid = new TileGrid(countY, countX);
		grid.setCellSize(tileWidth, tileHeight);
	}
	public int getTileWidth() {
		return grid.getCellWidth();
	}
	public int getTileHeight() {
		return grid.getCellHeight();
	}
	public void drawTile(Graphics g, int index, int orientation, int x, int y, int anchor) {
		// The grid supplies the tile's source rectangle within the image.
		Rect rect = grid.viewAtIndex(index);
		GraphicsUtils.drawRegion(g, image, rect.x, rect.y, rect.width, rect.height, orientation, x, y, anchor);
	}
	public void drawTileRow(Graphics g, int[] tileIndexes, int x, int y, int spacing, int anchor) {
		int tileCount = tileIndexes.length;
		int tileWidth = grid.getCellWidth();
		int tileHeight = grid.getCellHeight();
		// n tiles plus n-1 gaps: 3 tiles 16 wide with spacing 2 give 52.
		int totalWidth = (tileWidth + spacing) * tileCount - spacing;
		int totalHeight = tileHeight;
		// The anchor is resolved once for the whole row and each tile is then drawn with LEFT|TOP;
		// a set LEFT or TOP flag overrides the other flags on that axis.
		if ((anchor & Graphics.LEFT) == 0) {
			if ((anchor & Graphics.HCENTER) != 0) {
				x -= totalWidth >> 1;
			} else if ((anchor & Graphics.RIGHT) != 0) {
				x -= totalWidth;
			}
		}
		if ((anchor & Graphics.TOP) == 0) {
			if ((anchor & Graphics.VCENTER) != 0) {
				y -= totalHeight >> 1;
			} else if ((anchor & Graphics.BOTTOM) != 0) {
				y -= totalHeight;
			}
		}
		// tiles are laid out from the last index to the first, left to right
		for (int i = tileCount - 1; i >= 0; i--) {
			drawTile(g, tileIndexes[i], Sprite.TRANS_NONE, x, y, Graphics.LEFT | Graphics.TOP);
			x += tileWidth + spacing;
		}
	}
}
