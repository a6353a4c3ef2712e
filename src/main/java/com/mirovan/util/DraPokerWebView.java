/*
 * Wraps one NoZoomedWebView built over the current Unity activity and configured for JavaScript,
 * DOM storage, a private database and app cache, wide viewport and zoom. Navigation goes through a
 * custom client. It reloads http and https pages itself with the stored extra headers, forwards
 * unity: payloads to WebViewPlugin.callUnity, toggles direct touch for directtouch: URLs and hands
 * other schemes to external activities. addHeader also appends the same headers map to the user
 * agent, so each pair travels both as an HTTP header and inside the UA string. init must run
 * before any other method, because they all use the view it creates.
 */
package com.mirovan.util;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

@SuppressLint("ClickableViewAccessibility")
public class DraPokerWebView {
	private Map<String,String> headers;
	private NoZoomedWebView noDoubleTapWebView;
	private String userAgent;
	
	public WebView getWebView() { return noDoubleTapWebView; }
	
	public DraPokerWebView() {
		// Five is only the starting capacity; the map grows as addHeader adds keys.
		headers = new HashMap<String,String>(5);
		// This is the base user agent until init replaces it; addHeader and clearHeader rebuild
		// the UA string from this value.
		userAgent = "defUA";
	}
	
	@SuppressLint({ "SetJavaScriptEnabled", "ClickableViewAccessibility" })
	public void init(boolean isTransparent, String userAgent) {
		this.userAgent = userAgent;
		
		final Activity activity = UnityPlayer.currentActivity;
		
		// The view is built on the current Unity activity, and that activity is also used to
		// launch external intents from links.
		noDoubleTapWebView = new NoZoomedWebView(activity);
		
		noDoubleTapWebView.setBackgroundColor(Color.WHITE);
		// The view starts hidden until setVisibility(true) is called.
		noDoubleTapWebView.setVisibility(WebView.GONE);
		
		noDoubleTapWebView.setFocusable(true);
		noDoubleTapWebView.setFocusableInTouchMode(true);
		
		noDoubleTapWebView.setWebViewClient(new NoZoomedWebViewClient() {
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// true tells the WebView not to navigate by itself, because each branch below has
				// already handled the URL.
				boolean ret = true;
				
				Log.d("gameUtil", "shouldOverrideUrlLoading: " + url);
				
				// Web links are reloaded through loadUrlWithSpecialHeaders, so the stored headers
				// go with every followed link and not only with the first load.
				if (url.startsWith("http:") || url.startsWith("https:")) {
					loadUrlWithSpecialHeaders(view, url);
				} else if (url.startsWith("unity:")) {
                    // For example, unity:close sends "close" to WebViewPlugin.callUnity.
                    String message = url.substring("unity:".length());
                    WebViewPlugin.callUnity(message);
				} else if (url.startsWith("mailto:")) {
                	// The URL is opened in an external app; if no app handles the scheme, the link
                	// is only logged and dropped.
                	try {
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        Uri uri = Uri.parse(url);
                        i.setData(uri);
                        activity.startActivity(i);
                	} catch (ActivityNotFoundException e) {
                		Log.d("gameUtil", "no activity for: " + url);
                	}
				} else if (url.startsWith("market:")) {
                	// Handled the same way as mailto: an external view intent, and a logged no-op
                	// when nothing can open it.
                	try {
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        Uri uri = Uri.parse(url);
                        i.setData(uri);
                        activity.startActivity(i);
                	} catch (ActivityNotFoundException e) {
                		Log.d("gameUtil", "no activity for: " + url);
                	}
                } else if (url.startsWith("directtouch:")) {
                	// directtouch:null turns direct touch off; directtouch:foo passes "foo" to
                	// enableDirectTouch.
                	String allowDomain = url.substring("directtouch:".length());
                	if ("null".equals(allowDomain)) {
                		noDoubleTapWebView.disableDirectTouch();
                	} else {
                		noDoubleTapWebView.enableDirectTouch(allowDomain);
                	}
                	return true;
                } else {
                	// Any other scheme is first tried as an external view intent; this catch takes
                	// any exception, not only a missing activity.
                	try {
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        Uri uri = Uri.parse(url);
                        i.setData(uri);
                        activity.startActivity(i);
                	} catch (Exception e) {
            			Log.d("gameUtil", "scheme check failed: " + url);
                		
                		// Only this scheme falls back to a store listing; for every other failure,
                		// the parent client's shouldOverrideUrlLoading decides and its value is
                		// returned.
                		if (url.startsWith("appdriver-YOUR_SITE_ID:")) {
                    		String aurl = "market://details?id=com.example.game";
                            Intent i = new Intent(Intent.ACTION_VIEW);
                            Uri uri = Uri.parse(aurl);
                            i.setData(uri);
                            activity.startActivity(i);                			
                		} else {
                			ret = super.shouldOverrideUrlLoading(view, url);
                		}
                	}
                }
				return ret;
			}
			
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				Log.d("gameUtil", "onPageStarted: " + url);
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				Log.d("gameUtil", "onPageFinished: " + url);
				super.onPageFinished(view, url);
				System.gc();
			}
			
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				Log.d("gameUtil", "onReceivedError: " + description + ", failingUrl: " + failingUrl);
				
				if (failingUrl.contains("file:///android_asset")) {
					
				}
			}
		});
		
		noDoubleTapWebView.setOnTouchListener(new View.OnTouchListener() {
			// Focus is requested on press and release so the page can take keyboard input after a
			// tap.
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction()) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_UP:
					if (!v.hasFocus()) v.requestFocus();
					break;
				}
				// Returning false lets the WebView still process the touch normally.
				return false;
			}
		});
		
		WebSettings webSettings = noDoubleTapWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		@SuppressWarnings("deprecation")
		WebSettings.PluginState offState = WebSettings.PluginState.OFF;
		// Browser plugins are switched off; the deprecated constant is read into a local only to
		// hold the warning suppression.
		webSettings.setPluginState(offState);
		webSettings.setDomStorageEnabled(true);
		webSettings.setDatabaseEnabled(true);
		
		// The database and the app cache use app-private directories that getDir creates if they
		// are absent.
		String databasePath = activity.getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
		Log.d("gameUtil", "setDatabasePath: " + databasePath);
		webSettings.setDatabasePath(databasePath);
		
		String cachePath = activity.getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
		Log.d("gameUtil", "setAppCachePath: " + cachePath);
		webSettings.setAppCachePath(cachePath);
		webSettings.setAppCacheEnabled(true);
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		
		webSettings.setLoadWithOverviewMode(true);
		// A wide viewport with overview mode lays a page out at its declared width and then zooms
		// out to fit the screen.
		webSettings.setUseWideViewPort(true);
		
		webSettings.setSavePassword(false);
		// Passwords and form data are not stored by the WebView.
		webSettings.setSaveFormData(false);
		
		noDoubleTapWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		noDoubleTapWebView.requestFocus(View.FOCUS_DOWN);
		
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
		// A scale of 1 percent is below any allowed zoom, so the page opens at the smallest scale
		// the view permits.
		noDoubleTapWebView.setInitialScale(1);
		
		if (isTransparent) {
			// Transparency is applied only on Honeycomb and later; older devices keep the white
			// background set above.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				setWebViewTransparent_Ver11();
			}
		}
	}
	
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void setWebViewTransparent_Ver11() {
    		noDoubleTapWebView.setBackgroundColor(Color.TRANSPARENT); // 背景透過
    }
    
	/**
	 * Goes through the same helper as clicked links, so the stored headers are sent and direct
	 * touch is reset.
	 */
	public void loadUrl(String url) {
		loadUrlWithSpecialHeaders(noDoubleTapWebView, url);
	}
	
	public void evaluateJS(String bodyJS) {
		Log.d("gameUtil", "evaluateJS: " + bodyJS + ", URL: " + noDoubleTapWebView.getUrl());
		// A javascript: URL runs the code in the page already loaded, without navigating away from
		// it.
		noDoubleTapWebView.loadUrl("javascript:" + bodyJS);
	}
	
	public void setVisibility(boolean visible) {
		Log.d("gameUtil", "setVisibility: " + visible);
		
		if (visible) {
			noDoubleTapWebView.setVisibility(WebView.VISIBLE);
			// Focus is requested on show so the page receives key input right away.
			noDoubleTapWebView.requestFocus();
		} else {
			noDoubleTapWebView.setVisibility(WebView.GONE);
		}
	}
	
	public void addHeader(String key, String value) {
		// A duplicate key replaces its old value. With user agent "UA" and headers {a=1, b=2}, the
		// result is "UA,a:1,b:2", but the pair order follows HashMap iteration and is not fixed.
		headers.put(key, value);
		
		String headerSuffix = "";
		Set<Map.Entry<String,String>> entrySet = headers.entrySet();
		for (Iterator<Map.Entry<String,String>> it = entrySet.iterator(); it.hasNext();) {
			Map.Entry<String,String> e = it.next();
			headerSuffix += "," + e.getKey() + ":" + e.getValue();
		}
		
		WebSettings webSettings = noDoubleTapWebView.getSettings();
		// The whole suffix is rebuilt from the full map on each call, so earlier pairs are never
		// appended twice.
		webSettings.setUserAgentString(this.userAgent + headerSuffix);
	}
	
	public void clearHeader() {
		headers.clear();
		WebSettings webSettings = noDoubleTapWebView.getSettings();
		// The user agent goes back to the plain base value that init stored.
		webSettings.setUserAgentString(this.userAgent);
	}
	
	public boolean canGoBack() {
		return noDoubleTapWebView.canGoBack();
	}

	public void goBack() {
		noDoubleTapWebView.goBack();
	}
	
	private void loadUrlWithSpecialHeaders(WebView webView, String url) {
		Log.d("gameUtil", "loadUrl: " + url);
		// Direct touch is cleared before every load, so a new page has to turn it on again through
		// a directtouch: URL.
		noDoubleTapWebView.disableDirectTouch();
		webView.loadUrl(url, this.headers);
	}
}
