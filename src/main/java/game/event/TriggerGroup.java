/*
 * Watches several zones (kind 50, cast to ChoiceMenu) and runs a scene entry once every zone has
 * reported an event. readFrom loads the zone ids and the two entry ids. init must come next, after
 * the scene can find those zones, and registers this group as each zone's listener. Each
 * waves-ended or gone report sets that zone's flag, and the matching entry runs once every flag in
 * that set is true and the entry is not disabled or blocked.
 */
package game.event;

import game.GameData;
import game.Scene;
import app.ui.Utils;

import java.io.DataInputStream;
import java.io.IOException;

public class TriggerGroup {

	private short startIndex;
	private short count;
	private short[] zoneIds;
	private short wavesEndedEntry;
	private boolean[] wavesEnded;
	private short goneEntry;
	private boolean[] gone;

	public void readFrom(DataInputStream stream) throws IOException {
		startIndex = stream.readShort();
		count = stream.readShort();
		zoneIds = new short[count];

		for (int i = 0; i < count; i++) {
			zoneIds[i] = stream.readShort();
		}

		wavesEndedEntry = stream.readShort();
		goneEntry = stream.readShort();
	}

	public void init() {
		wavesEnded = new boolean[count];
		Utils.fill(wavesEnded, false);

		gone = new boolean[count];
		Utils.fill(gone, false);

		for (int i = 0; i < count; i++) {
			short id = zoneIds[i];
			ChoiceMenu zone = (ChoiceMenu) Scene.getInstance().findObject(50, id);
			zone.setListener(this);
		}
	}

	public void onWavesEnded(ChoiceMenu zone) {
		// Flags are never cleared, so once all zones have reported, every further report from any
		// zone runs the entry again.
		if (applyFlag(zone, wavesEnded, true) && !GameData.getInstance().isDisabled(wavesEndedEntry)) {
			Scene.getInstance().runEntry(wavesEndedEntry);
		}
	}

	public void onGone(ChoiceMenu zone) {
		if (applyFlag(zone, gone, true) && !GameData.getInstance().isBlocked(goneEntry)) {
			Scene.getInstance().runEntry(goneEntry);
		}
	}

	private boolean applyFlag(ChoiceMenu zone, boolean[] flags, boolean value) {
		// An id that is not in zoneIds changes nothing and returns false.
		int index = indexOf(zone.getId());
		if (index != -1) {
			flags[index] = value;
			if (Utils.allEqual(flags, value)) {
				return true;
			}
		}

		return false;
	}

	private int indexOf(int id) {
		for (int i = 0; i < count; i++) {
			if (zoneIds[i] == id) {
				return i;
			}
		}

		return -1;
	}
}
