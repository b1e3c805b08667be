package app.ui;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * The frames and sequences of a sprite, read from a ".sprite" entry (big-endian):
 *
 * <pre>
 * u16 moduleCount;   moduleCount x { s16 x, s16 y, s16 w, s16 h }         regions of the image
 * u16 frameCount;    per frame:
 *     u8 cellCount;  cellCount x { u16 module, s16 x, s16 y, u8 transform } x,y: top-left after the transform
 *     u8 rectCount;  rectCount x { s16 x, s16 y, s16 w, s16 h }           hit boxes and the like
 *     u8 pointCount; pointCount x { s16 x, s16 y }                         reference points
 * u16 sequenceCount; per sequence:
 *     u16 length;    length x { u16 frame }
 * </pre>
 */
public class AnimationFrame {
	/**
	 * These start empty, not null, so a read that fails at once leaves counts of 0.
	 */
	private short[][] modules = new short[0][];
	private short[][][] cells = new short[0][][];
	private short[][][] rects = new short[0][][];
	private short[][][] points = new short[0][][];
	private Rect[] bounds = new Rect[0];
	private short[][] sequences = new short[0][];

	public AnimationFrame(MediaResource resource) {
		// A malformed entry is logged, not thrown. The sprite keeps whatever was read before the
		// failure.
		try {
			read(new DataInputStream(new ByteArrayInputStream(resource.getData())));
		} catch (IOException e) {
			Utils.logError(e);
		}
	}

	private void read(DataInputStream in) throws IOException {
		// Modules are read first because cellBounds looks them up while the frames are still being
		// read.
		modules = readShorts(in, in.readUnsignedShort(), 4);
		int frameCount = in.readUnsignedShort();
		cells = new short[frameCount][][];
		rects = new short[frameCount][][];
		points = new short[frameCount][][];
		bounds = new Rect[frameCount];
		for (int f = 0; f < frameCount; f++) {
			int cellCount = in.readUnsignedByte();
			cells[f] = new short[cellCount][4];
			for (int c = 0; c < cellCount; c++) {
				cells[f][c][0] = (short) in.readUnsignedShort();
				cells[f][c][1] = in.readShort();
				cells[f][c][2] = in.readShort();
				// The transform is read unsigned, so values 0-255 are stored as they are.
				cells[f][c][3] = (short) in.readUnsignedByte();
			}
			rects[f] = readShorts(in, in.readUnsignedByte(), 4);
			points[f] = readShorts(in, in.readUnsignedByte(), 2);
			// Bounds are computed as each frame is read, once its cells are known.
			bounds[f] = cellBounds(f);
		}
		int sequenceCount = in.readUnsignedShort();
		sequences = new short[sequenceCount][];
		for (int s = 0; s < sequenceCount; s++) {
			// One row of length shorts: the frame indices of the sequence.
			sequences[s] = readShorts(in, 1, in.readUnsignedShort())[0];
		}
	}

	private static short[][] readShorts(DataInputStream in, int count, int width) throws IOException {
		short[][] values = new short[count][width];
		for (int i = 0; i < count; i++) {
			for (int j = 0; j < width; j++) {
				values[i][j] = in.readShort();
			}
		}
		return values;
	}

	/** The union of the frame's cells; (0,0,0,0) for an empty frame. */
	private Rect cellBounds(int frame) {
		int left = 0, top = 0, right = 0, bottom = 0;
		for (int c = 0; c < cells[frame].length; c++) {
			short[] module = modules[getCellImage(frame, c)];
			// In Sprite's numbering, transforms 4-7 are the quarter turns, which swap the module's
			// width and height.
			boolean turned = getCellTransform(frame, c) >= 4;
			int x = getCellX(frame, c);
			int y = getCellY(frame, c);
			int w = turned ? module[3] : module[2];
			int h = turned ? module[2] : module[3];
			// The first cell sets the box, so the origin is inside the bounds only when some cell
			// covers it.
			if (c == 0 || x < left) left = x;
			if (c == 0 || y < top) top = y;
			if (c == 0 || x + w > right) right = x + w;
			if (c == 0 || y + h > bottom) bottom = y + h;
		}
		// Cells spanning x 10..30 and y -5..15 give (10, -5, 20, 20).
		return new Rect(left, top, right - left, bottom - top);
	}

	public int[] getOrientations() {
		// A new array of zeros, one per sequence; the file stores no orientations.
		return new int[sequences.length];
	}

	public int getSequenceCount() {
		return sequences.length;
	}

	public int getSequenceLength(int sequence) {
		return sequences[sequence].length;
	}

	public int getFrame(int sequence, int step) {
		return sequences[sequence][step];
	}

	public int getCellCount(int frame) {
		return cells[frame].length;
	}

	public int getCellImage(int frame, int cell) {
		return cells[frame][cell][0];
	}

	public int getCellX(int frame, int cell) {
		return cells[frame][cell][1];
	}

	public int getCellY(int frame, int cell) {
		return cells[frame][cell][2];
	}

	public int getCellTransform(int frame, int cell) {
		return cells[frame][cell][3];
	}

	public int getImageX(int module) {
		return modules[module][0];
	}

	public int getImageY(int module) {
		return modules[module][1];
	}

	public int getImageWidth(int module) {
		return modules[module][2];
	}

	public int getImageHeight(int module) {
		return modules[module][3];
	}

	public Rect getFrameRect(int frame, int k) {
		short[] r = rects[frame][k];
		// A new Rect on each call, built from the stored shorts.
		return new Rect(r[0], r[1], r[2], r[3]);
	}

	public Point getPoint(int frame, int k) {
		return new Point(points[frame][k][0], points[frame][k][1]);
	}

	public Rect getRect(int frame) {
		return new Rect(bounds[frame]);
	}
}
