/*
 * Forwards a push message to a Unity game object only while the current activity has window focus;
 * the target name lives in a static field, so one setTargetObjectName call on any instance serves
 * every later static ReceivePush call.
 */
package com.mirovan.util;

import android.util.Log;

import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;

public class PushReceiver
{

	public PushReceiver() {
	}
	
	public void setTargetObjectName(String unityGameObjectName) {
		Log.i("asobismUtil", "setTargetObjectName: " + unityGameObjectName);
		proxyGameObject = unityGameObjectName;
	}

    public static boolean ReceivePush(String message, String param) {
        boolean success = false;
        if (UnityPlayer.currentActivity != null) {
        	boolean hasFocus = UnityPlayer.currentActivity.hasWindowFocus();
        	Log.i("asobismUtil", "ReceivePush: " + param + " focus:" + hasFocus);
        	if (hasFocus) {
        		int focus = (hasFocus)? 1:0;
	            // The first character of param, its opening brace, is dropped so that focus and
	            // body lead the merged JSON object.
	            String p = "{ \"focus\":" + focus + ",\"body\":" + JSONObject.quote(message) + "," + param.substring(1);
	            UnityPlayer.UnitySendMessage(proxyGameObject, "ReceivePush", "{ \"param\":"+p+"}");
	            success = true;
        	}
        }
		return success;
	}

    private static String proxyGameObject;

}
