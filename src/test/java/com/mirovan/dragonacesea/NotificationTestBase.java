/*
 * Shared setup and assertions for the notification and push tests. Before each test it takes the
 * application and clears the dialog activity's static isForeground flag, so no open dialog is
 * carried over from an earlier test, and then launches MainActivity as the game. Subclasses read
 * alarms, notifications, toasts and started activities through the helpers here. Posted
 * notifications are looked up by the hash of their string id.
 */
package com.mirovan.dragonacesea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.mirovan.notification.NotificationDefine;
import com.mirovan.notification.NotificationDialogActivity;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public abstract class NotificationTestBase {
	protected Application app;
	/**
	 * The running game. Subclasses change its window focus, and the code under test is expected to
	 * react to that.
	 */
	protected ActivityController<MainActivity> game;

	@Before
	public void launch() {
		app = RuntimeEnvironment.getApplication();
		// Static state lives for the whole JVM, so it is reset before the activity starts.
		ReflectionHelpers.setStaticField(NotificationDialogActivity.class, "isForeground", false);
		game = Robolectric.buildActivity(MainActivity.class).setup();
	}

	protected static void idle() {
		// Runs work queued on the main thread, such as broadcast delivery and posted UI calls.
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
	}

	protected Notification notification(String id) {
		// Notifications are expected to be posted with the int id equal to id.hashCode(). Example:
		// "remote" is looked up as "remote".hashCode(). Returns null when nothing was posted under
		// that id.
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id.hashCode());
	}

	protected void assertNotified(String id, String title, String text) {
		Notification n = notification(id);
		assertEquals(title, shadowOf(n).getContentTitle().toString());
		assertEquals(text, shadowOf(n).getContentText().toString());
		// Every notification checked here must open MainActivity when tapped.
		assertEquals(MainActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	protected void assertToast(String body) {
		// The toast is expected to use a custom view whose R.id.text shows the body.
		assertTrue(ShadowToast.showedCustomToast(body, R.id.text));
	}

	protected Intent assertDialog(String body) {
		// Takes the next started activity from the queue, so each call checks a different start.
		// The intent is returned so tests can build the dialog activity from it.
		Intent i = shadowOf(app).getNextStartedActivity();
		assertEquals(DragonPokerNotificationDialogActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(body, i.getStringExtra(NotificationDefine.NOTIFICATION_MESSAGE_KEY));
		return i;
	}
}
