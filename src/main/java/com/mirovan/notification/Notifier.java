/*
 * Shows the body of an incoming notification either as a toast at the top of the screen or as the
 * dialog activity. Show uses the toast only when the screen is on and no notification dialog is
 * active. Otherwise it starts the given dialog class.
 */
package com.mirovan.notification;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.mirovan.dragonacesea.R;

public class Notifier {

	public static void Show(Context context, Class<? extends NotificationDialogActivity> dialogClazz,  Intent intent) {
		try {
			final String body = intent.getStringExtra("body");
			PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			if (pm.isScreenOn() && !NotificationDialogActivity.isDialogActive()) {
				// Posted to the main looper because callers such as the GCM service can run on a
				// background thread, where a Toast cannot be created.
				Handler handler = new Handler(context.getMainLooper());
				handler.post(new Runnable() {
					public void run() {
						// display a Toast
						OnToast(context, body);
					}
				});

			} else {
				OnDialog(dialogClazz, context, body);
			}
		} catch (Exception e) {
			// Any exception is logged and kept here, so it does not reach the calling receiver or
			// service.
			Log.e("asobismUtil", "Notifier#Show", e);
		}

	}

	public static void OnDialog(Class<? extends NotificationDialogActivity> dialogClazz, Context context, String msg) {
		Intent i = new Intent(context, dialogClazz);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		i.putExtra(NotificationDefine.NOTIFICATION_MESSAGE_KEY, msg);
		// Sending through a PendingIntent starts the activity from a non-activity context;
		// FLAG_UPDATE_CURRENT makes the pending intent carry this message's extra.
		PendingIntent pi = PendingIntent.getActivity(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
		try {
			pi.send();
		} catch (PendingIntent.CanceledException e) {
			Log.e("asobismUtil", "OnDialog", e);
		}
	}

	/** 画面上に通知ダイアログ風のトーストを表示 */
	public static void OnToast(Context context, String msg) {
		OnToast(context, msg, 0);
	}

	/** 画面上に通知ダイアログ風のトーストを表示 */
	public static void OnToast(Context context, String msg, int yOffset) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.notification_toast, null);
		TextView text = (TextView) layout.findViewById(R.id.text);
		text.setText(msg);
		Toast toast = new Toast(context);
		toast.setView(layout);
		toast.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, yOffset);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.show();
	}
}
