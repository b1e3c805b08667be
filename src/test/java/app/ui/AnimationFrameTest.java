/*
 * Builds a small sprite in its binary form (modules, frames with cells, rects and points, then
 * sequences) and checks how AnimationFrame reads it. It also checks that each TilePiece keeps its
 * own orientation, that stepping back wraps, and that drawing from an image or from a renderer
 * gives the same pixels.
 */
package app.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import org.junit.Test;

import emulator.Phone;

public class AnimationFrameTest {

	private static AnimationFrame sprite() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		// Each module is x, y, width and height as shorts; module 1 starts at x 10, which
		// getImageX(1) returns.
		out.writeShort(2); // modules
		shorts(out, 0, 0, 10, 4);
		shorts(out, 10, 0, 6, 6);
		out.writeShort(2); // frames
		// A frame is a byte count of cells, each a short module index, short x and y and a byte
		// transform, then a byte count of rects (x, y, w, h) and one of points (x, y).
		out.writeByte(2); // frame 0: two cells, the first turned a quarter
		out.writeShort(0);
		shorts(out, -2, -10);
		out.writeByte(Sprite.TRANS_ROT90);
		out.writeShort(1);
		shorts(out, 2, -3);
		out.writeByte(Sprite.TRANS_NONE);
		out.writeByte(1);
		shorts(out, -5, -8, 10, 8);
		out.writeByte(1);
		shorts(out, 3, -12);
		out.writeByte(0); // frame 1: empty
		out.writeByte(0);
		out.writeByte(0);
		out.writeShort(1); // one sequence: 1, 0
		out.writeShort(2);
		shorts(out, 1, 0);
		return new AnimationFrame(new MediaResource(bytes.toByteArray(), (byte) 0, bytes.size()));
	}

	private static void shorts(DataOutputStream out, int... values) throws IOException {
		for (int v : values) {
			out.writeShort(v);
		}
	}

	@Test
	public void readsFramesWithTheirCellBoundsRectsPointsAndSequences() throws Exception {
		AnimationFrame sprite = sprite();
		// Module 0 (10x4) turned a quarter is 4x10 at (-2,-10); module 1 (6x6) at (2,-3) reaches x
		// 8 and y 3, so the union is 10 wide and 13 high.
		assertEquals(new Rect(-2, -10, 10, 13), sprite.getRect(0));
		assertEquals(new Rect(0, 0, 0, 0), sprite.getRect(1));
		assertEquals(new Rect(-5, -8, 10, 8), sprite.getFrameRect(0, 0));
		assertEquals(3, sprite.getPoint(0, 0).x);
		assertEquals(-12, sprite.getPoint(0, 0).y);
		assertEquals(2, sprite.getSequenceLength(0));
		assertEquals(0, sprite.getFrame(0, 1));
		assertEquals(10, sprite.getImageX(1));
	}

	@Test
	public void eachPieceTurnsItsOwnCopyOfTheOrientations() throws Exception {
		AnimationFrame sprite = sprite();
		TilePiece piece = new TilePiece((javax.microedition.lcdui.Image) null, sprite);
		piece.setTileOrientation(Sprite.TRANS_MIRROR);
		assertEquals(Sprite.TRANS_NONE, new TilePiece((javax.microedition.lcdui.Image) null, sprite).getTileOrientation());
		Rect mirrored = piece.getRect(0);
		// Mirroring flips x, so the right edge 8 becomes the left edge -8.
		assertEquals(new Rect(-8, -10, 10, 13), mirrored);
	}

	@Test
	public void stepsBackOneSubFrameFromWhereItIs() throws Exception {
		TilePiece piece = new TilePiece((Image) null, sprite());
		// From sub-index 0 of the two-step sequence, stepping back wraps to 1.
		piece.prevSubIndex();
		assertEquals(1, piece.getSubIndex());
	}

	/** A piece drawn from a sheet turns its cells as a piece drawn from an image does. */
	@Test
	public void aPieceOnASheetIsDrawnTurnedAsOneOnAnImage() throws Exception {
		Phone.start(null);
		BufferedImage image = new BufferedImage(16, 6, BufferedImage.TYPE_INT_RGB);
		image.setRGB(0, 0, 0xFF0000);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		MediaResource sheet = new MediaResource(png.toByteArray(), (byte) 0, png.size());
		assertArrayEquals(drawn(new TilePiece(sheet.createImage(), sprite())),
				drawn(new TilePiece(sheet.createRenderer(), sprite())));
	}

	private static int[] drawn(TilePiece piece) {
		Image screen = Image.createImage(40, 40);
		// Sub-index 1 of sequence 0 is frame 0, the frame with the turned cell.
		piece.setSubIndex(1);
		piece.draw(screen.getGraphics(), 20, 20);
		int[] rgb = new int[40 * 40];
		screen.getRGB(rgb, 0, 40, 0, 0, 40, 40);
		return rgb;
	}
}
