/*
 * Handles local notification alarms when they fire. It takes the body extra, schedules it through
 * LocalPushScheduler under the shared notification ID with the app name, then shows it through
 * Notifier. Subclasses choose the dialog activity.
 */
package com.mirovan.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;

import com.mirovan.dragonacesea.R;
import com.mirovan.util.LocalPushScheduler;

public abstract class LocalNotificationReceiver extends BroadcastReceiver
{
	/**
	 * ローカル通知を受け取った時の処理を行うメソッド
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		Resources res = context.getResources();

		String message = intent.getStringExtra("body");
		
		LocalPushScheduler.push(context, NotificationDefine.NOTIFICATION_ID, message, res.getString(R.string.app_name));

		Notifier.Show(context, getNotificationDialogActivityClazz(), intent);
	}
	
	protected abstract Class<? extends NotificationDialogActivity> getNotificationDialogActivityClazz();
}
