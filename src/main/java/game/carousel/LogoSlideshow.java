/*
 * Shows logo1.png through logoN.png in turn, each centred on its own background colour for a set
 * number of milliseconds. start loads the first logo. paint draws the current logo and starts its
 * timer on the first draw, so loading time is not counted. update, called repeatedly, then moves
 * to the next logo, or sets finished once the last one has been shown long enough.
 */
package game.carousel;

import app.ui.GameCanvas;
import app.ui.GameConfig;
import app.ui.GraphicsUtils;
import app.ui.MediaResource;
import app.ui.ResourceLoader;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class LogoSlideshow {
	

	private byte count;
	private short[] delays;
	private int[] backgrounds;

	private long shownAt;
	private short duration;
	private boolean visible;
	private Image image;
	private byte index;
	private boolean finished;

	
	public LogoSlideshow(int count, int delay, int background) {
		this.count = (byte) count;
		// Delays are stored as short, so each must fit in 32767 ms; every logo gets the same delay
		// and colour.
		delays = new short[count];
		backgrounds = new int[count];
		for (int i = 0; i < count; i++) {
			delays[i] = (short) delay;
			backgrounds[i] = background;
		}
	} 

	public LogoSlideshow(int count) {
		this(count, 2000, 0xFFFFFF);
	}

	
	public void start() {
		index = -1;
		finished = false;
		loadNextLogo();
		GameCanvas.keyState.reset();
	}

	public void update() {
		if (visible) {
			long delta = System.currentTimeMillis() - shownAt;
			if (delta >= duration) {
				endFrame();
				// index is the logo just shown, so with count 3, finished is set after index 2
				// times out.
				if (index >= count - 1) markFinished();
				else loadNextLogo();
			}
		}
	}

	public void paint(Graphics graphics) {
		GraphicsUtils.clearScreen(graphics, backgrounds[index]);
		if (image != null) {
			graphics.drawImage(image, GameConfig.halfWidth, GameConfig.halfHeight, Graphics.HCENTER | Graphics.VCENTER);
			if (!visible) beginFrame();
		}
	}
	
	private void beginFrame() {
		shownAt = System.currentTimeMillis();
		duration = delays[index];
		visible = true;
	}

	private void endFrame() {
		visible = false;
	}

	private void loadNextLogo() {
		index++;
		ResourceLoader loader = new ResourceLoader("/r0", false);
		MediaResource logo = loader.load("logo" + (index+1) + ".png");
		image = logo.createImage();
	}

	private void markFinished() {
		finished = true;
	}

	public boolean isFinished() {
		return finished;
	}
}
