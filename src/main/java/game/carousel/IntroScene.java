/*
 * Plays a two-part intro animation from one image and sprite sheet, then holds a still frame. Both
 * TilePieces share the loaded image and frame data but start on indices 0 and 1. The caller
 * alternates paint, which draws and advances sub-frames, with advancePhase. advancePhase moves
 * from phase 1 to 2 to 3 as each piece reaches its last sub-index, and sets done at the end.
 */
package game.carousel;

import app.ui.AnimationFrame;
import app.ui.GraphicsUtils;
import app.ui.MediaResource;
import app.ui.ResourceLoader;
import app.ui.TilePiece;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class IntroScene {
	private TilePiece first;
	private TilePiece second;
	private byte phase;
	private boolean done;

	public IntroScene() {
		loadSprites();
		phase = 1;
	}

	private void loadSprites() {
		ResourceLoader loader = new ResourceLoader("/r0", false);
		
		String[] paths = { "gf.png", "gf.sprite" };

		MediaResource[] res = loader.loadBatch(paths);

		Image image = res[0].createImage();
		AnimationFrame frame = new AnimationFrame(res[1]);

		first = new TilePiece(image, frame);
		first.setIndex(0);
		second = new TilePiece(image, frame);
		second.setIndex(1);
	}

	public void advancePhase() {
		switch (phase) {
		case 1:
			if (first.isLastSubIndex()) {
				// The first piece switches to index 2 while the second one plays.
				first.setIndex(2);
				phase = 2;
			}
			break;
		case 2:
			if (second.isLastSubIndex()) {
				phase = 3;
				done = true;
			}
			break;
		default:
			break;
		}
	}

	public void paint(Graphics graphics, int x, int y) {
		GraphicsUtils.clearScreen(graphics, 0xFFFFFF);
		y = adjustY(y);
		switch (phase) {
		case 1:
			paintFirst(graphics, x, y);
			break;
		case 2:
			paintFirst(graphics, x, y);
			paintSecond(graphics, x, y);
			break;
		case 3:
			paintBoth(graphics, x, y);
			break;
		default:
			break;
		}
	}

	private int adjustY(int y) {
		y -= 24;
		return y;
	}

	private void paintFirst(Graphics graphics, int x, int y) {
		int index = first.getBoardIndex();
		int next = index + 1;
		// The green rectangle under the first piece is filled only while its board index is 9
		// through 14.
		if (next >= 10 && next <= 15) {
			graphics.setColor(0x84CB29);
			first.board.getFrameRect(index, 0).fill(graphics, x, y);
		}
		first.draw(graphics, x, y);
		first.nextSubIndex();
	}

	private void paintSecond(Graphics graphics, int x, int y) {
		second.draw(graphics, x, y);
		second.nextSubIndex();
	}

	/**
	 * Phase 3 draws fixed cells 15 and 30 and no longer advances sub-indices.
	 */
	private void paintBoth(Graphics graphics, int x, int y) {
		first.drawCells(graphics, 15, Sprite.TRANS_NONE, x, y);
		second.drawCells(graphics, 30, Sprite.TRANS_NONE, x, y);
	}

	public boolean isDone() {
		return done;
	}
}
