/*
 * Holds one resource's raw bytes and turns them on demand into an image, a PieceRenderer, or a WAV
 * or MIDI Player. Each factory reads a fresh stream over the same array, so it can be called
 * repeatedly. Any failure is logged through Utils.logError, and the factory then returns null. The
 * reference count and memory size are stored only for toString.
 */
package app.ui;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public class MediaResource {
	private byte[] data;
	private short refCount;
	private int memSize;

	MediaResource(byte[] buffer, byte refCount, int memSize)
			throws Exception {
		// Keeps the caller's array itself, without copying it.
		this.data = buffer;

		this.memSize = memSize;
		this.refCount = refCount;
	}

	public Image createImage() {
		Image image = null;
		DataInputStream dis = null;
		try {
			ByteArrayInputStream bais = new ByteArrayInputStream(data);
			dis = new DataInputStream(bais);
			image = Image.createImage(dis);
			dis.close();
			dis = null;
		} catch (Exception e) {
			Utils.logError(e);
		}
		// A null result means decoding failed and the error was logged.
		return image;

	}

	public PieceRenderer createRenderer() {
		PieceRenderer renderer = null;
		DataInputStream dis = null;
		try {
			ByteArrayInputStream bais = new ByteArrayInputStream(data);
			dis = new DataInputStream(bais);
			renderer = PieceRenderer.read(dis);
			dis.close();
			dis = null;
		} catch (Exception e) {
			Utils.logError(e);
		}
		return renderer;
	}

	public Player createWavPlayer() {
		Player player = null;
		DataInputStream dis = null;
		try {
			ByteArrayInputStream bais = new ByteArrayInputStream(data);
			dis = new DataInputStream(bais);

			player = Manager.createPlayer(dis, "audio/x-wav");

			dis.close();
			dis = null;
		} catch (Exception e) {
			Utils.logError(e);
		}
		return player;

	}

	public Player createMidiPlayer() {
		Player player = null;
		DataInputStream dis = null;
		try {
			ByteArrayInputStream bais = new ByteArrayInputStream(data);
			dis = new DataInputStream(bais);

			player = Manager.createPlayer(dis, "audio/midi");

			dis.close();
			dis = null;
		} catch (Exception e) {
			Utils.logError(e);
		}
		return player;

	}

	/**
	 * Returns the internal array itself, so changes made by the caller affect later factory calls.
	 */
	public byte[] getData() {
		return data;
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append('[');
		sb.append("refCount=");
		sb.append(refCount);
		sb.append(", buffer=");
		// Appends the array's default object string, not its contents.
		sb.append(data);
		sb.append(", memSize=");
		sb.append(memSize);
		sb.append(']');
		return sb.toString();
	}

}
