/*
 * Wraps the Play in-app billing service (API version 3) for a Unity game. All state is kept in
 * static fields, and results go back through UnitySendMessage to the object set by
 * setTargetObjectName. bind must connect the service first; until then every billing call logs and
 * returns. A purchase runs from start, which issues a request code mapped to the product, through
 * onActivityResult, to postServer on a worker thread, which stores the signed purchase under that
 * code and sends CallPurchased. The game later calls finishRequest with the code to consume the
 * purchase and drop the entry.
 */
package com.mirovan.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Payment {
	/**
	 * Bundle keys of the billing API's getSkuDetails request and response.
	 */
	public static final String GET_SKU_DETAILS_ITEM_LIST = "ITEM_ID_LIST";
	public static final String GET_SKU_DETAILS_ITEM_TYPE_LIST = "ITEM_TYPE_LIST";
	public static final String RESPONSE_GET_SKU_DETAILS_LIST = "DETAILS_LIST";
	private static final int VERSION = 3;
	/**
	 * Seed for request codes; getNewRequestCode increments before use, so the first code issued is
	 * 1003.
	 */
	private static final int REQUEST_CODE = 1002;

	/**
	 * Product ids of the last querySkuDetail call, read later by its worker thread.
	 */
	public static ArrayList<String> f_productId;
	
	/**
	 * Set and cleared by the ServiceConnection callbacks; null means not connected, and every
	 * method that uses the service checks it first.
	 */
	private static IInAppBillingService service;
	private static ServiceConnection serviceConn;
	private static String packageName;
	/**
	 * Receiver of every UnitySendMessage from this class; set through setTargetObjectName.
	 */
	private static String unityGameObjectName;
	
	/**
	 * Each value starts as a productId-only JSON from getNewRequestCode. postServer then replaces
	 * it with the full purchase JSON plus signature, which finishRequestProc needs for its
	 * purchaseToken.
	 */
	private static HashMap<String,String> requestProductList = new HashMap<String,String>();//requestCodeをキーに購入したproductIDを持つ
	private static int requestCode = REQUEST_CODE;
	
	public static String mDescription;
	public static String mJson;
	public static String mPrice;
	public static String mSku;
	public static String mTitle;
	public static String mType;
	public static String mItemType;
	public static String transactionID;

	/**
	 * Parses one SKU details JSON into the shared static fields, so each call overwrites the
	 * previous product's values. Missing keys become empty strings through optString. Invalid JSON
	 * throws JSONException after mItemType and mJson are already set.
	 */
	public static void SkuDetails(String itemType, String jsonSkuDetails) throws JSONException { // itemType: inapp(消費型), subs(定期購読)
		mItemType = itemType;
		mJson = jsonSkuDetails;
		JSONObject skuJson = new JSONObject(mJson);
		mSku = skuJson.optString("productId");
		mType = skuJson.optString("type");
		mPrice = skuJson.optString("price");
		mTitle = skuJson.optString("title");
		mDescription = skuJson.optString("description");
	}
	
	/**
	 * The instance getters read the same static fields, so every Payment object sees the values
	 * from the latest SkuDetails call.
	 */
	public String getSku() {
		return mSku;
	}
	
	public String getType() {
		return mType;
	}
	
	public String getPrice() {
		return mPrice;
	}
	
	public String getTitle() {
		return mTitle;
	}
	
	public String getDescription() {
		return mDescription;
	}

	public String toString() {
		return mJson;
	}
	
	/**
	 * Defaults the item type to inapp.
	 */
	public static void SkuDetails(String jsonSkuDetails) throws JSONException { 
		SkuDetails("inapp", jsonSkuDetails);
	}

	/**
	 * Stores the list for the worker thread and returns at once. Results reach Unity as one
	 * getSkuDetails message per product, not as a return value.
	 */
	public static void querySkuDetail(ArrayList<String> productId){

		f_productId = productId; 
		
		Log.i("asobismUtil" , "querySkuDetail() f_productId = "+ f_productId.toString());

		Thread thread = new Thread(new Runnable() {

			public void run() {
				String ret = querySkuDetailProc();
				Log.i("asobismUtil" , "querySkuDetail() ret:"+ret);
			}
		});
		thread.start();
	}
	/**
	 * Returns "count:N" on success, where N is the number of products in the response. It returns
	 * an empty string when not connected or on any exception. A non-zero response code sends
	 * nothing to Unity.
	 */
	public static String querySkuDetailProc(){
		if(service == null){
			Log.i("asobismUtil" , "querySkuDetailProc() Payment service not connected");
			return "";
		}

		String ret = "";
		try{
			Bundle querySkus = new Bundle();
			querySkus.putStringArrayList(Payment.GET_SKU_DETAILS_ITEM_LIST, f_productId);
			
			Log.d("asobismUtil" , "querySkuDetailProc() packageName="+packageName);
			Bundle skuDetails = service.getSkuDetails(VERSION, packageName, "inapp", querySkus);
			
			int response = skuDetails.getInt("RESPONSE_CODE");
			if (response != 0) {
				// error
				Log.d("asobismUtil" , "querySkuDetailProc() response="+skuDetails.toString());
			} else {
				if(skuDetails.containsKey(Payment.RESPONSE_GET_SKU_DETAILS_LIST) == false){
					Log.d("asobismUtil" , "querySkuDetailProc() No detail from Play Store");
				}
				
				ArrayList<String> responseList = skuDetails.getStringArrayList(Payment.RESPONSE_GET_SKU_DETAILS_LIST);
				
				ret = "count:"+responseList.size();
				Log.d("asobismUtil" , "querySkuDetailProc() skuDetails count="+ret);
				for(int i=0; i<responseList.size(); ++i){
					String skuData = responseList.get(i);
					JSONObject jo = new JSONObject(skuData);
					// getString throws on any missing field, which stops the loop through the
					// catch; products already sent stay sent.
					String productId = jo.getString("productId");
					String type = jo.getString("type");
					String price = jo.getString("price");
					String price_amount_micros = jo.getString("price_amount_micros");
					String price_currency_code = jo.getString("price_currency_code");
					String title = jo.getString("title");
					String description = jo.getString("description");
					Log.d("asobismUtil" , "querySkuDetailProc() skuData = "+ productId+ ","+ type+ ","+ price+ ","+ price_amount_micros+ ","+ price_currency_code+ ","+ title+ ","+ description);	
					// Base64.DEFAULT inserts line breaks into the encoded text, so the message to
					// Unity can contain them.
					skuData = Base64.encodeToString(jo.toString().getBytes(), Base64.DEFAULT);

					Log.d("asobismUtil" , "unityGameObjectName="+unityGameObjectName);
					UnityPlayer.UnitySendMessage(unityGameObjectName, "getSkuDetails", skuData);
				}
			}
		}catch (Exception e) {
			Log.e("asobismUtil" , "querySkuDetailProc() error", e);
			ret = "";
		}                    
		return ret;

	}

	
	/**
	 * Needs UnityPlayer.currentActivity and binds to the Play Store's billing service by explicit
	 * package. The connection arrives asynchronously, so calls made right after bind still see a
	 * null service.
	 */
	public static void bind() {
		Activity activity = UnityPlayer.currentActivity;
		packageName = activity.getPackageName();
		
		serviceConn = new ServiceConnection() {
			public void onServiceDisconnected(ComponentName name) {
				Log.i("asobismUtil" , "Payment: onServiceDisconnected");
				service = null;
			}
			
			public void onServiceConnected(ComponentName name, IBinder service) {
				Log.i("asobismUtil" , "Payment: onServiceConnected");
				// The callback parameter shadows the static field, hence the explicit
				// Payment.service.
				Payment.service = IInAppBillingService.Stub.asInterface(service);
			}                    
		};

		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");
		activity.bindService(serviceIntent, serviceConn, Context.BIND_AUTO_CREATE);
		
	}
	
	public static void unbind() {
		if (serviceConn != null) {
			UnityPlayer.currentActivity.unbindService(serviceConn);
		}
	}
	
	/**
	 * Only request codes issued by getNewRequestCode have an entry; any other activity result is
	 * ignored.
	 */
	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i("asobismUtil" , "onActivityResult(); requestCode="+requestCode+" resultCode="+resultCode);
		
		// At this point the stored value is the productId-only record from getNewRequestCode; its
		// product id is needed for the cancel message.
		String dataJson = getRequestInfo(requestCode);
		if(dataJson == null){
			Log.i("asobismUtil" , "onActivityResult(); not exist resultCode data");
			return;
		}
		String productId = null;
		try{
			JSONObject jo = new JSONObject(dataJson);
			productId = jo.getString("productId");
		}catch (Exception e) {
			Log.i("asobismUtil" , "onActivityResult(); resultCode data json error");
			return;
		}
		
		int response = -1;
		String pdata = null;
		String sig = null;
		try {
			// A null data intent throws here and returns without telling Unity.
			response = data.getIntExtra("RESPONSE_CODE", -1);
			pdata = data.getStringExtra("INAPP_PURCHASE_DATA");
			sig = data.getStringExtra("INAPP_DATA_SIGNATURE");
			
		} catch (Exception e) {
			Log.i("asobismUtil" , "onActivityResult(); resultCode data json error");
			return;
		}
		// Cancel is checked first and sends "productId,responseCode,null". Otherwise a missing
		// purchase data or signature takes precedence over a non-OK result code, and only a
		// complete RESULT_OK reaches postServer.
		if(resultCode == Activity.RESULT_CANCELED){
			Log.i("asobismUtil" , "Payment user canceled");
			UnityPlayer.UnitySendMessage(unityGameObjectName, "CallCancel", productId+","+response+",null");
		} else{
			if(pdata == null || sig == null){
				Log.i("asobismUtil" , "Payment no INAPP_PURCHASE_DATA or INAPP_DATA_SIGNATURE");
				UnityPlayer.UnitySendMessage(unityGameObjectName, "CallError", "no INAPP_PURCHASE_DATA or INAPP_DATA_SIGNATURE");		
			} else if( resultCode != Activity.RESULT_OK){
				Log.i("asobismUtil" , "Payment error resultCode="+resultCode);
				UnityPlayer.UnitySendMessage(unityGameObjectName, "CallError", "error resultCode="+resultCode);		
			} else{
				// postServer runs on a new thread with the intent and request code captured; the
				// map entry for the code stays in place for it.
				final Intent fdata = data;
				final int frequestCode = requestCode;
				Thread thread = new Thread(new Runnable() {
					public void run() {
						String purchaseData = fdata.getStringExtra("INAPP_PURCHASE_DATA");
						String dataSignature = fdata.getStringExtra("INAPP_DATA_SIGNATURE");
						postServer(frequestCode, purchaseData, dataSignature);
					}
				});
				thread.start();
			}
		}
		
	}
	
	public static void setTargetObjectName(String unityGameObjectName) {
		Payment.unityGameObjectName = unityGameObjectName;
	}

	/**
	 * Needs the service bound and the target object set. Only a zero response that carries a buy
	 * intent opens the Play purchase screen, and CallStart is sent just before it.
	 */
	public static void start(String productId) {
		if(service == null){
			Log.i("asobismUtil" , "Payment service not connected");
			return;
		}
		
		try {
			Activity activity = UnityPlayer.currentActivity;
			
			// ViewerId.get() is passed as the developer payload argument of getBuyIntent.
			Bundle buyIntentBundle = service.getBuyIntent(VERSION, packageName, productId, "inapp", ViewerId.get());
			int response = buyIntentBundle.getInt("RESPONSE_CODE");
			
			PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
			if (pendingIntent != null && response == 0) {
				Log.i("asobismUtil" , "Payment starts");

				// A code of 0 means storing the request info failed, and the purchase is not
				// started.
				int requestCode = getNewRequestCode(productId);
				if(requestCode > 0){
					UnityPlayer.UnitySendMessage(unityGameObjectName, "CallStart", productId);
					activity.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(),  
																 0, 0, 0);
				}
			} else {
				// Response 7 is the billing API's item-already-owned code. The owned purchase is
				// re-reported through restoreProducts so the game can finish it.
				if(response == 7){//既に購入済み
					Dialog.showDialog(null, "Notice", "This item has already been purchased,\nbut the process is still incomplete.\n\nThe remaining process will resume shortly. ");
					restoreProducts();
				}
				else{
					// Response 3 is the billing-unavailable code and gets a dialog; any other code
					// is only logged.
					if(response == 3){
						Dialog.showDialog(null, "Transaction Error", "In-app Purchase is not valid.\nplayPlease check your store account.");
					}
					Log.i("asobismUtil" , "Payment: Cannot start, probably there's no Google Play account or item "+productId+" has been bought but not been consumed >> response:"+response);
				}
			}
		} catch (Exception e) {
			Log.e("asobismUtil" , "Payment error", e);
		}
	}
	
	/**
	 * Consumption runs on a worker thread and its result is only logged, so the game is not told
	 * of a failure.
	 */
	public static void finishRequest(int requestCode) { //購入処理完了
		Log.i("asobismUtil" , "finishRequest() Payment :"+requestCode);		

		final int frequestCode = requestCode;
		Thread thread = new Thread(new Runnable() {

			public void run() {
				boolean ret = finishRequestProc(frequestCode);
				Log.i("asobismUtil" , "finishRequest() Payment ret:"+ret);		
			}
		});
		thread.start();
	}
	public static void restoreProducts() { //所得済みで消耗されていない商品のチェック
		Thread thread = new Thread(new Runnable() {

			public void run() {
				String ret = restoreProductsProc();
				Log.i("asobismUtil" , "restoreProducts() Payment ret:"+ret);		
			}
		});
		thread.start();
	}
	
	public static void allConsume() { //所得済みで消耗されていない商品を全て消費する
		Thread thread = new Thread(new Runnable() {

			public void run() {
				String ret = allConsumeProc();
				Log.i("asobismUtil" , "allConsume() Payment ret:"+ret);		
			}
		});
		thread.start();
	}
	/**
	 * Issues a fresh request code for each owned purchase and hands it to postServer, so each one
	 * reaches Unity as CallPurchased just like a new buy. It returns "count:N" followed by the
	 * posted ids, for example "count:2,a,b". Any exception, including a missing productId, gives
	 * an empty string.
	 */
	private static String restoreProductsProc() {
		if(service == null){
			Log.i("asobismUtil" , "restoreProductsProc() Payment service not connected");
			return "";
		}
		
		String ret = "";
		try {
			Log.d("asobismUtil" , "MBX restoreProductsProc : packageName=" + packageName);
			Bundle ownedItems = service.getPurchases(VERSION, packageName, "inapp", null);
			int response = ownedItems.getInt("RESPONSE_CODE");
			if (response != 0) {
				// error
			} else {
				ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
				ArrayList<String> dataSignatureList = ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");

				ret = "count:"+purchaseDataList.size();
				for (int i = 0; i < purchaseDataList.size(); ++i) {                    
					String purchaseData = purchaseDataList.get(i);
					// The data and signature lists are read at the same index, so they pair up
					// entry for entry.
					String dataSignature = dataSignatureList.get(i);

					JSONObject jo = new JSONObject(purchaseData);
					String productId = jo.getString("productId");

					int requestCode = getNewRequestCode(productId);
					if(requestCode > 0){
						postServer(requestCode, purchaseData, dataSignature);
						ret += ","+productId;
					}
				}
			}
		} catch (Exception e) {
			Log.e("asobismUtil" , "restoreProductsProc() Payment error", e);
			ret = "";
		}
		
		return ret;
	}
	/**
	 * Unlike restoreProductsProc, this consumes every owned item without sending anything to Unity
	 * and leaves the request entries in the map.
	 */
	private static String allConsumeProc() {//所得済みで消耗されていない商品を全て消費する
		if(service == null){
			Log.i("asobismUtil" , "allConsume() Payment service not connected");
			return "";
		}
		
		String ret = "";
		try{
			Log.d("asobismUtil" , "MBX allConsumeProc : packageName=" + packageName);
			Bundle ownedItems = service.getPurchases(VERSION, packageName, "inapp", null);
			int response = ownedItems.getInt("RESPONSE_CODE");
			if (response != 0) {
				// error
			} else {
				ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");

				ret = "count:"+purchaseDataList.size();
				for (int i = 0; i < purchaseDataList.size(); ++i) {                    
					String purchaseData = purchaseDataList.get(i);
					JSONObject jo = new JSONObject(purchaseData);
					String productId = jo.getString("productId");
					String purchaseToken = jo.getString("purchaseToken");
					
					// Each purchase is consumed by its own token. A failed one is logged and left
					// out of the returned ids while the loop goes on.
					response = service.consumePurchase(VERSION, packageName, purchaseToken);
					
					if (response != 0) {
						Log.i("asobismUtil" , "allConsume() Payment: consume failed");
					}else{
						ret += "," + productId;
					}
				}
			}
		} catch (Exception e) {
			Log.e("asobismUtil" , "allConsume() Payment error", e);
			ret = "";
		}
		return ret;
	}
	/**
	 * Codes come from one shared counter bumped before use. If storing fails, the counter still
	 * advances and 0 is returned, which callers treat as no code.
	 */
	private static int getNewRequestCode(String productId) {
		++requestCode;
		
		try {
			JSONObject jo = new JSONObject();
			jo.put("productId", productId);
			setRequestInfo(requestCode, jo.toString());
			return requestCode;
		} catch (Exception e) {
			Log.e("asobismUtil" , "getNewRequestCode() error", e);
		}
		return 0;
	}
	/**
	 * Reads the purchaseToken saved by postServer, so it only succeeds after CallPurchased has
	 * been sent for that code. An entry that still holds only the productId throws on getString
	 * and returns false. The entry is removed only when consume returns zero.
	 */
	private static boolean finishRequestProc(int requestCode) {
		boolean ret = false;
		if(service == null){
			Log.i("asobismUtil" , "finishRequestProc() Payment service not connected");
			return ret;
		}
		String infoData = getRequestInfo(requestCode);
		if(infoData == null){
			Log.i("asobismUtil" , "finishRequest() no requestInfo:"+requestCode);
			return ret;
		}else{
			try{
				JSONObject jo = new JSONObject(infoData);
				String purchaseToken = jo.getString("purchaseToken");
				Log.d("asobismUtil" , "MBX finishRequestProc : packageName=" + packageName);
				int response = service.consumePurchase(VERSION, packageName, purchaseToken);
				if (response != 0) {
					Log.i("asobismUtil" , "finishRequest() Payment: consume failed");
				}else{
					Log.d("asobismUtil" , "MBX allConsumeProc : consume success!");
					requestProductList.remove(""+requestCode);//リクエストの情報を消す
					ret = true;
				}
			}catch (Exception e) {
				Log.e("asobismUtil" , "finishRequest() error", e);
			}
		}
		return ret;
	}
	
	//決済結果表示
	public static void showPaymentResult(int type)
	{
		// Types 1 to 5, 7 and 8 each map to a dialog; 6, anything above 8 and anything at or below
		// 0 show nothing.
		if(type > 0)
		{
			String titleStr = null;
			String mesStr = null;
			switch(type)
			{
				case 1:
					titleStr = "Transaction Complete";
					mesStr = "Thank you for your purchase.";
					break;
				case 2:
					titleStr = "Transaction Cancelled";
					mesStr = "Please come back another time.";
					break;
				case 3:
					titleStr = "Transaction Error";
					mesStr = "Please try again once your signal has improved.";
					break;
				case 4:
					titleStr = "Transaction Error";
					mesStr = "Payment Information is incorrect.";
					break;
				case 5:
					titleStr = "Transaction Error";
					mesStr = "Unable to send the item. Please refer to Help for more information.";
					break;
				case 7:
					titleStr = "Transaction Error";
					mesStr = "The item has already been correctly purchased.";
					break;
				case 8:
					titleStr = "Transaction Error";
					mesStr = "Cancellation is now complete.";
					break;
				default:
					break;
			}
			if(titleStr != null)
			{
				Dialog.showDialog("", titleStr, mesStr);
			}
		}
	}
	private static void setRequestInfo(int requestCode, String dataJson){
		// Keys are the decimal string of the code, so 1003 is stored under "1003"; a second put
		// for the same code replaces its value.
		requestProductList.put(""+requestCode, dataJson);
	}
	private static String getRequestInfo(int requestCode){
		String key = ""+requestCode;
		if(requestProductList.containsKey(key) == false){
			Log.i("asobismUtil" , "getRequestInfo() no requestInfo:"+requestCode);
			return null;
		}
		return requestProductList.get(key);
	}
	public static void getRequestProductListKey(){	//HashMapの内容をログに出力
		for (Map.Entry<String,String> entry : requestProductList.entrySet()) {
		    String key = entry.getKey();
		    String value = entry.getValue();
		    Log.d("getRequestProductListKey", "key="+key);
		    Log.d("getRequestProductListKey", "value="+value);
		}
	}
	public static void ForceRemoveReciept(){

		Log.d("ForceRemoveReciept", "forceRemoveReciept Android");

		// Iterates over a copy of the key set so removing entries does not disturb the loop. Every
		// pending request is forgotten, including unconsumed ones.
		for (String key : new ArrayList<String>(requestProductList.keySet())) {

			requestProductList.remove(key);//リクエストの情報を消す
		}
	}

	public static void setTransactionID(String transactionIdFromGame){
		transactionID = transactionIdFromGame;
	}
	/**
	 * Adds the signature to the purchase JSON and stores it under the request code, replacing the
	 * productId-only entry. It then sends CallPurchased as
	 * "productId,receipt,orderId,inapp_data,requestCode". Here receipt is Base64 of the signature,
	 * purchaseData and requestCode, and inapp_data is Base64 of the purchase JSON with the
	 * signature.
	 */
	private static void postServer(int requestCode, String purchaseData, String dataSignature) {	
		if(service == null){
			Log.i("asobismUtil" , "Payment service not connected");
			return;
		}
		
		try{
			Log.i("asobismUtil" , "postServer() purchase received, requestCode:"+requestCode);
		
			JSONObject jo = new JSONObject(purchaseData);
			String orderId = jo.getString("orderId");
			String productId = jo.getString("productId");
			
			String inapp_data;
			String receipt = "";

			// With no signature the purchase is dropped without a message: nothing is stored or
			// sent.
			if (dataSignature != null) {
				JSONObject receiptJson = new JSONObject();
				jo.put("signature", dataSignature);
				receiptJson.put("signature", dataSignature);
				
				Log.d("asobismUtil", "requestCode="+requestCode);
				setRequestInfo(requestCode, jo.toString());//レシートの情報を保持
				receiptJson.put("purchaseData", purchaseData);
				
				receiptJson.put("requestCode", requestCode);
				receipt = Base64.encodeToString(receiptJson.toString().getBytes(), Base64.DEFAULT);
				inapp_data = Base64.encodeToString(jo.toString().getBytes(), Base64.DEFAULT);
			}else{
				return;
			}
			
			String data = productId+","+receipt+","+orderId+","+inapp_data+","+requestCode;
			UnityPlayer.UnitySendMessage(unityGameObjectName, "CallPurchased", data);	
		} catch (Exception e) {
			// Any failure, such as purchase JSON without an orderId, sends a plain CallError.
			Log.e("asobismUtil" , "postServer() error", e);
			UnityPlayer.UnitySendMessage(unityGameObjectName, "CallError", "postServer error");
		}
	}   
}
