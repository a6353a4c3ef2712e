/*
 * Tests the static helpers of this package on a running MainActivity: the clipboard, the mask and
 * alert of this package's Dialog class, and the ViewerId built from device ids. Before each test,
 * setUp clears the static fields those helpers cache, so one test's mask or cached id does not
 * leak into the next. ids sets the three device values that ViewerId reads.
 */
package com.mirovan.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.mirovan.dragonacesea.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class GameUtilTest {
	private MainActivity activity;

	@Before
	public void setUp() {
		activity = Robolectric.setupActivity(MainActivity.class);
		// Dialog here is this package's class, not android.app.Dialog. Clearing its cached mask
		// and marking it hidden gives showMask a fresh start.
		ReflectionHelpers.setStaticField(Dialog.class, "mask", null);
		ReflectionHelpers.setStaticField(Dialog.class, "maskHidden", true);
		// ViewerId caches its first result. Clearing the cache makes each test build its id anew.
		ReflectionHelpers.setStaticField(ViewerId.class, "cached", null);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void ids(String androidId, String serial, String imei) {
		// Build.SERIAL is a static final field, set through reflection so ViewerId sees the chosen
		// serial.
		ReflectionHelpers.setStaticField(Build.class, "SERIAL", serial);
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, androidId);
		shadowOf(activity.getSystemService(TelephonyManager.class)).setDeviceId(imei);
	}

	@Test
	public void clipBoardKeepsText() {
		ClipBoard.setClipBoard("text");
		// The clip is expected to be set on the main thread, so queued work runs before it is
		// read.
		idle();
		ClipboardManager cm = activity.getSystemService(ClipboardManager.class);
		assertEquals("text", cm.getPrimaryClip().getItemAt(0).getText().toString());
	}

	@Test
	public void maskShowsOnceUntilHiddenAndAlertShowsMessage() {
		Dialog.showMask();
		// A second showMask while the mask is shown opens no second dialog, so exactly one dialog
		// is counted.
		Dialog.showMask();
		idle();
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		ProgressDialog mask = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(mask.isShowing());
		Dialog.hideMask();
		idle();
		assertFalse(mask.isShowing());
		Dialog.showDialog("Obj", "Title", "Message");
		idle();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(alert.isShowing());
		assertEquals("Title", shadowOf(alert).getTitle());
		assertEquals("Message", shadowOf(alert).getMessage());
		// The alert has a single positive "OK" button.
		assertEquals("OK", alert.getButton(AlertDialog.BUTTON_POSITIVE).getText());
	}

	@Test
	public void viewerIdJoinsIdsInGroupsAndKeepsIt() {
		ids("a1b2c3d4e5f60718", "SER42", "359881234567890");
		// Ids are joined and padded with zeros to 60 characters in five groups of 12. Example: 16
		// + 5 + 15 = 36 characters fill three groups, and the last two groups are all zeros.
		assertEquals("a1b2c3d4e5f6-0718SER42359-881234567890-000000000000-000000000000", ViewerId.get());
		ids("other", "S", "1");
		// New device values are ignored once an id is cached.
		assertEquals("a1b2c3d4e5f6-0718SER42359-881234567890-000000000000-000000000000", ViewerId.get());
	}

	@Test
	public void viewerIdSkipsUnknownSerial() {
		// The serial "unknown" is left out, so only "abc" + "123" remain. These 6 characters are
		// then zero-padded to 60.
		ids("abc", "unknown", "123");
		assertEquals("abc123000000-000000000000-000000000000-000000000000-000000000000", ViewerId.get());
	}
}
