/*
 * Stand-in for the PartyTrack attribution SDK's install referrer receiver (an ad service, not
 * rebuilt): it logs the install's referrer.
 */
package it.partytrack.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class ReferrerReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i("PartyTrack", "referrer: " + intent.getStringExtra("referrer"));
	}
}
