/*
 * Paints one effect over a loaded stage from a generated tile strip, then reads back a single
 * screen pixel to check that the effect's type chooses which tile is drawn.
 */
package game;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

import app.ui.TileSheet;
import emulator.Phone;
import layout.Position;

public class TimedEffectTest {

	@Test
	public void anEffectShowsTheTileOfItsType() throws InterruptedException {
		Play.stage(8, 1);
		// four tiles of 10x10, tile i of blue i * 64
		Image tiles = Image.createImage(40, 10);
		Graphics t = tiles.getGraphics();
		for (int i = 0; i < 4; i++) {
			t.setColor(i * 64);
			t.fillRect(i * 10, 0, 10, 10);
		}
		TimedEffect.setFrameSpeeds(new long[] { 1, 0 });
		TimedEffect.setLayers(new TileSheet[] { TileSheet.ofTileSize(tiles, 10, 10) });
		Position view = GameplayController.getInstance().mapRenderer.getPosition();
		int x = view.getX() + 50, y = view.getY() + 50;
		new TimedEffect(2, x, y, false).paint(Phone.screen().getGraphics());
		int[] rgb = new int[1];
		// The pixel sampled is 5 above the effect's point in screen coordinates; type 2 should
		// show tile 2, whose colour is 2 * 64 = 128, and the mask drops the alpha byte.
		Phone.screen().getRGB(rgb, 0, 1, view.toLocalX(x), view.toLocalY(y) - 5, 1, 1);
		assertEquals(2 * 64, rgb[0] & 0xffffff);
	}
}
