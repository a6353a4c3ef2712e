/*
 * Exposes Google Play Games sign-in and achievements to Unity through static methods; each one
 * fetches the single shared instance and forwards to a GameHelper that the instance owns. The
 * expected order is Initialize, which picks the API clients, the sign-in attempt limit and
 * auto-connect and then runs setup, followed by the activity lifecycle hooks OnStart, OnStop and
 * OnActivityResult. Until setup is done, the instance methods do nothing and queries return false,
 * null or defaults. GameHelper reports results back through the GameHelperListener methods. These
 * notify the latest SignInListener and save a signed-in flag in private SharedPreferences, so the
 * next launch knows whether to reconnect automatically.
 */
package com.mirovan.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.achievement.Achievements;
import com.unity3d.player.UnityPlayer;

public class GoogleGameServices implements GameHelper.GameHelperListener {
	public interface SignInListener {
		public void onSignInSucceeded();
	    public void onSignInFailed();
	}
	
	/**
	 * The values are bit flags meant to be combined with OR; CLIENT_ALL is 1|2|4 = 7. The chosen
	 * mask is passed to GameHelper only when the helper is created.
	 */
	public static final int CLIENT_GAMES    = 1;
	public static final int CLIENT_PLUS     = 2;
	public static final int CLIENT_APPSTATE = 4;
	public static final int CLIENT_ALL      = 7;
	
	/**
	 * Created when the class loads, so every static entry point shares this one instance and its
	 * helper.
	 */
	private static GoogleGameServices sInstance = new GoogleGameServices();
	
	/**
	 * Kept static so a debug setting made before the helper exists is applied when getGameHelper
	 * creates it.
	 */
	protected static boolean mDebugLog = false;
	
	protected GameHelper mGameHelper;
	private SignInListener mSignInListener = null;
	/**
	 * Only the games client is requested by default, and this value holds until initialize
	 * replaces it.
	 */
	protected int mRequestedClients = CLIENT_GAMES;

	private final String TAG = "GoogleGameServices";
	
	// SharedPreferences にアクセスするキー
	private final String GOOGLE_PLAY_SHAREPREFKEY = "GOOGLE_PLAY_PREFS";
	
	// ログインステータス取得/設定用のキー
	private final String IS_SIGNED_IN_PREFSKEY = "IS_SIGNED_IN_PREFS";
	
	/**
	 * Request code used when the achievements screen is launched; its result comes back through
	 * OnActivityResult.
	 */
	private static final int REQUEST_ACHIEVEMENTS = 0;
	
	private GoogleGameServices() {
	}
	
	/**
	 * Returns the shared instance, creating it only if the field is empty.
	 */
	public static GoogleGameServices GetInstance() {
		if (sInstance == null) {
			sInstance = new GoogleGameServices();
		}
		return sInstance;
	}
	
	/**
	 *  GamesClient の初期化
	 *  
	 *  CLIENT_GAMES   - ゲームサービスを利用する場合
	 *  CLIENT_APPSTATE- アプリステートを利用する場合
	 *  
	 */
	public static void Initialize(int clients, int maxSignInAttempts)
	{
		// シングルトンでインスタンスを取得
		GoogleGameServices instance = GetInstance();
		
		// initialize must come before setup. It stores the requested clients before the helper is
		// built, whereas setup alone builds the helper with whatever clients are already stored.
		if (instance != null)
		{
			// インスタンスの初期化
			instance.initialize(clients, maxSignInAttempts);
			
			// GameHelper のセットアップ
			instance.setup(UnityPlayer.currentActivity);
		}
	}
	
	
	/**
	 * GamesClient のセットアップ
	 * Initialize からも同じ処理が実行される
	 */
	public static void Setup()
	{
		// シングルトンでインスタンスを取得
		GoogleGameServices instance = GetInstance();
		
		// Setup
		if (instance != null) {
			// Has no effect once GameHelper reports setup done, so repeated calls are harmless.
			instance.setup(UnityPlayer.currentActivity);
		}
	}
	
	
	/**
	 * GameHelper がセットアップされているか
	 */
	public static boolean IsSetup()
	{	
		boolean bRet = false;
		
		// シングルトンでインスタンスを取得
		GoogleGameServices instance = GetInstance();
		
		if (instance != null) {
			bRet = instance.isSetup();
		}
		
		return bRet;
	}
	
	
	/**
	 * アクティビティのスタートに伴う処理
	 */
	public static void OnStart(Activity activity)
	{
		// シングルトンでインスタンスを取得
		GoogleGameServices instance = GetInstance();
		
		if (instance != null) {
			// The lifecycle hooks are forwarded only after setup, so calls made earlier are
			// dropped rather than queued.
			instance.onStart(activity);
		}
	}

	/**
	 * アクティビティのストップに伴う処理
	 */
	public static void OnStop()
	{
		// シングルトンでインスタンスを取得
		GoogleGameServices instance = GetInstance();
		
		if (instance != null) {
			instance.onStop();
		}
	}
	
	
	/**
	 * 受け取った requestCode, responseCode, IntentData を
	 * GetInstance から取り出した GoogleGameServices インスタンスへ渡します
	 */
	public static void OnActivityResult(int requestCode, int responseCode, Intent intentData)
	{
		// シングルトンでインスタンスを取得
		GoogleGameServices instance = GetInstance();
		
		if (instance != null) {
			instance.onActivityResult(requestCode, responseCode, intentData);
		}
	}

	/**
	 * 明示的にサインインの処理を行う（ステータスをチェックする）
	 */
	public static void BeginSignIn()
	{
		// This default listener only shows a fixed alert for each outcome.
		BeginSignIn(new GoogleGameServices.SignInListener() {
			@Override
			public void onSignInSucceeded() {
				Dialog.showDialog(null, "SignIn", "\ufffd\ufffd\ufffd\ufffd");
			}
			@Override
			public void onSignInFailed() {
				Dialog.showDialog(null, "SignIn", "\ufffd\ufffd\ufffds");
			}
		});
	}
	
	
	/**
	 * 明示的にサインインの処理を行う（ステータスをチェックする）
	 * サインイン結果を呼び出しもとへ返す
	 */
	public static void BeginSignInReturnResponce(final String targetObjectName, final String callbackFuncName)
	{
		// Routes the outcome to a named Unity GameObject method through EndSignIn.
		BeginSignIn(new GoogleGameServices.SignInListener() {
			@Override
			public void onSignInSucceeded() {
				EndSignIn(targetObjectName, callbackFuncName, true);
			}
			@Override
			public void onSignInFailed() {
				EndSignIn(targetObjectName, callbackFuncName, false);
			}
		});
	}

	/**
	 * サインイン結果を、指定された Unity の GameObject へメッセージを送る事で
	 * 返します
	 */
	private static void EndSignIn(final String targetObjectName, final String callbackFuncName, boolean isSuccess)
	{
		// For example, a successful sign-in calls callbackFuncName on targetObjectName with the
		// string "1"; a failure sends "0".
		String sendStr = isSuccess ? "1" : "0";
		UnityPlayer.UnitySendMessage(targetObjectName, callbackFuncName, sendStr);
	}
	
	/**
	 * 明示的にサインインの処理を行う（ステータスをチェックする）
	 */
	public static void BeginSignIn(SignInListener listener) {
		
		// シングルトンでインスタンスを取得
		GoogleGameServices instance = GetInstance();
		
		if (instance != null) {
			// Nothing happens before setup, and in that case the listener is not stored either.
			instance.beginUserInitiatedSignIn(listener);
		}
	}
	
	
	/**
	 * サインアウト処理
	 */
	public static void SignOut() {
		// シングルトンでインスタンスを取得
		GoogleGameServices instance = GetInstance();
		
		if (instance != null) {
			// Signing out also clears the saved flag, so the next launch does not auto-connect.
			instance.signOut();
		}
	}

	/**
	 * サインイン処理（ログイン処理）が完了しているか？
	 */
	public static boolean IsSignedIn()
	{
		boolean bRet = false;
		
		// シングルトンでインスタンスを取得
		GoogleGameServices instance = GetInstance();
		
		if (instance != null) {
			bRet = instance.isSignedIn();
		}
		
		return bRet;
	}

	/**
	 * GoogleApiClient が Connecting 状態か
	 */
	public static boolean IsConnecting()
	{
		boolean bRet = false;
		
		// シングルトンでインスタンスを取得
		GoogleGameServices instance = GetInstance();
		
		if (instance != null) {
			bRet = instance.isConnecting();
		}
		
		return bRet;
	}

	public static void UnlockAchievements(String achievementId)
	{
		GoogleGameServices instance = GetInstance();
		// When the user is not signed in, the unlock is skipped without any callback or error.
		if (instance != null && instance.isSignedIn()) {
			// The result arrives asynchronously, and the callback only logs the achievement id and
			// status.
			PendingResult<Achievements.UpdateAchievementResult> ret = Games.Achievements.unlockImmediate(instance.getApiClient(), achievementId);
			ret.setResultCallback(new ResultCallback<Achievements.UpdateAchievementResult>() {
				@Override
				public void onResult(Achievements.UpdateAchievementResult ret) {		
					Log.i("gameUtil", ret.getAchievementId() +": "+ ret.getStatus());
				}
			});
		}
	}
	
	public static void SetAchievementsCount(String achievementId, int steps)
	{
		GoogleGameServices instance = GetInstance();
		if (instance != null && instance.isSignedIn()) {
			// Same pattern as the unlock: it runs only when signed in, and the outcome is only
			// logged.
			PendingResult<Achievements.UpdateAchievementResult> ret = Games.Achievements.setStepsImmediate(instance.getApiClient(), achievementId, steps);
			ret.setResultCallback(new ResultCallback<Achievements.UpdateAchievementResult>() {
				@Override
				public void onResult(Achievements.UpdateAchievementResult ret) {		
					Log.i("gameUtil", ret.getAchievementId() +": "+ ret.getStatus());
				}
			});
		}
	}
	
	public static void ShowAchievementsList() {
		GoogleGameServices instance = GetInstance();
		if (instance != null && instance.isSignedIn()) {
			// The achievements UI is started for a result with request code 0 on the current Unity
			// activity.
			Intent intent = Games.Achievements.getAchievementsIntent(instance.getApiClient());
			UnityPlayer.currentActivity.startActivityForResult(intent, REQUEST_ACHIEVEMENTS);
		}
	}

	public void initialize(int clients, int maxSignInAttempts) {
		Activity activity = UnityPlayer.currentActivity;
		// This must be set before the helper exists, because getGameHelper reads it only on first
		// creation; a later call cannot change the clients of an existing helper.
		mRequestedClients = clients;
		
		if (mGameHelper == null) {
			getGameHelper(activity);
		}		
			
		if (mGameHelper != null) {
			// The limit is passed to GameHelper, which applies it to its automatic sign-in
			// attempts.
			mGameHelper.setMaxAutoSignInAttempts(maxSignInAttempts);	
			// The saved flag decides auto-connect, so a user signed in during the last session
			// reconnects at start and a signed-out user is not prompted.
			mGameHelper.setConnectOnStart(isDidSignedIn());
		}
	}
	
	public GameHelper getGameHelper(Activity activity) {
		// The helper is created at most once; the mRequestedClients and mDebugLog values at that
		// moment are the ones it gets.
		if (mGameHelper == null) {
			mGameHelper = new GameHelper(activity, mRequestedClients);			
			mGameHelper.enableDebugLog(mDebugLog);
		}
		
		return mGameHelper;
	}

	public void setup(Activity activity) {
		if (mGameHelper == null) {
			getGameHelper(UnityPlayer.currentActivity);
		}
		
		// This singleton is registered as the listener, so GameHelper sign-in results land in
		// onSignInSucceeded and onSignInFailed below.
		if (!isSetup()) {
			mGameHelper.setup(sInstance);
		}
	}

	public void onStart(Activity activity) {
		if (isSetup()) {
			mGameHelper.onStart(activity);
		}
	}

	public void onStop() {
		if (isSetup()) {
			mGameHelper.onStop();
		}
	}

	public void onActivityResult(int requestCode, int responseCode, Intent intent) {
		if (isSetup()) {
			mGameHelper.onActivityResult(requestCode, responseCode, intent);
		}
	}

	protected GoogleApiClient getApiClient() {
		// Null before setup, so callers such as the achievement methods check isSignedIn before
		// using the client.
		return isSetup() ? mGameHelper.getApiClient() : null;
	}

	protected boolean isSignedIn() {
		return (isSetup() == false) ? false :  mGameHelper.isSignedIn();
	}

	protected boolean isConnecting() {
		return (isSetup() == false) ? false : mGameHelper.isConnecting();
	}

	public void beginUserInitiatedSignIn(SignInListener signInListener) {
		if (isSetup()) {
			// Only the most recent listener is kept and it is not cleared after it fires, so later
			// automatic sign-in results also reach it.
			mSignInListener = signInListener;
			mGameHelper.beginUserInitiatedSignIn();
		}
	}

	
    protected void signOut() {
        if (isSetup()) {
			mGameHelper.signOut();
			// The flag is cleared only when setup is done, matching the guard on the sign-out
			// itself.
			this.setDidSignedIn(false);
		}
    }

	protected void showAlert(String message) {
		if (isSetup()) {
			mGameHelper.makeSimpleDialog(message).show();
		}
	}

	protected void showAlert(String title, String message) {
		if (isSetup()) {
			mGameHelper.makeSimpleDialog(title, message).show();
		}
	}

	protected void enableDebugLog(boolean enabled) {
		mDebugLog = enabled;
		if (mGameHelper != null) {
			mGameHelper.enableDebugLog(enabled);
		}
	}

	@Deprecated
	protected void enableDebugLog(boolean enabled, String tag) {
		Log.w(TAG, "BaseGameActivity.enabledDebugLog(bool,String) is " +
			  "deprecated. Use enableDebugLog(boolean)");
		enableDebugLog(enabled);
	}

	protected String getInvitationId() { 
		// Returns an empty string, not null, before setup.
		return isSetup() ? mGameHelper.getInvitationId() : ""; 
	}
	
	protected void reconnectClient() {
		if (isSetup()) {
			mGameHelper.reconnectClient();
		}
	}

	protected boolean hasSignInError() {
		return isSetup() ? mGameHelper.hasSignInError() : false;
	}

	protected GameHelper.SignInFailureReason getSignInError() {
		// Before setup, a SignInFailureReason built with code 0 is returned instead of null.
		return isSetup() ? mGameHelper.getSignInError() : new GameHelper.SignInFailureReason(0);
	}
	
	public boolean isSetup() {
		// Every guarded method depends on this check: it is false until a helper exists and
		// GameHelper reports its setup as finished.
		return (mGameHelper == null) ? false : mGameHelper.isSetupDone();
	}

	@Override
	public void onSignInFailed() {
		// The listener is notified before the flag is written, so it still sees the previous saved
		// state.
		if (mSignInListener != null) {
			mSignInListener.onSignInFailed();
		}				
		// Any failure clears the saved flag, which turns off auto-connect at the next initialize.
		setDidSignedIn(false);
	}

	@Override
	public void onSignInSucceeded() {
		if (mSignInListener != null) {
			mSignInListener.onSignInSucceeded();
		}
		// Success saves the flag, so the next launch connects on start.
		setDidSignedIn(true);
	}
	
	// ログインステータスの設定・取得（アプリ起動時の自動ログインの状態を復元するために必要）
	private boolean isDidSignedIn()
	{
		// Defaults to false when nothing has been saved yet, as on a first launch.
		boolean bRet = false;
		
		Activity activity = UnityPlayer.currentActivity;
		Context   context = activity.getApplicationContext();
		
		if (context != null)
		{
			// The preference file is private to the app, and the same file and key are used by
			// setDidSignedIn.
			SharedPreferences prefs = context.getSharedPreferences(GOOGLE_PLAY_SHAREPREFKEY , Context.MODE_PRIVATE);
			if (prefs != null) {
				bRet = prefs.getBoolean(IS_SIGNED_IN_PREFSKEY, false);
			}
		}
			
		return bRet;
	}
	
	private void setDidSignedIn(boolean isSignedIn)
	{
		Activity activity = UnityPlayer.currentActivity;
		Context   context = activity.getApplicationContext();
		
		if (context != null)
		{
			SharedPreferences.Editor editor = context.getSharedPreferences(GOOGLE_PLAY_SHAREPREFKEY , Context.MODE_PRIVATE).edit();
			if (editor != null)
			{
				editor.putBoolean(IS_SIGNED_IN_PREFSKEY, isSignedIn);
				// commit writes synchronously before returning, so the flag is on disk by the time
				// the sign-in callback finishes.
				editor.commit();
			}
		}
	}
}
