/*
 * Loads two names from the /t0 pack in one batch; the results follow the order asked, with null
 * for the missing entry.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class ResourceLoaderTest {

	@Test
	public void readsEntriesByNameInTheOrderAskedAndReportsMissingOnes() {
		MediaResource[] entries = new ResourceLoader("/t0", false).loadBatch(new String[] { "none.png", "entry.txt" });
		assertNull(entries[0]);
		assertEquals("entry of the test pack", new String(entries[1].getData()));
	}
}
