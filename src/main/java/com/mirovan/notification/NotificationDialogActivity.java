/*
 * Base activity for a notification dialog that shows over the lock screen, turns the screen on and
 * takes its message from an intent extra. Notifier reads the static isForeground flag through
 * isDialogActive. The flag is true from onCreate or onResume until onPause, onStop or Close.
 * Tapping the dialog brings MainActivity forward and finishes the dialog.
 */
package com.mirovan.notification;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.mirovan.dragonacesea.MainActivity;
import com.mirovan.dragonacesea.R;

public abstract class NotificationDialogActivity extends FragmentActivity {
	/**
	 * Static, so one flag covers every instance and subclass in the process.
	 */
	private static boolean isForeground = false;

	public static boolean isDialogActive() {
		return isForeground;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WALLPAPER
				| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		setContentView(R.layout.notification_dialog);

		String msg = getIntent().getStringExtra(NotificationDefine.NOTIFICATION_MESSAGE_KEY);
		TextView t = (TextView) findViewById(R.id.message);
		t.setText(msg);

		View dialog = findViewById(R.id.dialog);
		dialog.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Intent i = new Intent(NotificationDialogActivity.this, MainActivity.class);
				// CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity instead of stacking a
				// new one.
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				PendingIntent pi = PendingIntent.getActivity(NotificationDialogActivity.this, 0, i, PendingIntent.FLAG_CANCEL_CURRENT);
				try {
					pi.send();
				} catch (PendingIntent.CanceledException e) {
					Log.e("asobismUtil", "onClick", e);
				}
				Close();
			}
		});

		// Marks the dialog active at once, before onResume runs, so the next check by Notifier
		// already sees it.
		isForeground = true;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Reached when the SINGLE_TOP intent from Notifier arrives while a dialog is already on
		// top; the text is replaced with the new message.
		String msg = intent.getStringExtra(NotificationDefine.NOTIFICATION_MESSAGE_KEY);
		TextView t = (TextView) findViewById(R.id.message);
		t.setText(msg);
	}

	@Override
	protected void onResume() {
		super.onResume();
		isForeground = true;
	}

	@Override
	protected void onStop() {
		super.onStop();
		isForeground = false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		isForeground = false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			Close();
		} catch (Exception e) {
			Log.e("asobismUtil", "onDestroy", e);
		}
	}

	private void Close() {
		isForeground = false;
		finish();
	}
}
