/*
 * Robolectric tests that drive SkuDetails through whole purchases, using the helpers and the play
 * object statically imported from PaymentTest. setUp runs setUpBilling, binds SkuDetails and then
 * calls idle(), so every test starts from a bound SkuDetails. The first test walks a two-product
 * query, a cancelled start, a start whose result has no purchase data, and a completed purchase
 * that finishRequest then consumes. The second test makes the purchase before start and checks
 * that a consume after allConsume fails on every try.
 */
package com.mirovan.util;

import static com.mirovan.util.PaymentTest.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SkuDetailsTest {
	@Before
	public void setUp() throws Exception {
		setUpBilling();
		SkuDetails.bind();
		idle();
	}

	@Test
	public void purchaseFlowThroughSkuDetails() throws Exception {
		SkuDetails.querySkuDetail("coin,gem");
		List<String> details = unity("getSkuDetails", 2);
		assertEquals(details("coin"), decode(details.get(0)));
		assertEquals(details("gem"), decode(details.get(1)));
		SkuDetails.start("gem");
		// A cancelled result with RESPONSE_CODE 1 must reach Unity as one CallCancel naming the
		// product, that code and null.
		result(Activity.RESULT_CANCELED, new Intent().putExtra("RESPONSE_CODE", 1));
		assertEquals("gem,1,null", unity("CallCancel", 1).get(0));
		SkuDetails.start("gem");
		// RESULT_OK with an empty Intent carries no purchase data, and the test expects exactly
		// one CallError for it.
		result(Activity.RESULT_OK, new Intent());
		unity("CallError", 1);
		SkuDetails.start("gem");
		// The code screen() returns must equal the one purchased() reads from the CallPurchased
		// message, which ties that callback to this start.
		int code = screen();
		Intent data = play.purchase("gem");
		result(Activity.RESULT_OK, data);
		assertEquals(code, purchased(unity("CallPurchased", 1).get(0), data));
		// Each of the three starts (cancelled, failed and completed) is expected to send one
		// CallStart.
		assertEquals(3, unity("CallStart", 3).size());
		SkuDetails.finishRequest(code);
		logged("finishRequest() Payment ret:true", 1);
		assertEquals(0, owned());
	}

	@Test
	public void restoreAllConsumeAndFailedConsumeKeepsRequest() throws Exception {
		Intent gem = play.purchase("gem");
		SkuDetails.start("gem");
		// The product is already owned when start runs, so the test expects a dialog titled Notice
		// and a CallPurchased that carries the earlier purchase's data.
		assertEquals("Notice", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		int code = purchased(unity("CallPurchased", 1).get(0), gem);
		SkuDetails.allConsume();
		logged("allConsume() Payment ret:count:1,gem", 1);
		SkuDetails.finishRequest(code);
		// allConsume has already consumed the purchase, so this consume fails.
		logged("finishRequest() Payment: consume failed", 1);
		SkuDetails.finishRequest(code);
		// The same failure is logged a second time, so the failed request was kept and tried
		// again.
		logged("finishRequest() Payment: consume failed", 2);
		// This flow is expected to send no CallStart at all.
		unity("CallStart", 0);
	}
}
