/*
 * Runs a fixed-rate frame loop on its own thread: each pass repaints and flushes the canvas when
 * it is shown, then waits out the rest of frameMs. Key and pointer callbacks feed the shared
 * static KeyState and TouchState. paint advances both once per frame and then hands drawing to the
 * subclass's render. start must be called to begin the loop.
 */
package app.ui;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;

import app.input.GameKeys;
import app.input.KeyMap;
import app.input.KeyState;
import app.input.TouchState;

public abstract class GameCanvas extends FullCanvas implements Runnable {

	public static int frameMs = 100;
	/**
	 * Computed once at class load, as 1000 / 100 + 1 = 11; later changes to frameMs leave it
	 * unchanged.
	 */
	public static final byte fpsCap = (byte) (1000 / frameMs + 1);
	protected volatile Thread thread;
	protected long elapsedMs;

	public static KeyState keyState;
	public static TouchState touchState;

	public GameCanvas() {
		GameConfig.setScreenSize(176, 208);
		GameConfig.resetState();
		// These factories may be overridden, and they run during construction, before any subclass
		// field initializers.
		GameCanvas.keyState = createKeyState();
		GameCanvas.touchState = createTouchState();
	}

	protected KeyState createKeyState() {
		int confirmKey = (GameConfig.swapSoftKeys) ? -7 : -6;
		int backKey = (GameConfig.swapSoftKeys) ? -6 : -7;
		KeyMap keyMap = new GameKeys(confirmKey, backKey, 0);
		keyMap.defineAllKeys();
		return new KeyState(this, keyMap);
	}

	protected TouchState createTouchState() {
		return new TouchState();
	}

	public void start() {
		thread = new Thread(this);
		thread.start();
	}

	public void run() {
		Thread thisThread = Thread.currentThread();

		// The loop ends once thread no longer refers to this thread, so calling start again
		// replaces the running loop instead of adding a second one.
		while (thisThread == thread) {
            try {
            long tStart = System.currentTimeMillis();

			if (isShown()) {
				repaint();
				serviceRepaints();
			}

			elapsedMs = System.currentTimeMillis() - tStart;
			// The strict comparison keeps the wait at least 1 ms, because wait(0) would block
			// until notified. For example, a 30 ms paint leaves a 70 ms wait.
			if (elapsedMs < frameMs) {
				synchronized (this) {
					this.wait(frameMs - elapsedMs);
				}
			} else {
				Thread.yield();
			}
            } catch (Exception e) {
                handleException(e);
            }
		}
	}

    protected void handleException(Exception e) {
        Utils.logError(e);
    }
    
	protected void update() {

	}

	protected void paint(Graphics g) {
		// Advancing input here, once per frame, lets render see one fixed snapshot of this frame's
		// input.
		keyState.advance();
		if (hasPointerEvents()) {
			touchState.advance();
		}

		render(g);
	}

	protected void keyPressed(int keyCode) {
		if (keyState != null) {
			keyState.keyPressed(keyCode);
		}
	}

	protected void keyReleased(int keyCode) {
		if (keyState != null) {
			keyState.keyReleased(keyCode);
		}
	}

	protected void pointerPressed(int x, int y) {
		if (touchState != null) {
			touchState.press(x, y);
		}
	}

	protected void pointerReleased(int x, int y) {
		if (touchState != null) {
			touchState.release(x, y);
		}
	}

	protected abstract void render(Graphics g);

}
