/*
 * Opens a URL through the MIDlet's platformRequest, either on the calling thread or on a new
 * thread. One lazily created shared instance holds the midlet and url that run() reads, so launch
 * must store them before the thread starts.
 */
package app.ui;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.midlet.MIDlet;

public class BrowserLauncher implements Runnable {
	private static BrowserLauncher instance;
	private MIDlet midlet;
	private String url;
	private BrowserLauncher() {
	}
	public static BrowserLauncher getInstance() {
		if (instance == null) {
			instance = new BrowserLauncher();
		}
		return instance;
	}
	public void launch(MIDlet midlet, String url) {
		launch(midlet, url, false);
	}
	public void launch(MIDlet midlet, String url, boolean useAsyncThread) {
		this.midlet = midlet;
		this.url = url;
		if (useAsyncThread) {
			Thread thread = new Thread(this);
			thread.start();
		} else {
			requestPlatform();
		}
	}
	public void run() {
		requestPlatform();
	}
	private void requestPlatform() {
		try {
			midlet.platformRequest(url);
		} catch (ConnectionNotFoundException e) {
			e.printStackTrace();
		}
	}
}
