/*
 * Launches MainActivity under chosen display sizes and checks how the content view is letterboxed.
 * It also checks that Play Games setup has run and that a launch link is stored in the
 * package-named preferences both at launch and on a later intent. launchOn must set the size
 * before setupActivity, because the margins are expected to reflect the display at creation time.
 */
package com.mirovan.dragonacesea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.ViewGroup;

import com.mirovan.util.GoogleGameServices;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDisplay;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private static ViewGroup.MarginLayoutParams contentMargins(MainActivity activity) {
		// android.R.id.content is the frame holding the layout, and its margins are expected to
		// carry the letterbox bars.
		return (ViewGroup.MarginLayoutParams) activity.findViewById(android.R.id.content).getLayoutParams();
	}

	private static MainActivity launchOn(int width, int height) {
		ShadowDisplay display = Shadows.shadowOf(ShadowDisplay.getDefaultDisplay());
		display.setWidth(width);
		display.setHeight(height);
		return Robolectric.setupActivity(MainActivity.class);
	}

	private static SharedPreferences preferences() {
		Context context = RuntimeEnvironment.getApplication();
		// The preferences file is named after the package, and mode 0 is MODE_PRIVATE.
		return context.getSharedPreferences(context.getPackageName(), 0);
	}

	@Test
	public void launchLetterboxesTallScreenAndSetsUpPlayGames() {
		ViewGroup.MarginLayoutParams lp = contentMargins(launchOn(720, 1280));
		// For 720x1280, bars of 100 at top and bottom leave 720x1080, a 2:3 width-to-height area,
		// with no side bars.
		assertEquals(100, lp.topMargin);
		assertEquals(100, lp.bottomMargin);
		assertEquals(0, lp.leftMargin);
		assertTrue(GoogleGameServices.IsSetup());
		// A plain launch, with no link in its intent, stores no link key.
		assertFalse(preferences().contains("LaunchOptionsURLKey"));
	}

	@Test
	public void launchLetterboxesWideScreenWithSideMargins() {
		ViewGroup.MarginLayoutParams lp = contentMargins(launchOn(768, 1024));
		// For 768x1024, side bars of 42 leave 684x1024, about 2:3, with no top bar.
		assertEquals(42, lp.leftMargin);
		assertEquals(42, lp.rightMargin);
		assertEquals(0, lp.topMargin);
	}

	@Test
	public void launchLinkIsKeptAtLaunchAndWhileRunning() {
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("app://open?id=1"));
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, link).setup();
		assertEquals("app://open?id=1", preferences().getString("LaunchOptionsURLKey", null));

		// A link arriving while the activity runs replaces the stored one.
		controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("app://open?id=2")));
		assertEquals("app://open?id=2", preferences().getString("LaunchOptionsURLKey", null));
	}
}
