/*
 * Checks that L.d output under tag proj.unions appears only after L.init has run with a file named
 * debug in the APK path. Also checks that SuperTools.getStringType accepts only all-digit versions
 * and that OrderIdCreator gives a new id on each call.
 */
package proj.unions.general;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import proj.unions.Host;

@RunWith(RobolectricTestRunner.class)
public class GeneralTest {
	@Test
	public void debugLogStaysOnOnlyWithADebugFile() throws Exception {
		Host.start();
		// Clears what Host.start logged, so only the two L.d calls below can count.
		ShadowLog.clear();
		L.init();
		L.d("hidden");
		// createNewFile returns true only if no debug file existed yet, so the first L.init ran
		// without one.
		assertTrue(new File(SuperTools.getInstance().getAPKPath() + "debug").createNewFile());
		L.init();
		L.d("shown");
		assertEquals(1, ShadowLog.getLogsForTag("proj.unions").size());
		assertEquals("shown", ShadowLog.getLogsForTag("proj.unions").get(0).msg);
	}

	@Test
	public void versionsMustBeDigitsAndOrderIdsNeverRepeat() {
		// getStringType gives 0 for an all-digit string, and not 0 for an empty string or one
		// containing a letter.
		assertEquals(0, SuperTools.getStringType("1509161600"));
		assertNotEquals(0, SuperTools.getStringType(""));
		assertNotEquals(0, SuperTools.getStringType("15091616a0"));
		// Identical arguments on two calls must still give two different order ids.
		assertNotEquals(OrderIdCreator.createOrderId(7, 3, 9001L, 101, 5, 1), OrderIdCreator.createOrderId(7, 3, 9001L, 101, 5, 1));
	}
}
