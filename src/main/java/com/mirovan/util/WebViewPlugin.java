/*
 * Bridges Unity calls to a single DraPokerWebView laid over the activity's content view. Most
 * methods post a Runnable to the UI thread and lock on the plugin instance there, so calls run in
 * posting order and do not overlap. init must be posted before any other call, because the later
 * tasks use activeWebView and layout without checking them. The static proxyGameObject that init
 * stores is the Unity object that callUnity sends "CallFromJS" messages to. canGoBack runs on the
 * caller's thread without the lock.
 */
package com.mirovan.util;

import android.app.Activity;
import android.util.Log;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.unity3d.player.UnityPlayer;

/*
 * Unityから実行するWebView
 */
public class WebViewPlugin {

    /*
     *  JavaScriptからUnityに情報を返す際のリクエスト先ID
     */
    private static String proxyGameObject;
    /**
     * The activity's content FrameLayout, set once by init; while it is null, init still has to
     * create and attach the web view.
     */
    private FrameLayout layout;

    /**
     * The only web view; created in init, detached by destroy, and used by every other call.
     */
    private DraPokerWebView activeWebView;

    /**
     * Static, so it can be called without a plugin instance; it sends to whatever object name the
     * latest init stored.
     */
    public static void callUnity(String message) {
        Log.d("asobismUtil","callUnity: " + message);
        UnityPlayer.UnitySendMessage(proxyGameObject, "CallFromJS", message);
    }

    /**
     * The proxy name is stored at once on the caller's thread, but the view is built later on the
     * UI thread; the layout null check means a repeated init only replaces the name.
     */
    public void init(String proxyGameObject, final String ua) {
        WebViewPlugin.proxyGameObject = proxyGameObject;
        final Activity activity = UnityPlayer.currentActivity;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                synchronized (WebViewPlugin.this) {
                    if (layout == null) {
                        layout = (FrameLayout) activity.findViewById(android.R.id.content);
                        activeWebView = new DraPokerWebView();
                        activeWebView.init(false, ua);
                        // Filling the parent with no margins; setMargins later replaces these
                        // params.
                        layout.addView(activeWebView.getWebView(), new FrameLayout.LayoutParams(
                                FrameLayout.LayoutParams.MATCH_PARENT,
                                FrameLayout.LayoutParams.MATCH_PARENT, Gravity.NO_GRAVITY));
                    }
                }
            }
        });
    }

    /**
     * Only detaches the view; layout stays set, so a later init will not build a new one.
     */
    public void destroy() {
        Activity activity = UnityPlayer.currentActivity;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                synchronized (WebViewPlugin.this) {

                    // Guards a destroy that runs before init has created the view.
                    if (activeWebView != null) {
                        layout.removeView(activeWebView.getWebView());
                    }
                }
            }
        });
    }

    public void loadUrl(final String url) {
        Activity activity = UnityPlayer.currentActivity;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                synchronized (WebViewPlugin.this) {
                    activeWebView.loadUrl(url);
                }
            }
        });
    }

    public void evaluateJS(final String js) {
        Activity activity = UnityPlayer.currentActivity;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                synchronized (WebViewPlugin.this) {
                    activeWebView.evaluateJS(js);
                }
            }
        });
    }

    /**
     * Returns the requested value at once, before the posted task has changed the view.
     */
    public boolean setVisibility(final boolean visibility) {
        Activity activity = UnityPlayer.currentActivity;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                synchronized (WebViewPlugin.this) {
                    activeWebView.setVisibility(visibility);
                    if ( visibility ) {
                        // Focus goes to the content layout only when showing, not when hiding.
                        layout.requestFocus();
                    }
                }
            }
        });
        return visibility;
    }

    public void addHeader(final String key, final String value) {
        Activity activity = UnityPlayer.currentActivity;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                synchronized (WebViewPlugin.this) {
                    activeWebView.addHeader(key,value);
                }
            }
        });
    }

    public void clearHeader() {
        Activity activity = UnityPlayer.currentActivity;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                synchronized (WebViewPlugin.this) {
                    activeWebView.clearHeader();
                }
            }
        });
    }

    /**
     * Returns false until init's UI task has created the view.
     */
    public boolean canGoBack() {
        if ( activeWebView == null ) {
            return false;
        }

        return activeWebView.canGoBack();
    }

    public void goBack() {
        Activity activity = UnityPlayer.currentActivity;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                synchronized (WebViewPlugin.this) {
                    activeWebView.goBack();
                }
            }
        });
    }


    public void setMargins(int left,int top,int right,int bottom) {

        // Built on the caller's thread and captured by the task; the margins are passed straight
        // to LayoutParams, which measures them in pixels.
        final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams( FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT, Gravity.NO_GRAVITY );
        params.setMargins(left,top,right,bottom);
        Activity activity = UnityPlayer.currentActivity;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                synchronized (WebViewPlugin.this) {
                    activeWebView.getWebView().setLayoutParams(params);
                }
            }
        });

    }
}
