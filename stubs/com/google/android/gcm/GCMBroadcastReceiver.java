/*
 * Stand-in for Google's GCM client library (com.google.android.gcm.GCMBroadcastReceiver), which no
 * registry serves: it hands each broadcast from the GCM service to the app's GCMIntentService.
 */
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {
	@Override
	public final void onReceive(Context context, Intent intent) {
		// No wake lock is held, unlike the library's runIntentInService.
		context.startService(new Intent(intent).setClassName(context, context.getPackageName() + ".GCMIntentService"));
	}
}
