/*
 * Wraps one GoogleApiClient to sign in to Play Games and reports each outcome to a single
 * GameHelperListener. setup builds the client and must run before onStart, onStop and the sign-in
 * calls, which use the client without a null check. Connection callbacks come back to this object.
 * onConnected reports success. onConnectionFailed either starts the failure's resolution screen
 * under RC_RESOLVE or records a SignInFailureReason and reports failure. The activity must pass
 * its result back through onActivityResult, which reconnects on OK and otherwise reports the
 * stored failure. mUserInitiatedSignIn and mAutoSignInAttempts decide whether a failure is
 * resolved.
 */
package com.mirovan.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

/**
 * Signs in to Play Games through a GoogleApiClient and reports the outcome to its listener.
 */
public class GameHelper implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
	public interface GameHelperListener {
		void onSignInFailed();
		void onSignInSucceeded();
	}

	/**
	 * Holds only the error code taken from the ConnectionResult. It is built in fail and cleared
	 * on a successful connection.
	 */
	public static class SignInFailureReason {
		private final int mServiceErrorCode;

		public SignInFailureReason(int serviceErrorCode) {
			mServiceErrorCode = serviceErrorCode;
		}

		public int getServiceErrorCode() {
			return mServiceErrorCode;
		}

		@Override
		public String toString() {
			return "SignInFailureReason(serviceErrorCode:" + mServiceErrorCode + ")";
		}
	}

	/**
	 * Tags the resolution screen launched in onConnectionFailed, and onActivityResult ignores
	 * results carrying any other code. Package-visible, so callers in this package can route
	 * results.
	 */
	static final int RC_RESOLVE = 9001;
	private static final String TAG = "GameHelper";

	private Activity mActivity;
	/**
	 * Bit mask of wanted clients. Only the GoogleGameServices.CLIENT_GAMES bit is tested, in
	 * setup.
	 */
	private final int mRequestedClients;
	private boolean mDebugLog = false;
	/**
	 * Upper bound for resolutions started without a user request. Failures of user-initiated
	 * sign-ins do not count toward it.
	 */
	private int mMaxAutoSignInAttempts = 3;
	private int mAutoSignInAttempts = 0;
	private boolean mConnectOnStart = true;
	/**
	 * Set by beginUserInitiatedSignIn, and cleared on both success and failure so the next failure
	 * is judged as automatic.
	 */
	private boolean mUserInitiatedSignIn = false;
	private GoogleApiClient mGoogleApiClient;
	private GameHelperListener mListener;
	/**
	 * Last failure seen, kept so a cancelled resolution can still be reported from
	 * onActivityResult.
	 */
	private ConnectionResult mConnectionResult;
	private SignInFailureReason mSignInFailureReason;

	public GameHelper(Activity activity, int clientsToUse) {
		mActivity = activity;
		mRequestedClients = clientsToUse;
	}

	public void enableDebugLog(boolean enabled) {
		mDebugLog = enabled;
	}

	public void setMaxAutoSignInAttempts(int max) {
		mMaxAutoSignInAttempts = max;
	}

	public void setConnectOnStart(boolean connectOnStart) {
		mConnectOnStart = connectOnStart;
	}

	public void setup(GameHelperListener listener) {
		mListener = listener;
		// This helper is passed twice, as connection callbacks and as failure listener, so every
		// outcome comes back to the overrides below.
		GoogleApiClient.Builder builder = new GoogleApiClient.Builder(mActivity, this, this);
		// With the games bit unset, the client is built with no API added.
		if ((mRequestedClients & GoogleGameServices.CLIENT_GAMES) != 0) {
			builder.addApi(Games.API);
		}
		mGoogleApiClient = builder.build();
	}

	public boolean isSetupDone() {
		return mGoogleApiClient != null;
	}

	/**
	 * Takes the activity again because the helper can outlive the one given to the constructor,
	 * and dialogs and resolutions use mActivity.
	 */
	public void onStart(Activity activity) {
		mActivity = activity;
		if (mConnectOnStart) {
			mGoogleApiClient.connect();
		}
	}

	public void onStop() {
		mGoogleApiClient.disconnect();
	}

	public void onActivityResult(int requestCode, int responseCode, Intent intent) {
		if (requestCode != RC_RESOLVE) {
			return;
		}
		// Once the user has resolved the problem, a fresh connect retries sign-in. Any other
		// response reports the failure that started the resolution.
		if (responseCode == Activity.RESULT_OK) {
			mGoogleApiClient.connect();
		} else {
			fail(mConnectionResult);
		}
	}

	public GoogleApiClient getApiClient() {
		return mGoogleApiClient;
	}

	public boolean isSignedIn() {
		return mGoogleApiClient != null && mGoogleApiClient.isConnected();
	}

	public boolean isConnecting() {
		return mGoogleApiClient != null && mGoogleApiClient.isConnecting();
	}

	public void beginUserInitiatedSignIn() {
		// Already connected: success is reported at once and no new connect is made.
		if (mGoogleApiClient.isConnected()) {
			mListener.onSignInSucceeded();
			return;
		}
		mUserInitiatedSignIn = true;
		mGoogleApiClient.connect();
	}

	public void signOut() {
		mGoogleApiClient.disconnect();
	}

	public Dialog makeSimpleDialog(String text) {
		return new AlertDialog.Builder(mActivity).setMessage(text).setNeutralButton(android.R.string.ok, null).create();
	}

	public Dialog makeSimpleDialog(String title, String text) {
		return new AlertDialog.Builder(mActivity).setTitle(title).setMessage(text).setNeutralButton(android.R.string.ok, null).create();
	}

	/** Invitations come with the connection hint, which the sign-in here never carries. */
	public String getInvitationId() {
		return null;
	}

	/**
	 * The disconnect comes first so connect starts a new attempt instead of returning while
	 * already connected.
	 */
	public void reconnectClient() {
		mGoogleApiClient.disconnect();
		mGoogleApiClient.connect();
	}

	public boolean hasSignInError() {
		return mSignInFailureReason != null;
	}

	public SignInFailureReason getSignInError() {
		return mSignInFailureReason;
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		// Clears any earlier error so hasSignInError turns false after a later success.
		mSignInFailureReason = null;
		mUserInitiatedSignIn = false;
		mListener.onSignInSucceeded();
	}

	@Override
	public void onConnectionSuspended(int cause) {
		// A suspended connection is retried at once, with the same callbacks.
		mGoogleApiClient.connect();
	}

	/**
	 * A failure the user can resolve is resolved first when the sign-in was user-initiated, or while
	 * automatic attempts stay under the maximum; otherwise it is kept and reported.
	 */
	@Override
	public void onConnectionFailed(ConnectionResult result) {
		mConnectionResult = result;
		if (result.hasResolution() && (mUserInitiatedSignIn || mAutoSignInAttempts < mMaxAutoSignInAttempts)) {
			// Example: with max 3, automatic failures one to three each start a resolution and
			// raise the count to 1, 2 and 3. The fourth finds 3 < 3 false and goes to fail.
			if (!mUserInitiatedSignIn) {
				mAutoSignInAttempts++;
			}
			try {
				result.startResolutionForResult(mActivity, RC_RESOLVE);
				// On a successful start, nothing is reported now. The outcome arrives later
				// through onActivityResult.
				return;
			} catch (IntentSender.SendIntentException e) {
				Log.w(TAG, "resolution failed", e);
			}
		}
		// Reached when there is no resolution, the attempt budget is spent, or the resolution
		// intent could not be sent.
		fail(result);
	}

	private void fail(ConnectionResult result) {
		if (mDebugLog) {
			Log.d(TAG, "sign-in failed: " + result.getErrorCode());
		}
		mSignInFailureReason = new SignInFailureReason(result.getErrorCode());
		// Reset here so a later automatic failure is not treated as user-initiated.
		mUserInitiatedSignIn = false;
		mListener.onSignInFailed();
	}
}
