/*
 * Robolectric tests for WebViewPlugin and the NoZoomedWebView it adds on top of MainActivity's
 * content. setUp builds the activity, calls init on a plugin, moves the main looper's clock
 * forward and takes the content's last child as the plugin's view. After each plugin call the
 * tests run pass(0) before they check the view, so those calls are expected to reach the view
 * through the main looper. The tests cover loading with headers and a user agent, how the
 * WebViewClient routes links, touches forwarded to script, and the window in which a second tap is
 * dropped.
 */
package com.mirovan.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.mirovan.dragonacesea.MainActivity;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

// Instrumenting NoZoomedWebView puts its System.currentTimeMillis on Robolectric's clock.
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.mirovan.util.NoZoomedWebView")
public class WebViewPluginTest {
	private MainActivity activity;
	private WebViewPlugin plugin;
	/**
	 * The plugin's view, and its shadow, which records loads, headers and goBack calls for the
	 * assertions.
	 */
	private NoZoomedWebView view;
	private ShadowWebView web;

	@Before
	public void setUp() {
		activity = Robolectric.setupActivity(MainActivity.class);
		plugin = new WebViewPlugin();
		plugin.init("WebObj", "UA/1");
		// Robolectric's clock starts near 0 ms, inside the window of lastDownTime = 0
		pass(1000);
		// The lookup comes after pass(1000), so whatever init posted to the main looper has run,
		// and the view is the last child that was added.
		FrameLayout content = activity.findViewById(android.R.id.content);
		view = (NoZoomedWebView) content.getChildAt(content.getChildCount() - 1);
		web = shadowOf(view);
	}

	/**
	 * Runs the main-looper tasks that fall due within ms while moving Robolectric's clock forward;
	 * pass(0) runs only the tasks that are already due.
	 */
	private static void pass(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/**
	 * Both event times are 0, so any timing must come from the view's clock and not from the
	 * event; the result is what dispatchTouchEvent returns.
	 */
	private boolean touch(int action, float x, float y) {
		return view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	/**
	 * Calls the WebViewClient that the plugin set on the view, as a link in a page would; true
	 * means the client handled the URL itself.
	 */
	private boolean link(String url) {
		return web.getWebViewClient().shouldOverrideUrlLoading(view, url);
	}

	@Test
	public void webViewLoadsWithHeadersShowsAndGoesBack() {
		// The view starts hidden, and only setVisibility(true) shows it.
		assertEquals(View.GONE, view.getVisibility());
		plugin.addHeader("X-Token", "abc");
		plugin.loadUrl("https://game.example/top");
		pass(0);
		// Each header is added to the user agent as name:value after a comma, and clearHeader
		// returns it to the bare agent that init set.
		assertEquals("UA/1,X-Token:abc", view.getSettings().getUserAgentString());
		assertEquals("https://game.example/top", web.getLastLoadedUrl());
		assertEquals("abc", web.getLastAdditionalHttpHeaders().get("X-Token"));
		plugin.clearHeader();
		plugin.evaluateJS("f()");
		plugin.setVisibility(true);
		plugin.setMargins(1, 2, 3, 4);
		pass(0);
		assertEquals("UA/1", view.getSettings().getUserAgentString());
		// evaluateJS loads the script as a javascript: URL.
		assertEquals("javascript:f()", web.getLastLoadedUrl());
		assertEquals(View.VISIBLE, view.getVisibility());
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) view.getLayoutParams();
		assertEquals(1, lp.leftMargin);
		assertEquals(2, lp.topMargin);
		assertEquals(3, lp.rightMargin);
		assertEquals(4, lp.bottomMargin);
		// canGoBack answers at once from the view's state, so no pass is needed before it is
		// checked.
		assertFalse(plugin.canGoBack());
		web.setCanGoBack(true);
		assertTrue(plugin.canGoBack());
		plugin.goBack();
		// goBack and destroy take effect only after pass(0), and destroy takes the view out of its
		// parent.
		plugin.destroy();
		pass(0);
		assertEquals(1, web.getGoBackInvocations());
		assertNull(view.getParent());
	}

	@Test
	public void pageLinksLoadCallUnityOrOpenActivities() {
		plugin.addHeader("X-Token", "abc");
		pass(0);
		// http and https links are loaded in this view and carry the headers added earlier; the
		// client returns true because it does the load itself.
		for (String url : new String[] {"http://a.example/", "https://b.example/"}) {
			assertTrue(link(url));
			assertEquals(url, web.getLastLoadedUrl());
			assertEquals("abc", web.getLastAdditionalHttpHeaders().get("X-Token"));
		}
		assertTrue(link("unity:msg"));
		// A unity: link calls CallFromJS on the object named in init, passing the text after the
		// colon, and the test reads the call back from the log under the tag Unity.
		assertEquals("WebObj.CallFromJS(msg)", ShadowLog.getLogsForTag("Unity").get(0).msg);
		// mailto, market and tel links each start one ACTION_VIEW activity whose data is the URL.
		for (String url : new String[] {"mailto:a@b.example", "market://details?id=x", "tel:123"}) {
			assertTrue(link(url));
			Intent started = shadowOf(activity).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, started.getAction());
			assertEquals(url, started.getDataString());
		}
		// With checkActivities on, no activity resolves these intents and starting one fails; the
		// client still returns true and nothing is started, so that failure is caught.
		shadowOf(activity.getApplication()).checkActivities(true);
		assertTrue(link("mailto:a@b.example"));
		assertTrue(link("market://details?id=x"));
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void directTouchSendsEveryTouchToScriptUntilTurnedOff() {
		// directtouch:cb turns on direct touch, with cb as the script function that receives each
		// touch's coordinates.
		assertTrue(link("directtouch:cb"));
		assertTrue(touch(MotionEvent.ACTION_DOWN, 5, 6));
		assertEquals("javascript:cb(5,6)", web.getLastLoadedUrl());
		// Coordinates are cut down to ints, so 7.9 becomes 7, and the touch counts as handled.
		assertTrue(touch(MotionEvent.ACTION_MOVE, 7.9f, 8));
		assertEquals("javascript:cb(7,8)", web.getLastLoadedUrl());
		// directtouch:null turns direct touch off, so the next touch loads no script and the last
		// URL stays cb(7,8).
		assertTrue(link("directtouch:null"));
		touch(MotionEvent.ACTION_DOWN, 9, 9);
		assertEquals("javascript:cb(7,8)", web.getLastLoadedUrl());
	}

	// true: dropped (Robolectric's WebView itself returns false)
	@Test
	public void secondTapWithinWindowIsDroppedUpToItsUp() {
		// The window is 1.1 times the double-tap timeout; with Android's 300 ms timeout it is 330
		// ms after the cast.
		long window = (long) (1.1 * ViewConfiguration.getDoubleTapTimeout());
		// This first tap comes after setUp's pass(1000), outside any window, so it reaches the
		// WebView, which returns false.
		assertFalse(touch(MotionEvent.ACTION_DOWN, 1, 1));
		assertFalse(touch(MotionEvent.ACTION_UP, 1, 1));
		pass(window);
		// Here the down comes exactly one window after the first tap (1000 ms, then 1330 ms) and
		// is still dropped, so the window includes its end; the move and up that follow are
		// dropped as well.
		assertTrue(touch(MotionEvent.ACTION_DOWN, 1, 1));
		assertTrue(touch(MotionEvent.ACTION_MOVE, 2, 2));
		assertTrue(touch(MotionEvent.ACTION_UP, 2, 2));
		// One ms past the window, taps reach the WebView again.
		pass(window + 1);
		assertFalse(touch(MotionEvent.ACTION_DOWN, 1, 1));
		assertFalse(touch(MotionEvent.ACTION_MOVE, 2, 2));
	}
}
