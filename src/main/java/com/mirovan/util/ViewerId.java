/*
 * Builds a device identifier once from ANDROID_ID, the build serial and the IMEI, pads or cuts it
 * to 60 characters and formats it as five hyphen-joined groups of twelve, caching it for later
 * calls; start sends it as the purchase payload.
 */
package com.mirovan.util;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.unity3d.player.UnityPlayer;

public class ViewerId
{

	static private String cached;

    static public String get()
	{
        if (cached != null)
            return cached;

        // 2 threads may both build the id here, but it's OK since
        // they're using same behavior and build the same value.
        synchronized (ViewerId.class) {
            final Activity context = UnityPlayer.currentActivity;

            StringBuilder uniqueId = new StringBuilder();

            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (!TextUtils.isEmpty(androidId)) {
                uniqueId.append(androidId);
            }

            String serialNumber = Build.SERIAL;
            // A serial of "unknown" is skipped just like an empty one.
            if (!TextUtils.isEmpty(serialNumber) && !"unknown".equals(serialNumber)) {
                uniqueId.append(serialNumber);
            }

            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = telephonyManager.getDeviceId();
            if (!TextUtils.isEmpty(imei)) {
                uniqueId.append(imei);
            }

            String id = uniqueId.toString();

			final int expectLen = 60;
			// When the pieces exceed 60 characters, pad is negative and nothing is added; the
			// substrings keep the first 60. A 16-character ANDROID_ID alone gets 44 zeros.
			int pad = expectLen - id.length();
			for(int i = 0; i < pad; ++i) {
				id = id + "0";
			}

			cached =
					id.substring(0, 12) + "-" +
						id.substring(12, 24) + "-" +
						id.substring(24, 36) + "-" +
						id.substring(36, 48) + "-" +
						id.substring(48, 60);


			return cached;
		}
    }

}
