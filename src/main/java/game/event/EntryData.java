/*
 * Plain record filled from a stream by read, in a fixed order: id, entryId, flags, position,
 * layer, width, visibility, height, angle and checksum.
 */
package game.event;

import java.io.DataInputStream;
import java.io.IOException;

public class EntryData {
	public short id;
	public short entryId;
	public byte flags;
	public short posX;
	public short posY;
	public byte layer;
	public short width;
	public boolean visible;
	public short height;
	public short angle;
	public short checksum;

	public EntryData() {
	}

	/**
	 * Field sizes mix shorts, bytes and a boolean, so moving a single read shifts every field
	 * after it.
	 */
	public void read(DataInputStream stream) throws IOException {
		this.id = stream.readShort();
		this.entryId = stream.readShort();
		this.flags = stream.readByte();
		this.posX = stream.readShort();
		this.posY = stream.readShort();
		this.layer = stream.readByte();
		this.width = stream.readShort();
		this.visible = stream.readBoolean();
		this.height = stream.readShort();
		this.angle = stream.readShort();
		this.checksum = stream.readShort();
	}
}
