/*
 * Broadcast receiver that reads the id, action and body extras from the delivered intent and
 * passes them with its context to LocalPushScheduler.push.
 */
package com.mirovan.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class DelayedLocalPushReceiver extends BroadcastReceiver{
	@Override
	public void onReceive(Context context, Intent intent) {
		String id = intent.getStringExtra("id");
		String action = intent.getStringExtra("action");
		String body = intent.getStringExtra("body");
		
		LocalPushScheduler.push(context, id, action, body);
	}
}
