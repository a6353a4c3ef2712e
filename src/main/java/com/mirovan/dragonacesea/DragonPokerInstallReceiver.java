/*
 * Passes every broadcast it receives, with the same context and intent, to a newly created
 * partytrack ReferrerReceiver.
 */
package com.mirovan.dragonacesea;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import it.partytrack.sdk.ReferrerReceiver;

public class DragonPokerInstallReceiver extends BroadcastReceiver 
{ 
    public void onReceive(Context context, Intent intent) 
    { 
    	new ReferrerReceiver().onReceive(context, intent);
    } 
}
