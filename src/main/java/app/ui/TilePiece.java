/*
 * Draws one animated piece from an AnimationFrame: index picks a sequence, subIndex a frame within
 * it, and getBoardIndex asks the board for the frame number. Each frame's cells come from one
 * Image or go through a PieceRenderer, depending on the constructor used. Every sequence has its
 * own orientation, and point and rect queries apply that orientation about the piece origin and
 * then add the piece position.
 */
package app.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TilePiece {
	/**
	 * Row is a cell's own transform and column the piece orientation; the entry is the single
	 * transform handed to drawRegion.
	 */
	private static final int[][] rotationTable = { { 0, 1, 2, 3, 4, 5, 6, 7 }, { 1, 0, 3, 2, 5, 4, 7, 6 },
			{ 2, 3, 0, 1, 6, 7, 4, 5 }, { 3, 2, 1, 0, 7, 6, 5, 4 }, { 4, 6, 5, 7, 0, 2, 1, 3 },
			{ 5, 7, 4, 6, 1, 3, 0, 2 }, { 6, 4, 7, 5, 2, 0, 3, 1 }, { 7, 5, 6, 4, 3, 1, 2, 0 } };
	private static final int[][] edgeTable = { { 6, 5, 2, 1 }, { 7, 4, 3, 0 }, { 4, 7, 0, 3 }, { 5, 6, 1, 2 },
			{ 1, 2, 5, 6 }, { 0, 3, 4, 7 }, { 3, 0, 7, 4 }, { 2, 1, 6, 5 } };
	public Image image;
	public AnimationFrame board;
	/**
	 * Indexed by sequence, each holding a transform from 0 to 7.
	 */
	private int[] orientations;
	private int x;
	private int y;
	private boolean visible = true;
	private int index;
	private int subIndex;
	private long timestamp;
	private boolean dirty;
	private boolean flipped;
	private boolean usesTileSet;
	public PieceRenderer tileSet;

	public TilePiece(Image image, AnimationFrame board) {
		this.image = image;
		this.board = board;
		orientations = board.getOrientations();
		usesTileSet = false;
	}

	public TilePiece(PieceRenderer tileSet, AnimationFrame board) {
		this.tileSet = tileSet;
		this.board = board;
		orientations = board.getOrientations();
		usesTileSet = true;
	}

	/**
	 * The orientations array is copied so the copy can be reoriented on its own, while image,
	 * tileSet and board stay shared.
	 */
	public TilePiece(TilePiece piece) {
		x = piece.x;
		y = piece.y;
		visible = piece.visible;
		index = piece.index;
		subIndex = piece.subIndex;
		timestamp = piece.timestamp;
		dirty = piece.dirty;
		flipped = piece.flipped;
		image = piece.image;
		tileSet = piece.tileSet;
		usesTileSet = piece.usesTileSet;
		board = piece.board;
		int length = piece.orientations.length;
		orientations = new int[length];
		System.arraycopy(piece.orientations, 0, orientations, 0, length);
	}

	/**
	 * Only PieceRenderer pieces animate here; image-based pieces ignore step.
	 */
	public void advance(int step) {
		if (usesTileSet) {
			tileSet.update(step);
		}
	}

	public void setPosition(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public void setX(int x) {
		this.x = x;
	}

	public void setY(int y) {
		this.y = y;
	}

	public void setIndex(int index) {
		if (index < 0 || index >= getTileCount()) {
			throw new IndexOutOfBoundsException();
		} else {
			this.index = index;
			// Reset because the new sequence may have fewer frames than the old subIndex.
			subIndex = 0;
			dirty = false;
		}
	}

	public int getIndex() {
		return index;
	}

	public int getTileCount() {
		return board.getSequenceCount();
	}

	public void setSubIndex(int index) {
		if (index >= 0 && index < getSubCount()) {
			subIndex = index;
			dirty = false;
		} else {
			throw new IndexOutOfBoundsException();
		}
	}

	public int getSubIndex() {
		return subIndex;
	}

	public int getBoardIndex() {
		return board.getFrame(index, subIndex);
	}

	public int getSubCount() {
		return board.getSequenceLength(index);
	}

	public void setTileOrientation(int orientation) {
		if (orientation >= 0 && orientation <= 7) {
			orientations[index] = orientation;
		} else {
			throw new IllegalArgumentException();
		}
	}

	public int getTileOrientation() {
		return orientations[index];
	}

	public void nextSubIndex() {
		// Wraps to the start: with 4 frames, 3 goes to 0. A sequence with no frames throws from
		// the remainder by zero.
		subIndex = (subIndex + 1) % getSubCount();
	}

	public boolean isLastSubIndex() {
		return getSubIndex() == getSubCount() - 1;
	}

	public void prevSubIndex() {
		int count = getSubCount();
		if (count > 1) {
			// Adding count keeps the remainder non-negative: 0 with 4 frames goes to 3.
			// Single-frame sequences are left as they are.
			setSubIndex((subIndex + count - 1) % count);
		}
	}

	public Point getPoint(int index) {
		int frame = getBoardIndex();
		Point point = board.getPoint(frame, index);
		point.transform(getTileOrientation());
		point.translate(x, y);
		return point;
	}

	public Rect getFrameRect(int index) {
		int frame = getBoardIndex();
		return getFrameRect(frame, index);
	}

	public Rect getFrameRect(int frame, int index) {
		Rect rect = board.getFrameRect(frame, index);
		rect.transform(getTileOrientation());
		rect.translate(x, y);
		return rect;
	}

	public Rect getRect(int frame) {
		Rect rect = board.getRect(frame);
		rect.transform(getTileOrientation());
		rect.translate(x, y);
		return rect;
	}

	public void setVisible(boolean b) {
		visible = b;
	}

	public boolean isVisible() {
		return visible;
	}

	/**
	 * Draws at the given position, not the stored one; drawAll passes the stored x and y.
	 */
	public void draw(Graphics g, int x, int y) {
		if (visible) {
			drawCells(g, getBoardIndex(), getTileOrientation(), x, y);
		}
	}

	public void drawCells(Graphics g, int index, int orientation, int x, int y) {
		int boardSize = board.getCellCount(index);
		int anchor = Graphics.LEFT | Graphics.TOP;
		Rect rect = new Rect();
		for (int cellIndex = 0; cellIndex < boardSize; cellIndex++) {
			int imageIndex = board.getCellImage(index, cellIndex);
			int cellX = board.getCellX(index, cellIndex);
			int cellY = board.getCellY(index, cellIndex);
			int tileOrientation = board.getCellTransform(index, cellIndex);
			// boardWidth and boardHeight take getImageX and getImageY and go in the source
			// position slots of drawRegion, where TileSheet passes rect.x and rect.y.
			int boardWidth = board.getImageX(imageIndex);
			int boardHeight = board.getImageY(imageIndex);
			int pieceWidth = board.getImageWidth(imageIndex);
			int pieceHeight = board.getImageHeight(imageIndex);
			// place the cell, then apply the piece orientation and the screen offset
			rect.setBounds(0, 0, pieceWidth, pieceHeight);
			// Transforming first gives the cell's size after its own transform; setPosition then
			// keeps that size at the cell's offset before the piece orientation moves it.
			rect.transform(tileOrientation);
			rect.setPosition(cellX, cellY);
			rect.transform(orientation);
			rect.translate(x, y);
			cellX = rect.x;
			cellY = rect.y;
			// Both transforms are merged because the region is drawn once.
			int flip = rotationTable[tileOrientation][orientation];
			if (usesTileSet) {
				tileSet.drawRegion(g, boardWidth, boardHeight, pieceWidth, pieceHeight, flip, cellX, cellY, anchor);
			} else {
				GraphicsUtils.drawRegion(g, image, boardWidth, boardHeight, pieceWidth, pieceHeight, flip, cellX, cellY,
						anchor);
			}
		}
	}

	public void drawAll(Graphics g) {
		draw(g, x, y);
	}

	private int loopCount;

	public int getLoopCount() {
		return loopCount;
	}

	public void setLoopCount(int loopCount) {
		this.loopCount = loopCount;
	}
}
