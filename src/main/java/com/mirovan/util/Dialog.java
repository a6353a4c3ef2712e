/*
 * Shows and hides one shared, non-cancelable spinner mask, and plain OK alerts, over the current
 * Unity activity. Every call posts its work to the UI thread, so callers on any thread return at
 * once. The mask is built on first show and reused afterwards, and maskHidden, checked under the
 * class lock, makes a repeated show or hide a no-op.
 */
package com.mirovan.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;

import com.unity3d.player.UnityPlayer;

public class Dialog {
	private static ProgressDialog mask;
	private static boolean maskHidden = true;
	public static void showMask() {
		final Activity activity = UnityPlayer.currentActivity;
		activity.runOnUiThread(new Runnable() {
			public void run() {
				synchronized (Dialog.class) {
					if (!maskHidden) return;
					if (mask == null) {
						mask = new ProgressDialog(activity);
						mask.setIndeterminate(true);
						mask.setCancelable(false);
					}
					mask.show();
					maskHidden = false;
				}
			}
		});
	}
	public static void hideMask() {
		final Activity activity = UnityPlayer.currentActivity;
		activity.runOnUiThread(new Runnable() {
			public void run() {
				synchronized (Dialog.class) {
					if (mask == null) return;
					if (maskHidden) return;
					mask.hide();
					maskHidden = true;
				}
			}
		});
	}
	
    public static void showDialog(String gameObj, final String title, final String msg)
    {
		final Activity activity = UnityPlayer.currentActivity;
		
        activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(activity);
				
				dlgBuilder.setTitle(title);
				dlgBuilder.setMessage(msg);
				
				// A null listener means OK only dismisses the alert.
				dlgBuilder.setPositiveButton("OK", null);
				
				AlertDialog dlg = dlgBuilder.create();
				dlg.show();
			}
        });
    }
}
