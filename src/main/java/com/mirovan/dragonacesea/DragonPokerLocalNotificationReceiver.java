/*
 * Binds the abstract local notification receiver to this app by returning the dialog activity
 * class set in Config.
 */
package com.mirovan.dragonacesea;

import com.mirovan.notification.LocalNotificationReceiver;
import com.mirovan.notification.NotificationDialogActivity;

public class DragonPokerLocalNotificationReceiver extends LocalNotificationReceiver {
	
	@Override
	protected Class<? extends NotificationDialogActivity> getNotificationDialogActivityClazz() {
		return Config.NotificationDialogActivityClazz;
	}
}
