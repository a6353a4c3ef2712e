/*
 * Tests push delivery through GCMIntentService: registration, handing messages with custom data to
 * the game, and falling back to a notification with a toast. deliver sends the broadcast under the
 * app's package category, takes the service start it causes, and runs that service by hand until
 * its worker looper is drained. Messages the game receives are read from the "Unity" log tag in
 * order.
 */
package com.mirovan.dragonacesea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.mirovan.util.PushReceiver;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PushTest extends NotificationTestBase {
	private void deliver(Intent broadcast) {
		// The package name as category addresses the broadcast to this app's receiver.
		app.sendBroadcast(broadcast.addCategory(app.getPackageName()));
		idle();
		Intent intent = shadowOf(app).getNextStartedService();
		assertEquals(GCMIntentService.class.getName(), intent.getComponent().getClassName());
		// The service is created from the very intent the receiver started, so it sees the same
		// extras.
		ServiceController<GCMIntentService> s = Robolectric.buildService(GCMIntentService.class, intent).create().startCommand(0, 1);
		// The service handles intents on its own looper, kept in the IntentService field
		// mServiceLooper. Idling that looper runs the handler before the service is destroyed.
		shadowOf((Looper) ReflectionHelpers.getField(s.get(), "mServiceLooper")).idle();
		s.destroy();
		// Idles the main looper again for work the handler posted back, such as toasts.
		idle();
	}

	private static Intent push(String body, String custom) {
		return new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("body", body).putExtra("custom", custom);
	}

	private static List<String> unity() {
		List<String> msgs = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) msgs.add(item.msg);
		return msgs;
	}

	@Test
	public void registrationTokenReachesGameThenStoredIdAtOnce() {
		PackageInfo gsf = new PackageInfo();
		gsf.packageName = "com.google.android.gsf";
		// Registration is expected to go to this package, so it is installed first.
		shadowOf(app.getPackageManager()).installPackage(gsf);
		GCMIntentService.setRemoteNotificationGameObjectName("PushObj");
		Intent request = shadowOf(app).getNextStartedService();
		assertEquals("com.google.android.c2dm.intent.REGISTER", request.getAction());
		assertEquals("com.google.android.gsf", request.getPackage());
		assertEquals(Config.GCM_SENDER_ID, request.getStringExtra("sender"));
		assertNotNull(request.getParcelableExtra("app"));
		// No token exists yet, so the game has received nothing.
		assertEquals(Arrays.asList(), unity());
		deliver(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "tok"));
		assertEquals(Arrays.asList("PushObj.SetAndroidPushToken(tok)"), unity());
		// The token is already stored, so a new object name gets it at once and no second
		// registration starts.
		GCMIntentService.setRemoteNotificationGameObjectName("Other");
		assertNull(shadowOf(app).getNextStartedService());
		assertEquals(Arrays.asList("PushObj.SetAndroidPushToken(tok)", "Other.SetAndroidPushToken(tok)"), unity());
	}

	@Test
	public void pushWithCustomDataReachesFocusedGame() throws Exception {
		game.windowFocusChanged(true);
		new PushReceiver().setTargetObjectName("Obj");
		deliver(push("Hi", "{\"k\":\"v\",\"n\":2}"));
		// Custom JSON keys are merged after "focus" (1 while the game has window focus) and
		// "body", all inside "param".
		assertEquals(Arrays.asList("Obj.ReceivePush({ \"param\":{ \"focus\":1,\"body\":\"Hi\",\"k\":\"v\",\"n\":2}})"), unity());
		// A body with quotes, a backslash and a newline must be escaped so the message parses as
		// JSON and gives back the same body.
		deliver(push("Say \"hi\"\\\n", "{\"k\":1}"));
		String json = unity().get(1).substring("Obj.ReceivePush(".length(), unity().get(1).length() - 1);
		assertEquals("Say \"hi\"\\\n", new JSONObject(json).getJSONObject("param").getString("body"));
		// Delivered to the game, so no notification is posted.
		assertNull(notification("remote"));
	}

	@Test
	public void pushWithoutCustomDataOrFocusPostsNotificationAndToast() {
		new PushReceiver().setTargetObjectName("Obj");
		game.windowFocusChanged(true);
		// With no custom data, even a focused game gets a notification and a toast instead of a
		// message.
		deliver(push("One", null));
		assertNotified("remote", app.getString(R.string.app_name), "One");
		assertToast("One");
		game.windowFocusChanged(false);
		// Custom data without focus also falls back, and the game receives nothing in either case.
		deliver(push("Two", "{\"k\":1}"));
		assertNotified("remote", app.getString(R.string.app_name), "Two");
		assertToast("Two");
		assertEquals(Arrays.asList(), unity());
	}
}
