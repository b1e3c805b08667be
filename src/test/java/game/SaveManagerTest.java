/*
 * Checks SaveManager's option record and the clearing of all stores on a phone started without a
 * MIDlet, by setting its static fields, saving or loading, and comparing the results.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

import emulator.Phone;

public class SaveManagerTest {

	@Test
	public void theOptionRecordKeepsVolumeAndVibrationAndWithoutItTheyAre60AndOn() throws Exception {
		Phone.start(null);
		try {
			// Deleting a missing store throws, which is ignored, so loadOptions always finds no
			// record and applies its defaults of 60 and on over the 20 set here.
			RecordStore.deleteRecordStore("option");
		} catch (Exception none) {
		}
		SaveManager.soundLevel = 20;
		SaveManager.loadOptions();
		assertEquals(60, SaveManager.soundLevel);
		assertTrue(SaveManager.vibrateOn);

		SaveManager.soundLevel = 40;
		SaveManager.vibrateOn = false;
		SaveManager.saveOptions();
		SaveManager.soundLevel = 0;
		SaveManager.vibrateOn = true;
		SaveManager.loadOptions();
		assertEquals(40, SaveManager.soundLevel);
		assertFalse(SaveManager.vibrateOn);
	}

	@Test
	public void clearingTheSaveDeletesEachStoreThoughAnEarlierOneWasNeverWritten() throws Exception {
		Phone.start(null);
		// Clearing first means only "quests" exists, so the second deleteAllRecords must get past
		// stores that were never written.
		SaveManager.deleteAllRecords();
		app.ui.Utils.saveRecord("quests", new byte[] { 1 });
		SaveManager.deleteAllRecords();
		String[] stores = RecordStore.listRecordStores();
		assertFalse(stores != null && java.util.Arrays.asList(stores).contains("quests"));
	}
}
