/*
 * The MIDlet keeps a static reference to itself, creates the canvas on the first start, then
 * forwards resume, pause and destroy to it.
 */
package game;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * 游戏的 MIDlet：创建并显示主画布，把生命周期交给它。
 */
public class GameApp extends MIDlet {
	private static GameApp instance;
	private MainGameCanvas canvas;

	public GameApp() {
		instance = this;
	}

	public static GameApp getInstance() {
		return instance;
	}

	protected void startApp() {
		// startApp runs again after a pause, so the canvas is made and shown only once, while
		// resumeCanvas runs every time.
		if (canvas == null) {
			canvas = new MainGameCanvas();
			Display.getDisplay(this).setCurrent(canvas);
		}
		canvas.resumeCanvas();
	}

	protected void pauseApp() {
		if (canvas != null) {
			canvas.hidePaused();
		}
	}

	protected void destroyApp(boolean unconditional) {
		if (canvas != null) {
			canvas.shutdown();
		}
	}

	public void vibrate(int duration) {
		Display.getDisplay(this).vibrate(duration);
	}

	public void exit() {
		// Lets the canvas shut down before the platform is told the MIDlet has ended.
		destroyApp(true);
		notifyDestroyed();
	}
}
