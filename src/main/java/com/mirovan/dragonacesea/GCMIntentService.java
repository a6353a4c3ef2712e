/*
 * Connects GCM push to the Unity game. A Unity call to setRemoteNotificationGameObjectName records
 * the game object that receives the token, then either sends it a stored registration ID or starts
 * registration, whose token arrives later in onRegistered. An incoming message goes first to
 * PushReceiver when it carries custom data. Otherwise it is scheduled as a local push and shown
 * through Notifier.
 */
package com.mirovan.dragonacesea;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;
import com.mirovan.notification.NotificationDefine;
import com.mirovan.notification.Notifier;
import com.mirovan.util.LocalPushScheduler;
import com.mirovan.util.PushReceiver;
import com.unity3d.player.UnityPlayer;

public class GCMIntentService extends GCMBaseIntentService {

	@Override
	public void onError(Context context, String errorId) {
	}

	public static void setRemoteNotificationGameObjectName(String obname) {
		proxyGameObject = obname;

		Activity activity = UnityPlayer.currentActivity;
		GCMRegistrar.checkDevice(activity);
		GCMRegistrar.checkManifest(activity);
		String regId = GCMRegistrar.getRegistrationId(activity);
		// An empty ID means the device is not registered yet; register() is asynchronous and its
		// token is delivered to onRegistered.
		if (regId.equals("")) {
			GCMRegistrar.register(activity, Config.GCM_SENDER_ID);
		} else {
			Log.i(Config.LOG_TAG, "Got regId: " + regId);
			UnityPlayer.UnitySendMessage(proxyGameObject, "SetAndroidPushToken", regId);
		}
	}

	public GCMIntentService() {
		super(Config.GCM_SENDER_ID);
	}

	@Override
	protected void onRegistered(Context context, String pushToken) {
		Log.i(Config.LOG_TAG, "Got pushToken: " + pushToken);
		// proxyGameObject is set only by setRemoteNotificationGameObjectName, so that call must
		// come first for Unity to get the token.
		UnityPlayer.UnitySendMessage(proxyGameObject, "SetAndroidPushToken", pushToken);
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		GCMRegistrar.isRegisteredOnServer(context);
	}

	@Override
	protected void onMessage(Context context, Intent intent) {

		String message = intent.getStringExtra("body");
		String custom_data = null;
		try {
			custom_data = intent.getStringExtra("custom");
		} catch (Exception e) {
			Log.w(Config.LOG_TAG, "onMessage custom none", e);
		}
		boolean is_used = false;
		// PushReceiver returns whether it consumed the push; a message without custom data never
		// reaches it.
		if (custom_data != null) {
			is_used = PushReceiver.ReceivePush(message, custom_data);
		}
		if (!is_used) {
			// for local pushing schedule
			LocalPushScheduler.push(context, NotificationDefine.NOTIFICATION_ID, message, context.getResources().getString(R.string.app_name));
			Notifier.Show(context, Config.NotificationDialogActivityClazz, intent);
		}

	}

	private static String proxyGameObject;

}
