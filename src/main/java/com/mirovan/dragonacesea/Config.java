/*
 * Holds app-wide constants: the log tag, the dialog activity subclass that the notification code
 * launches, and the GCM sender ID.
 */
package com.mirovan.dragonacesea;

import com.mirovan.notification.NotificationDialogActivity;

public class Config {
	public static final String LOG_TAG = "drapoker";
	
	public static final Class<? extends NotificationDialogActivity> NotificationDialogActivityClazz = DragonPokerNotificationDialogActivity.class;
	
	public static final String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";
	
}
