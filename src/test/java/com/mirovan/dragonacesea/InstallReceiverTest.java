/*
 * Sends the install-referrer broadcast to the app as the store would, and checks that the referrer
 * text ends up as the first log line under the PartyTrack tag.
 */
package com.mirovan.dragonacesea;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class InstallReceiverTest {
	@Test
	public void installReferrerReachesPartyTrack() {
		// The intent carries only action and extra, so delivery depends on the manifest receiver
		// registered for that action.
		RuntimeEnvironment.getApplication().sendBroadcast(
				new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=ad"));
		// Broadcasts are queued on the main looper. Idling delivers this one before the log is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("referrer: utm_source=ad", ShadowLog.getLogsForTag("PartyTrack").get(0).msg);
	}
}
