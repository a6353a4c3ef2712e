/*
 * Tests local notifications end to end: LocalPushScheduler creates AlarmManager alarms, and fire
 * hands an alarm's PendingIntent to the real notification receiver. The results are then read from
 * the notification, toast and started-activity shadows provided by NotificationTestBase. alarm
 * finds an alarm through the MIME type of its saved intent, whose type ends in "/" plus the
 * scheduled id. A later fire and the remove and clear calls all depend on that lookup.
 */
package com.mirovan.dragonacesea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.PowerManager;
import android.widget.TextView;

import com.mirovan.notification.Notifier;
import com.mirovan.util.DelayedLocalPushReceiver;
import com.mirovan.util.LocalPushScheduler;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class LocalNotificationTest extends NotificationTestBase {
	/**
	 * Full date-time form used by the normal type. The daily and weekly types take only a time of
	 * day.
	 */
	private static final String AT = "2030-01-02 03:04:05";

	private ScheduledAlarm alarm(String id) {
		for (ScheduledAlarm a : alarms().getScheduledAlarms()) {
			// Returns the first alarm whose type ends with "/id". It returns null when none
			// matches, and then assertRepeats and fire fail with a null dereference instead of an
			// assertion.
			if (shadowOf(a.operation).getSavedIntent().getType().endsWith("/" + id)) return a;
		}
		return null;
	}

	private void assertRepeats(String id, Calendar at, long interval) {
		ScheduledAlarm a = alarm(id);
		assertEquals(AlarmManager.RTC_WAKEUP, a.type);
		// Compared in whole seconds because the scheduled times come from formatted strings
		// without milliseconds, and midnightAfter leaves the current milliseconds in place.
		assertEquals(at.getTimeInMillis() / 1000, a.triggerAtTime / 1000);
		assertEquals(interval, a.interval);
	}

	private static Calendar midnightAfter(int days) {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		// Example: midnightAfter(1) run at 15:20 on the 5th gives 00:00:00 on the 6th, with
		// whatever milliseconds the clock had.
		c.add(Calendar.DATE, days);
		return c;
	}

	// Robolectric registers manifest receivers by action only, so register the manifest's whole filter (with MIME type) as Android matches it.
	private void fire(String id) throws Exception {
		PendingIntent pi = alarm(id).operation;
		// GET_RESOLVED_FILTER makes ResolveInfo.filter hold the manifest filter, data type
		// included, which is then registered below.
		ResolveInfo r = app.getPackageManager().queryBroadcastReceivers(shadowOf(pi).getSavedIntent(), PackageManager.GET_RESOLVED_FILTER).get(0);
		assertEquals(DragonPokerLocalNotificationReceiver.class.getName(), r.activityInfo.name);
		BroadcastReceiver receiver = new DragonPokerLocalNotificationReceiver();
		app.registerReceiver(receiver, r.filter);
		pi.send();
		idle();
		// Unregistered so a later fire in the same test does not deliver twice.
		app.unregisterReceiver(receiver);
	}

	@Test
	public void normalScheduleSetsWakeUpAlarmAtThatTime() throws Exception {
		LocalPushScheduler.schedule("normal", "n", AT, "Hello", "act", "");
		ScheduledAlarm a = alarm("n");
		assertEquals(AlarmManager.RTC_WAKEUP, a.type);
		// A normal alarm fires exactly at the parsed local time, to the millisecond, with interval
		// 0 for no repeat.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(AT).getTime(), a.triggerAtTime);
		assertEquals(0, a.interval);
	}

	@Test
	public void dailyRepeatsFromNextSuchTimePastOnesTomorrow() {
		Calendar soon = Calendar.getInstance();
		soon.add(Calendar.MINUTE, 2);
		// Midnight today is already past, so the first daily fire is tomorrow at midnight. The
		// "soon" time, two minutes ahead, still falls today.
		LocalPushScheduler.schedule("daily", "past", "00:00:00", "b", "a", "");
		LocalPushScheduler.schedule("daily", "soon", new SimpleDateFormat("HH:mm:ss", Locale.US).format(soon.getTime()), "b", "a", "");
		assertRepeats("past", midnightAfter(1), AlarmManager.INTERVAL_DAY);
		assertRepeats("soon", soon, AlarmManager.INTERVAL_DAY);
	}

	@Test
	public void weeklyLandsOnNamedDayIncludingSunday() {
		// Day names are in mixed case and of different lengths. Index d maps to
		// Calendar.DAY_OF_WEEK d + 1, so Sun. is SUNDAY (1) and Sat. is SATURDAY (7).
		String[] days = {"Sun.", "MON.", "tues.", "Wed.", "THURS.", "fri.", "Sat."};
		for (int d = 0; d < 7; d++) {
			LocalPushScheduler.schedule("weekly", "w" + d, "00:00:00", "b", "a", days[d]);
			Calendar next = midnightAfter(1);
			while (next.get(Calendar.DAY_OF_WEEK) != d + 1) next.add(Calendar.DATE, 1);
			assertRepeats("w" + d, next, AlarmManager.INTERVAL_DAY * 7);
		}
	}

	@Test
	public void badTimeUnknownTypeOrDaySchedulesNothing() {
		// Each call breaks one rule: normal without a date, daily with a text time, weekly with an
		// unknown day, and an unknown type. None of them may leave an alarm.
		LocalPushScheduler.schedule("normal", "a", "03:04:05", "b", "a", "");
		LocalPushScheduler.schedule("daily", "b", "3 o'clock", "b", "a", "");
		LocalPushScheduler.schedule("weekly", "c", "03:04:05", "b", "a", "Someday");
		LocalPushScheduler.schedule("monthly", "d", AT, "b", "a", "");
		assertTrue(alarms().getScheduledAlarms().isEmpty());
	}

	@Test
	public void removeAndClearCancelAlarmsSetEarlier() {
		for (String id : new String[] {"a", "b", "c"}) LocalPushScheduler.schedule("normal", id, AT, "b", "a", "");
		// Runs the base setup again, so remove and clear run with a fresh MainActivity after the
		// alarms were set.
		launch();
		LocalPushScheduler.remove("a");
		assertNull(alarm("a"));
		assertNotNull(alarm("b"));
		LocalPushScheduler.clear();
		assertTrue(alarms().getScheduledAlarms().isEmpty());
	}

	@Test
	public void firedAlarmPostsNotificationAndToast() throws Exception {
		LocalPushScheduler.schedule("normal", "n", AT, "Hello", "act", "");
		fire("n");
		assertNotified("remote", app.getString(R.string.app_name), "Hello");
		assertToast("Hello");
		// With the screen on and no dialog open, the fired alarm shows a toast and starts no
		// activity.
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void screenOffOrOpenDialogGetsDialogInsteadOfToast() throws Exception {
		PowerManager power = (PowerManager) app.getSystemService(Context.POWER_SERVICE);
		// Screen off routes the message to the dialog activity. Building that activity from the
		// returned intent leaves a dialog open, so the second message, sent with the screen back
		// on, also goes to the dialog.
		shadowOf(power).setIsScreenOn(false);
		LocalPushScheduler.schedule("normal", "a", AT, "One", "act", "");
		fire("a");
		Robolectric.buildActivity(DragonPokerNotificationDialogActivity.class, assertDialog("One")).setup();
		shadowOf(power).setIsScreenOn(true);
		LocalPushScheduler.schedule("normal", "b", AT, "Two", "act", "");
		fire("b");
		assertDialog("Two");
		assertEquals(0, ShadowToast.shownToastCount());
	}

	@Test
	public void dialogShowsMessagesAndTapBringsGameBack() {
		// OnDialog starts the dialog activity. Its intent is taken by assertDialog and used to
		// build the activity.
		Notifier.OnDialog(Config.NotificationDialogActivityClazz, app, "One");
		ActivityController<DragonPokerNotificationDialogActivity> c = Robolectric.buildActivity(DragonPokerNotificationDialogActivity.class, assertDialog("One")).setup();
		TextView message = c.get().findViewById(R.id.message);
		assertEquals("One", message.getText().toString());
		Notifier.OnDialog(Config.NotificationDialogActivityClazz, app, "Two");
		// A second message goes to the same activity through onNewIntent, and the TextView already
		// found is expected to show it.
		c.newIntent(assertDialog("Two"));
		assertEquals("Two", message.getText().toString());
		c.get().findViewById(R.id.dialog).performClick();
		Intent back = shadowOf(app).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
		// Tapping the dialog brings the game back with exactly these two flags and finishes the
		// dialog.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, back.getFlags());
		assertTrue(c.get().isFinishing());
	}

	@Test
	public void delayedPushPostsNotificationUnderItsId() throws Exception {
		app.sendBroadcast(new Intent(app, DelayedLocalPushReceiver.class).putExtra("id", "d").putExtra("action", "Act").putExtra("body", "Body"));
		idle();
		// The "body" extra becomes the title and the "action" extra the text, posted under id "d".
		assertNotified("d", "Body", "Act");
		// A second push under id "e" is posted before d's content intent is sent, showing that d's
		// intent still opens MainActivity afterward.
		app.sendBroadcast(new Intent(app, DelayedLocalPushReceiver.class).putExtra("id", "e").putExtra("action", "Act").putExtra("body", "Body"));
		idle();
		notification("d").contentIntent.send();
		assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}
}
