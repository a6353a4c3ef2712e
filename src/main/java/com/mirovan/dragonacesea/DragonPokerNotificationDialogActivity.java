/*
 * Concrete dialog activity for this app; all of its behaviour comes from
 * NotificationDialogActivity.
 */
package com.mirovan.dragonacesea;

import com.mirovan.notification.NotificationDialogActivity;

public class DragonPokerNotificationDialogActivity extends NotificationDialogActivity {
}
