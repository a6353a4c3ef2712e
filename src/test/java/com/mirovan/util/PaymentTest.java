/*
 * Tests the Payment and SkuDetails billing classes against an in-process billing service bound in
 * place of the store's. setUpBilling registers two products, routes the store's bind intent to
 * that service, clears both classes' request tables and sets "Pay" as the object receiving
 * messages. Billing work runs off the main thread, so unity and logged poll the log for up to five
 * seconds before asserting. Purchases made directly on the service stand for items the user
 * already owns.
 */
package com.mirovan.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Looper;
import android.util.Base64;

import com.android.vending.billing.BillingServiceStandIn;
import com.mirovan.dragonacesea.MainActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest {
	/**
	 * Static so that setUpBilling and the helpers can be reused as static calls.
	 */
	static Activity activity;
	static BillingServiceStandIn play;

	static void setUpBilling() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Payment is expected to read phone state, so the permission is granted before
		// MainActivity starts.
		shadowOf(app).grantPermissions("android.permission.READ_PHONE_STATE");
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		play = new BillingServiceStandIn(app);
		play.addProduct("gem", "$1.00", 1000000, "USD", "Gems", "A pile of gems");
		play.addProduct("coin", "$2.00", 2000000, "USD", "Coins", "A bag of coins");
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		// Left false so that unbind records the connection without also calling
		// onServiceDisconnected on it.
		shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName("com.android.vending", "Billing"), play);
		// Request tables are static and would otherwise keep entries from an earlier test.
		Payment.ForceRemoveReciept();
		SkuDetails.ForceRemoveReciept();
		Payment.setTargetObjectName("Pay");
		SkuDetails.setTargetObjectName("Pay");
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Texts of the game's messages to Pay.method, waiting until there are n. */
	static List<String> unity(String method, int n) {
		List<String> texts = new ArrayList<String>();
		long end = System.currentTimeMillis() + 5000;
		do {
			texts.clear();
			for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
				if (item.msg.startsWith("Pay." + method + "(")) {
					// Keeps the text between "Pay.method(" and the last character. Example:
					// "Pay.CallStart(gem)" with method length 9 starts at 9 + 5 = 14, past "Pay."
					// and "(", and gives "gem".
					texts.add(item.msg.substring(method.length() + 5, item.msg.length() - 1));
				}
			}
		} while (texts.size() < n && System.currentTimeMillis() < end && pause());
		// Exactly n are required, so extra messages fail the test too.
		assertEquals(n, texts.size());
		return texts;
	}

	/** Waits for at least n log lines under asobismUtil containing text. */
	static void logged(String text, int n) {
		long end = System.currentTimeMillis() + 5000;
		int count;
		do {
			count = 0;
			for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("asobismUtil")) {
				if (item.msg.contains(text)) count++;
			}
		} while (count < n && System.currentTimeMillis() < end && pause());
		// At least n are required, unlike unity, and the text itself serves as the failure
		// message.
		assertTrue(text, count >= n);
	}

	static boolean pause() {
		try {
			Thread.sleep(20);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
		return true;
	}

	static String decode(String base64) {
		return new String(Base64.decode(base64, Base64.DEFAULT));
	}

	/** The request code the purchase screen was last opened for. */
	static int screen() {
		return shadowOf(activity).getLastIntentSenderRequest().requestCode;
	}

	static void result(int resultCode, Intent data) {
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), resultCode, data);
	}

	static int owned() throws Exception {
		// Counts the in-app purchases the service still holds, so a consumed purchase no longer
		// counts.
		return play.getPurchases(3, "", "inapp", null).getStringArrayList("INAPP_PURCHASE_DATA_LIST").size();
	}

	/** Checks a CallPurchased text against the purchase data; returns its request code. */
	static int purchased(String text, Intent data) throws Exception {
		// Expected fields: product id, Base64 receipt JSON, order id, Base64 purchase JSON with
		// the signature, and the request code.
		String[] f = text.split(",");
		JSONObject purchase = new JSONObject(data.getStringExtra("INAPP_PURCHASE_DATA"));
		String sig = data.getStringExtra("INAPP_DATA_SIGNATURE");
		assertEquals(purchase.getString("productId"), f[0]);
		JSONObject receipt = new JSONObject(decode(f[1]));
		assertEquals(sig, receipt.getString("signature"));
		// Compared before the put below, which changes purchase.
		assertEquals(purchase.toString(), receipt.getString("purchaseData"));
		assertEquals(f[4], receipt.getString("requestCode"));
		assertEquals(purchase.getString("orderId"), f[2]);
		assertEquals(purchase.put("signature", sig).toString(), decode(f[3]));
		return Integer.parseInt(f[4]);
	}

	@Before
	public void setUp() throws Exception {
		setUpBilling();
	}

	@Test
	public void querySkuDetailSendsEachProductAndUnbindReleasesService() throws Exception {
		Payment.bind();
		idle();
		// "none" has no product, so only two messages arrive, in request order.
		Payment.querySkuDetail(new ArrayList<String>(Arrays.asList("gem", "none", "coin")));
		List<String> details = unity("getSkuDetails", 2);
		assertEquals(details("gem"), decode(details.get(0)));
		assertEquals(details("coin"), decode(details.get(1)));
		ServiceConnection conn = shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().get(0);
		Payment.unbind();
		// unbind releases exactly the connection that bind made.
		assertEquals(Arrays.asList(conn), shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections());
	}

	static String details(String id) throws Exception {
		Bundle ids = new Bundle();
		ids.putStringArrayList("ITEM_ID_LIST", new ArrayList<String>(Arrays.asList(id)));
		return play.getSkuDetails(3, "", "inapp", ids).getStringArrayList("DETAILS_LIST").get(0);
	}

	@Test
	public void purchaseIsReportedAndFinishRequestConsumesIt() throws Exception {
		Payment.bind();
		idle();
		Payment.start("gem");
		assertEquals(Arrays.asList("gem"), unity("CallStart", 1));
		int code = screen();
		Intent data = play.purchase("gem");
		result(Activity.RESULT_OK, data);
		assertEquals(code, purchased(unity("CallPurchased", 1).get(0), data));
		// Consuming through the request code empties the owned list.
		Payment.finishRequest(code);
		logged("finishRequest() Payment ret:true", 1);
		assertEquals(0, owned());
		Payment.finishRequest(code);
		// The first finishRequest removed the entry, so the same code is now unknown.
		logged("finishRequest() no requestInfo:" + code, 1);
	}

	@Test
	public void cancelMissingDataAndUnknownCodes() throws Exception {
		Payment.bind();
		idle();
		Payment.start("gem");
		// The cancel message holds the product id, the response code and a null third field.
		result(Activity.RESULT_CANCELED, new Intent().putExtra("RESPONSE_CODE", 1));
		assertEquals(Arrays.asList("gem,1,null"), unity("CallCancel", 1));
		Payment.start("coin");
		// OK without purchase data is reported as an error.
		result(Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 0));
		unity("CallError", 1);
		shadowOf(activity).callOnActivityResult(999, Activity.RESULT_OK, play.purchase("gem"));
		// An unknown request code adds nothing. The four messages are: CallStart gem, CallCancel,
		// CallStart coin and CallError.
		assertEquals(4, ShadowLog.getLogsForTag("Unity").size());
	}

	@Test
	public void allConsumeConsumesEveryOwnedPurchase() throws Exception {
		Payment.bind();
		idle();
		play.purchase("gem");
		play.purchase("coin");
		Payment.allConsume();
		// Both owned items are consumed, and the log shows the count and ids in purchase order.
		logged("allConsume() Payment ret:count:2,gem,coin", 1);
		assertEquals(0, owned());
	}

	@Test
	public void startOnOwnedItemShowsNoticeAndRestores() throws Exception {
		Payment.bind();
		idle();
		Intent gem = play.purchase("gem");
		Intent coin = play.purchase("coin");
		Payment.start("gem");
		// Starting a purchase while items are owned shows a "Notice" alert instead of the purchase
		// screen.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Notice", shadowOf(dialog).getTitle());
		List<String> purchased = unity("CallPurchased", 2);
		// Each owned item is restored as CallPurchased, with request codes following one another,
		// and no CallStart is sent.
		assertEquals(purchased(purchased.get(0), gem) + 1, purchased(purchased.get(1), coin));
		unity("CallStart", 0);
	}

	@Test
	public void paymentResultDialogsAndRequestTable() throws Exception {
		Payment.showPaymentResult(6);
		SkuDetails.showPaymentResult(0);
		// Codes 6 and 0 show no alert.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		Payment.showPaymentResult(1);
		assertEquals("Transaction Complete", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		SkuDetails.showPaymentResult(8);
		assertEquals("Cancellation is now complete.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		Payment.bind();
		SkuDetails.bind();
		idle();
		Payment.start("gem");
		SkuDetails.start("coin");
		Payment.getRequestProductListKey();
		SkuDetails.getRequestProductListKey();
		List<ShadowLog.LogItem> keys = ShadowLog.getLogsForTag("getRequestProductListKey");
		// Each call that finds a request logs two lines, with the value second. Two calls give
		// four lines.
		assertEquals(4, keys.size());
		assertEquals("value={\"productId\":\"gem\"}", keys.get(1).msg);
		assertEquals("value={\"productId\":\"coin\"}", keys.get(3).msg);
		Payment.ForceRemoveReciept();
		SkuDetails.ForceRemoveReciept();
		Payment.getRequestProductListKey();
		SkuDetails.getRequestProductListKey();
		// After the tables are cleared, the two calls log nothing more.
		assertEquals(4, ShadowLog.getLogsForTag("getRequestProductListKey").size());
		result(Activity.RESULT_CANCELED, new Intent());
		result(Activity.RESULT_CANCELED, new Intent());
		// Results arriving after the tables were cleared find no request, so no cancel reaches the
		// game.
		unity("CallCancel", 0);
	}

	@Test
	public void skuDetailsFillGetters() throws Exception {
		String json = "{\"productId\":\"gem\",\"type\":\"inapp\",\"price\":\"$1.00\",\"title\":\"Gems\"}";
		List<String> expected = Arrays.asList("gem", "inapp", "$1.00", "Gems", "", json);
		// The static call stores the parsed details that a new instance then reads. A missing
		// description reads as "", and toString gives back the JSON.
		Payment.SkuDetails("inapp", json);
		Payment p = new Payment();
		assertEquals(expected, Arrays.asList(p.getSku(), p.getType(), p.getPrice(), p.getTitle(), p.getDescription(), p.toString()));
		SkuDetails.SkuDetails("inapp", json);
		SkuDetails s = new SkuDetails();
		assertEquals(expected, Arrays.asList(s.getSku(), s.getType(), s.getPrice(), s.getTitle(), s.getDescription(), s.toString()));
		String axe = "{\"productId\":\"axe\",\"type\":\"inapp\",\"price\":\"1\",\"title\":\"Axe\",\"description\":\"d\"}";
		expected = Arrays.asList("axe", "inapp", "1", "Axe", "d", axe, "inapp");
		Payment.SkuDetails("subs", json);
		// The single-argument form takes its type from the JSON, so after "subs" the item type
		// becomes "inapp" again.
		Payment.SkuDetails(axe);
		assertEquals(expected, Arrays.asList(p.getSku(), p.getType(), p.getPrice(), p.getTitle(), p.getDescription(), p.toString(), Payment.mItemType));
		SkuDetails.SkuDetails("subs", json);
		SkuDetails.SkuDetails(axe);
		assertEquals(expected, Arrays.asList(s.getSku(), s.getType(), s.getPrice(), s.getTitle(), s.getDescription(), s.toString(), SkuDetails.mItemType));
	}

	@Test
	public void callsWithoutConnectionDoNothing() throws Exception {
		play.purchase("gem");
		Payment.bind();
		SkuDetails.bind();
		idle();
		for (ServiceConnection conn : shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections()) {
			// Simulates the service going away for both classes, so every following call finds no
			// connection.
			conn.onServiceDisconnected(null);
		}
		Payment.querySkuDetail(new ArrayList<String>(Arrays.asList("gem")));
		Payment.start("coin");
		Payment.restoreProducts();
		Payment.allConsume();
		Payment.finishRequest(1003);
		SkuDetails.querySkuDetail("gem");
		SkuDetails.start("coin");
		SkuDetails.restoreProducts();
		SkuDetails.allConsume();
		SkuDetails.finishRequest(1003);
		// Ten calls, each logging that the service is not connected.
		logged("service not connected", 10);
		assertTrue(ShadowLog.getLogsForTag("Unity").isEmpty());
		assertNull(shadowOf(activity).getNextStartedActivity());
		// The purchase made before the disconnect is still owned, since no consume went through.
		assertEquals(1, owned());
	}
}
