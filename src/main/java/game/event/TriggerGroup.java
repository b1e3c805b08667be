package game.event;

import game.GameData;
import game.Scene;
import app.ui.Utils;

import java.io.DataInputStream;
import java.io.IOException;

public class TriggerGroup {

	private short startIndex;
	private short count;
	private short[] ids;
	private short doneTarget;
	private boolean[] firstFlags;
	private short secondTarget;
	private boolean[] secondFlags;

	public void readFrom(DataInputStream stream) throws IOException {
		startIndex = stream.readShort();
		count = stream.readShort();
		ids = new short[count];

		for (int i = 0; i < count; i++) {
			ids[i] = stream.readShort();
		}

		doneTarget = stream.readShort();
		secondTarget = stream.readShort();
	}

	public void init() {
		firstFlags = new boolean[count];
		Utils.fill(firstFlags, false);

		secondFlags = new boolean[count];
		Utils.fill(secondFlags, false);

		for (int i = 0; i < count; i++) {
			short id = ids[i];
			ChoiceMenu menu = (ChoiceMenu) Scene.getInstance().findObject(50, id);
			menu.setListener(this);
		}
	}

	public void onFirst(ChoiceMenu menu) {
		if (applyFlag(menu, firstFlags, true) && !GameData.getInstance().isDisabled(doneTarget)) {
			Scene.getInstance().runEntry(doneTarget);
		}
	}

	public void onSecond(ChoiceMenu menu) {
		if (applyFlag(menu, secondFlags, true) && !GameData.getInstance().isBlocked(secondTarget)) {
			Scene.getInstance().runEntry(secondTarget);
		}
	}

	private boolean applyFlag(ChoiceMenu menu, boolean[] flags, boolean value) {
		int index = indexOf(menu.getId());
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
			if (ids[i] == id) {
				return i;
			}
		}

		return -1;
	}
}
