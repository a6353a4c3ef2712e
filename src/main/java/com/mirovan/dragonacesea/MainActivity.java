/*
 * Unity host activity that letterboxes its content to a 2:3 portrait aspect and forwards start,
 * stop and activity results to Google game services. It also stores the data URL of VIEW intents
 * in shared preferences, both at launch and on later intents.
 */
package com.mirovan.dragonacesea;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.mirovan.util.GoogleGameServices;
import com.mirovan.util.Payment;
import com.mirovan.util.SkuDetails;
import com.unity3d.player.UnityPlayerActivity;

public class MainActivity extends UnityPlayerActivity {
	private static final float STD_WIDTH = 640f;
	private static final float STD_HEIGHT = 960f;
	/**
	 * Height over width: 960 / 640 = 1.5.
	 */
	private static final float STD_ASPECT = STD_HEIGHT / STD_WIDTH;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(Config.LOG_TAG, "override onCreate");
		keepAspect();
		Log.d(Config.LOG_TAG, "onCreate:" + this + "," + this.getIntent());

		GoogleGameServices.Initialize(GoogleGameServices.CLIENT_GAMES, 0);
		// Runs the launch intent through the same URL handling as later intents, so a cold start
		// from a link is recorded too.
		onNewIntent(getIntent());
	}

	@Override 
	public void onDestroy() { 
		super.onDestroy();
	}

	@Override  
	protected void onStart() {
		super.onStart();
		GoogleGameServices.OnStart(this);
	}
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (intent != null && Intent.ACTION_VIEW.equals(intent.getAction())) {
			String url = intent.getDataString();
			if (url != null && url.length() > 0) {
				Context context = getApplicationContext();
				// The URL goes into the preferences file named after the package, under
				// LaunchOptionsURLKey; each new URL replaces the last one.
				SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = preferences.edit();
				editor.putString("LaunchOptionsURLKey", url);
				editor.commit();
			}
		}
	}

	@Override 
	protected void onStop() {
		super.onStop();
		GoogleGameServices.OnStop();
	}
	
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Every result is offered to the payment, SKU and game services handlers, in this order.
		Payment.onActivityResult(requestCode, resultCode, data);
		SkuDetails.onActivityResult(requestCode, resultCode, data);
		GoogleGameServices.OnActivityResult(requestCode, resultCode, data);
	}

	/**
	 * fit any screen to STD_ASPECT
	 */
	private void keepAspect() {
		Display display = getWindowManager().getDefaultDisplay();
		float w = display.getWidth();
		float h = display.getHeight();
		Log.d(Config.LOG_TAG, "keepAspect:" + w + "," + h);
		FrameLayout mainPanel = (FrameLayout) findViewById(android.R.id.content);
		ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) mainPanel.getLayoutParams();
		// A screen taller than 1.5 gets top and bottom margins: on 1080x1920, h becomes 1620 and
		// each margin is 150. Otherwise the sides get margins: on 1080x1440, w becomes 960 and
		// each margin is 60.
		if (h / w > STD_ASPECT) {
			h = w * STD_ASPECT;
			int margin = (int) ((display.getHeight() - h) / 2f);
			lp.setMargins(0, margin, 0, margin);
		} else {
			w = h / STD_ASPECT;
			int margin = (int) ((display.getWidth() - w) / 2f);
			lp.setMargins(margin, 0, margin, 0);
		}

	}
}
