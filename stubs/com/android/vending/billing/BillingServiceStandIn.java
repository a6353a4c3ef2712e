/*
 * Stand-in for Google Play's billing service (v3); billing is not rebuilt. It holds the products
 * that a test gives it and answers unpaid: nothing is owned until a test's own call to purchase,
 * which gives what the purchase screen would return.
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingServiceStandIn extends IInAppBillingService.Stub {
	private final Context context;
	private final Map<String, JSONObject> products = new LinkedHashMap<String, JSONObject>();
	private final Map<String, String> payloads = new LinkedHashMap<String, String>();
	/** Owned purchases' data, and their products, by purchase token. */
	private final Map<String, String> owned = new LinkedHashMap<String, String>();
	private final Map<String, String> ownedProducts = new LinkedHashMap<String, String>();
	private int orders = 0;

	public BillingServiceStandIn(Context context) {
		this.context = context;
	}

	public void addProduct(String productId, String price, long priceAmountMicros, String currency, String title, String description) throws JSONException {
		products.put(productId, new JSONObject().put("productId", productId).put("type", "inapp").put("price", price)
				.put("price_amount_micros", priceAmountMicros).put("price_currency_code", currency)
				.put("title", title).put("description", description));
	}

	/**
	 * The test's own call that completes a purchase, as the purchase screen would: the product is
	 * owned from then on, and the result's data carries the purchase and its signature.
	 */
	public Intent purchase(String productId) throws JSONException {
		orders++;
		String data = new JSONObject().put("orderId", "order." + orders).put("packageName", context.getPackageName())
				.put("productId", productId).put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
				.put("developerPayload", payloads.get(productId)).put("purchaseToken", "token." + orders).toString();
		owned.put("token." + orders, data);
		ownedProducts.put("token." + orders, productId);
		return new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", data)
				.putExtra("INAPP_DATA_SIGNATURE", sign(data));
	}

	/**
	 * type, apiVersion and packageName are ignored here, so every query gets the same inapp list,
	 * unlike Google Play, which answers a subs query with subscriptions.
	 */
	@Override
	public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
		ArrayList<String> details = new ArrayList<String>();
		for (String id : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
			if (products.containsKey(id)) {
				details.add(products.get(id).toString());
			}
		}
		Bundle bundle = response(0);
		bundle.putStringArrayList("DETAILS_LIST", details);
		return bundle;
	}

	@Override
	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		if (!products.containsKey(sku)) {
			return response(4);
		}
		if (ownedProducts.containsValue(sku)) {
			return response(7);
		}
		payloads.put(sku, developerPayload);
		Intent screen = new Intent("com.android.vending.billing.PURCHASE").setPackage("com.android.vending").putExtra("sku", sku);
		Bundle bundle = response(0);
		bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, screen, PendingIntent.FLAG_UPDATE_CURRENT));
		return bundle;
	}

	/**
	 * Every owned purchase comes back in one answer with no item list and no continuation token,
	 * unlike Google Play, which also returns INAPP_PURCHASE_ITEM_LIST.
	 */
	@Override
	public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		ArrayList<String> data = new ArrayList<String>(owned.values());
		ArrayList<String> signatures = new ArrayList<String>();
		for (String purchase : data) {
			signatures.add(sign(purchase));
		}
		Bundle bundle = response(0);
		bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
		bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
		return bundle;
	}

	@Override
	public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		ownedProducts.remove(purchaseToken);
		return owned.remove(purchaseToken) != null ? 0 : 8;
	}

	private static Bundle response(int code) {
		Bundle bundle = new Bundle();
		bundle.putInt("RESPONSE_CODE", code);
		return bundle;
	}

	/** A stand-in signature: the Base64 of the data's SHA-256. */
	private static String sign(String data) {
		// Google Play signs with the developer's RSA key, and this hash will not pass a check
		// against a public key.
		try {
			return Base64.encodeToString(MessageDigest.getInstance("SHA-256").digest(data.getBytes("UTF-8")), Base64.NO_WRAP);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
