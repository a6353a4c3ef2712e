/*
 * Drives Play Games sign-in through GoogleGameServices and its GameHelper on a running
 * MainActivity. It reads results from the "Unity" log tag, where the game receives
 * "GameObj.OnSignIn(1)" on success and "(0)" on failure. Failures are injected by calling
 * onConnectionFailed directly with a built ConnectionResult. An optional resolution PendingIntent
 * controls whether a resolution screen is launched, and the test answers it through
 * onActivityResult with request code 9001, the value of RC_RESOLVE. Sign-in state outlives
 * activity restarts.
 */
package com.mirovan.dragonacesea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.mirovan.util.GameHelper;
import com.mirovan.util.GoogleGameServices;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PlayGamesTest {
	private ActivityController<MainActivity> controller;
	private GameHelper helper;

	@Before
	public void launch() {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		// Signs out first, because sign-in state from an earlier test would otherwise carry over.
		GoogleGameServices.SignOut();
		helper = GoogleGameServices.GetInstance().getGameHelper(controller.get());
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Exact match on the full message, not a substring.
	 */
	private static boolean logged(String tag, String message) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			if (item.msg.equals(message)) {
				return true;
			}
		}
		return false;
	}

	private static boolean gameGot(String message) {
		return logged("Unity", message);
	}

	private static ConnectionResult failure(boolean resolvable) {
		PendingIntent resolution = PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0, new Intent("resolve"), 0);
		// Error code 4, with or without a resolution. A non-null PendingIntent makes hasResolution
		// true, which allows GameHelper to start a resolution.
		return new ConnectionResult(4, resolvable ? resolution : null);
	}

	private void failUserSignIn(boolean resolvable) {
		GoogleGameServices.BeginSignInReturnResponce("GameObj", "OnSignIn");
		// Disconnects so the pending connect cannot succeed before the injected failure, which is
		// then judged as user-initiated.
		helper.getApiClient().disconnect();
		helper.onConnectionFailed(failure(resolvable));
	}

	private ActivityController<MainActivity> relaunch() {
		controller.pause().stop().destroy();
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		// Idles so the new activity's automatic connect completes before the test reads the state.
		idle();
		return controller;
	}

	@Test
	public void signInReachesGameAndIsKeptAcrossLaunches() {
		assertTrue(GoogleGameServices.IsSetup());
		GoogleGameServices.BeginSignInReturnResponce("GameObj", "OnSignIn");
		assertTrue(GoogleGameServices.IsConnecting());
		idle();
		assertTrue(gameGot("GameObj.OnSignIn(1)"));
		assertTrue(GoogleGameServices.IsSignedIn());

		relaunch();
		assertTrue(GoogleGameServices.IsSignedIn());

		// Already signed in: asking again is expected to show an alert titled "SignIn" instead of
		// reconnecting.
		GoogleGameServices.BeginSignIn();
		idle();
		assertEquals("SignIn", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

		GoogleGameServices.SignOut();
		assertFalse(GoogleGameServices.IsSignedIn());
		relaunch();
		assertFalse(GoogleGameServices.IsSignedIn());
	}

	@Test
	public void failureWithoutResolutionReachesGameAsZero() {
		failUserSignIn(false);
		assertTrue(gameGot("GameObj.OnSignIn(0)"));
		assertTrue(helper.hasSignInError());
		assertEquals(4, helper.getSignInError().getServiceErrorCode());
		// With no resolution, fail runs at once and no resolution screen is launched.
		assertNull(shadowOf(controller.get()).getLastIntentSenderRequest());
	}

	@Test
	public void userSignInResolvesFailureAndConnectsOnOk() {
		failUserSignIn(true);
		assertNotNull(shadowOf(controller.get()).getLastIntentSenderRequest());
		// While the resolution screen is open, nothing has been reported to the game yet.
		assertFalse(gameGot("GameObj.OnSignIn(0)"));

		// 9001 equals RC_RESOLVE, so the helper handles this result and connects again.
		controller.get().onActivityResult(9001, Activity.RESULT_OK, null);
		idle();
		assertTrue(gameGot("GameObj.OnSignIn(1)"));
		assertFalse(helper.hasSignInError());
	}

	@Test
	public void cancelledResolutionFails() {
		failUserSignIn(true);
		controller.get().onActivityResult(9001, Activity.RESULT_CANCELED, null);
		idle();
		assertTrue(gameGot("GameObj.OnSignIn(0)"));
		assertFalse(GoogleGameServices.IsSignedIn());
	}

	@Test
	public void automaticSignInAtMaximumAttemptsIsNotResolved() {
		// No user sign-in is pending, so this failure is treated as automatic. The test expects
		// the attempt budget already spent at this point, so the error is stored and no screen is
		// launched.
		helper.onConnectionFailed(failure(true));
		assertNull(shadowOf(controller.get()).getLastIntentSenderRequest());
		assertTrue(helper.hasSignInError());
	}

	@Test
	public void achievementsWaitForSignInThenReportStatusAndListOpens() {
		GoogleGameServices.UnlockAchievements("ach1");
		GoogleGameServices.SetAchievementsCount("ach2", 3);
		GoogleGameServices.ShowAchievementsList();
		idle();
		// Before sign-in, achievement calls log nothing under gameUtil and the list opens nothing.
		assertTrue(ShadowLog.getLogsForTag("gameUtil").isEmpty());
		assertNull(shadowOf(controller.get()).getNextStartedActivityForResult());

		GoogleGameServices.BeginSignInReturnResponce("GameObj", "OnSignIn");
		idle();
		GoogleGameServices.UnlockAchievements("ach1");
		GoogleGameServices.SetAchievementsCount("ach2", 3);
		idle();
		// After sign-in, each call logs its id and status under gameUtil.
		assertTrue(logged("gameUtil", "ach1: Status{statusCode=SUCCESS}"));
		assertTrue(logged("gameUtil", "ach2: Status{statusCode=SUCCESS}"));

		GoogleGameServices.ShowAchievementsList();
		Intent list = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
		assertEquals("com.google.android.gms.games.VIEW_ACHIEVEMENTS", list.getAction());
	}
}
