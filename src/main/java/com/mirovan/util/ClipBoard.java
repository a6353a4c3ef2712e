/*
 * Copies a string to the system clipboard for Unity by switching to the current activity's UI
 * thread and using the text ClipboardManager.
 */
package com.mirovan.util;

import android.app.Activity;
import android.content.Context;
import android.text.ClipboardManager;

import com.unity3d.player.UnityPlayer;

public class ClipBoard {
	public static void setClipBoard(final String text) {
		final Activity activity = UnityPlayer.currentActivity;
		activity.runOnUiThread(new Runnable() { public void run() {
			ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);  
			cm.setText(text);  
		}});
	}
}
