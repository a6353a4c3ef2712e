/*
 * Wraps the Google Play in-app billing service at API version 3 for a Unity game: bind connects
 * the service, start opens a purchase flow, onActivityResult and restoreProducts hand purchases to
 * Unity through postServer, and finishRequest consumes them afterwards. All state is static: the
 * bound service, the package name, the Unity target object, a request-code counter and
 * requestProductList, which maps each request code to JSON about its purchase. Billing calls run
 * on new threads, and each first checks for a null service, because binding completes later. A
 * separate static parser fills the m* fields from one product-details JSON.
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

public class SkuDetails {

    /**
     * Bundle key under which the product ids are sent to getSkuDetails; the reply carries its list
     * under RESPONSE_GET_SKU_DETAILS_LIST.
     */
    public static final String GET_SKU_DETAILS_ITEM_LIST = "ITEM_ID_LIST";
    public static final String GET_SKU_DETAILS_ITEM_TYPE_LIST = "ITEM_TYPE_LIST";
    public static final String RESPONSE_GET_SKU_DETAILS_LIST = "DETAILS_LIST";

	/**
	 * These fields are static, so each parse overwrites the values that every instance's getters
	 * and toString return.
	 */
	public static String mItemType;
	public static String mJson;
	public static String mSku;
	public static String mType;
	public static String mPrice;
	public static String mTitle;
	public static String mDescription;

	/**
	 * Parses with the item type "inapp".
	 */
	public static void SkuDetails(final String jsonSkuDetails) throws JSONException
	{ SkuDetails("inapp", jsonSkuDetails); }
	/**
	 * optString turns a missing field into an empty string, so only malformed JSON throws here.
	 */
	public static void SkuDetails(final String itemType, final String jsonSkuDetails) throws JSONException
	{
		mItemType = itemType;
		mJson = jsonSkuDetails;
		final JSONObject o = new JSONObject(mJson);
		mSku = o.optString("productId");
		mType = o.optString("type");
		mPrice = o.optString("price");
		mTitle = o.optString("title");
		mDescription = o.optString("description");
	}

	public String getSku()
	{ return mSku; }
	public String getType()
	{ return mType; }
	public String getPrice()
	{ return mPrice; }
	public String getTitle()
	{ return mTitle; }
	public String getDescription()
	{ return mDescription; }
	@Override
	public String toString()
	{ return mJson; }
	   
	   /**
	    * Billing API version passed to every service call below.
	    */
	   private static final int VERSION = 3;

	   /**
	    * Holds the comma-separated ids that querySkuDetail hands to its worker thread.
	    */
	   public static String f_productId;
	   
	   /**
	    * Returns at once; the worker reports each product to Unity's getSkuDetails method, and the
	    * count summary it returns is only logged.
	    */
	   public static void querySkuDetail(String productId) {

	        f_productId = productId;
	        Log.i("asobismUtil", "querySkuDetail() f_productId = " + f_productId.toString());
	        Thread t = new Thread(new Runnable() {
	    		public void run() {
			        final String ret = querySkuDetailProc();
		            Log.i("asobismUtil", "querySkuDetail() ret:" + ret);
				}
	        });
	        t.start();
	    }

	    public static String querySkuDetailProc() {
	        if (service == null) {
	            Log.i("asobismUtil", "querySkuDetailProc() Payment service not connected");
	            return "";
	        }

	        try {
	            final ArrayList<String> productIds = new ArrayList<String>();
				int i = 0;

                // For example "gem_a,gem_b" gives two ids; an empty string still gives one empty
                // id.
                final String[] ids = f_productId.split(",");
                for( i = 0; i < ids.length; ++i ) {
                    Log.d("asobismUtil", "querySkuDetailProc() ids"+ i +"="+ids[i]);
                    productIds.add(ids[i]);
                }

	            Bundle sendBundle = new Bundle();
	            sendBundle.putStringArrayList(SkuDetails.GET_SKU_DETAILS_ITEM_LIST, productIds);
	            Log.d("asobismUtil", "querySkuDetailProc() packageName="+packageName);
	            // A blocking binder call, which is why querySkuDetail runs this on its own thread.
	            final Bundle querySkus = service.getSkuDetails(VERSION, packageName, "inapp", sendBundle);
	            Log.d("asobismUtil", "querySkuDetailProc() querySkus="+querySkus.toString());
				final int response = querySkus.getInt("RESPONSE_CODE");
				Log.d("asobismUtil", "querySkuDetailProc() RESPONSE_CODE="+response);
				// Any non-zero RESPONSE_CODE counts as failure, and nothing is sent to Unity.
				if (response != 0) {
	            	Log.d("asobismUtil", "querySkuDetailProc() response="+querySkus.toString());
					return "";
				}
				if (!querySkus.containsKey(SkuDetails.RESPONSE_GET_SKU_DETAILS_LIST)) {
	            	Log.d("asobismUtil", "querySkuDetailProc() No detail from Play Store");
	            }
				Log.d("asobismUtil", "querySkuDetailProc() DETAIL_LIST="+querySkus.getString(RESPONSE_GET_SKU_DETAILS_LIST));
				
				ArrayList<String> skuDetails = querySkus.getStringArrayList(SkuDetails.RESPONSE_GET_SKU_DETAILS_LIST);
                String strReturnSkuDetails = "count:"+ skuDetails.size();
                
                Log.d("asobismUtil", "querySkuDetailProc() skuDetails count="+strReturnSkuDetails);

                // Each getString throws if its field is missing; the catch then ends the loop, so
                // later products are not sent and the result is "".
                for (i = 0; i < skuDetails.size(); i++) {
					 final String skuData = skuDetails.get(i);
                     JSONObject jo = new JSONObject(skuData);
                     String productId = jo.getString("productId");
                     String type = jo.getString("type");
                     String price = jo.getString("price");
                     String price_amount_micros = jo.getString("price_amount_micros");
                     String price_currency_code = jo.getString("price_currency_code");
                     String title = jo.getString("title");
                     String description = jo.getString("description");
                     
                     Log.d("asobismUtil", "querySkuDetailProc() skuData = " + productId+","+type+","+price+","+price_amount_micros+","+price_currency_code+","+title+","+description);
                     Log.d("asobismUtil","querySkuDetailProc() unityGameObjectName="+unityGameObjectName);

					// The whole product JSON is re-serialized and sent as Base64; DEFAULT mode
					// inserts line breaks into the encoded text.
					String data = Base64.encodeToString(jo.toString().getBytes(), Base64.DEFAULT);
                    Log.d("asobismUtil","querySkuDetailProc() data="+ data);
					
					UnityPlayer.UnitySendMessage(unityGameObjectName, "getSkuDetails", data);
                 }
                // A result such as "count:2"; the caller only logs it.
                return strReturnSkuDetails;
	        } catch (Exception e) {
	            Log.e("asobismUtil", "querySkuDetailProc() error", e);
	            return "";
	        }
	    }


	   /**
	    * Re-sends owned, unconsumed purchases to Unity through postServer on a worker thread;
	    * start calls it when getBuyIntent answers 7.
	    */
	   public static void restoreProducts() {
		        Thread t = new Thread(new Runnable() {
		    		public void run() {
				        final String ret = restoreProductsProc();

			            Log.i("asobismUtil", "restoreProducts() Payment ret:" + ret);
					}
		        });
		        t.start();
		    }

	   /**
	    * Consumes every owned in-app item on a worker thread, without reading or clearing
	    * requestProductList.
	    */
	   public static void allConsume() {
		        Thread t = new Thread(new Runnable() {
		    		public void run() {
				        final String ret = allConsumeProc();

			            Log.i("asobismUtil", "allConsume() Payment ret:" + ret);
					}
		        });
		        t.start();
		    }

	    private static String restoreProductsProc() {
	        if (service == null) {
	            Log.i("asobismUtil", "restoreProductsProc() Payment service not connected");
	            return "";
	        }

	        try {
	            Log.d("asobismUtil", "MBX restoreProductsProc : packageName="+packageName);
	            // The null continuation token asks for the first page, and no later page is
	            // requested.
	            final Bundle ownedItems = service.getPurchases(VERSION, packageName, "inapp", null);
	            final int response = ownedItems.getInt("RESPONSE_CODE");
	            if (response != 0) {
	            	return "";
	            }
	            ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
	            // Both lists are read by the same index, so signature i belongs to purchase i.
	            ArrayList<String> dataSignatureList = ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
	            // The result reads like "count:2,gem_a,gem_b" and lists only purchases that got a
	            // request code.
	            String ret = "count:"+ purchaseDataList.size();
                for (int i = 0; i < purchaseDataList.size(); i++) {
                	String purchaseData = purchaseDataList.get(i);
                	String dataSignature = dataSignatureList.get(i);
                    JSONObject jo = new JSONObject(purchaseData);
                    String productId = jo.getString("productId");
                    // Each owned purchase gets a fresh request code, which postServer passes to
                    // Unity for a later finishRequest.
                    int requestCode = getNewRequestCode(productId);
                    if( requestCode > 0 ) {
                    	postServer( requestCode, purchaseData, dataSignature );
                    	ret += ",";
                    	ret += productId;
                    }
                 }
	            return ret;
	        } catch (Exception e) {
	            Log.e("asobismUtil", "restoreProductsProc() Payment error", e);
	            return "";
	        }
	    }


	    private static String allConsumeProc() {
	        if (service == null) {
	            Log.i("asobismUtil", "allConsume() Payment service not connected");
	            return "";
	        }

	        try {
	            Log.d("asobismUtil", "MBX allConsumeProc : packageName="+packageName);
	            final Bundle ownedItems = service.getPurchases(VERSION, packageName, "inapp", null);
	            final int response = ownedItems.getInt("RESPONSE_CODE");
	            if (response != 0) {
	            	return "";
	            }
	            ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
	            String ret = "count:"+ purchaseDataList.size();
                for (int i = 0; i < purchaseDataList.size(); i++) {
                	String purchaseData = purchaseDataList.get(i);
                    JSONObject jo = new JSONObject(purchaseData);
                    String productId = jo.getString("productId");
                    String purchaseToken = jo.getString("purchaseToken");
                    // Consumes with the purchaseToken from each purchase JSON; a failed consume
                    // leaves that product out of the result, and the loop continues with the rest.
                    final int result = service.consumePurchase(VERSION, packageName, purchaseToken);
                    if (result != 0) {
                        Log.i("asobismUtil", "allConsume() Payment: consume failed");
                        continue;
                    }

                    ret += ",";
                    ret += productId;
                 }
	            return ret;
	        } catch (Exception e) {
	            Log.e("asobismUtil", "allConsume() Payment error", e);
	            return "";
	        }
	    }
	   
	    /**
	     * requestCode starts at REQUEST_CODE, 1002, which is a compile-time constant, so the first
	     * code issued is 1003. The stored entry holds only productId until postServer replaces it.
	     * A result of 0 means failure, and callers proceed only on a positive code.
	     */
	    private static int getNewRequestCode(String productId) {
	        requestCode++;
	        int ret = 0;
	        try {
	            JSONObject jo = new JSONObject();
	            jo.put("productId", productId);
	            setRequestInfo(requestCode, jo.toString());
	            ret = requestCode;
	        } catch (Exception e) {
	            Log.e("asobismUtil", "getNewRequestCode() error", e);
	        }
	        return ret;
	    }
	   
	   
	    /**
	     * Works only after postServer has stored the signed purchase JSON for this code: a
	     * productId-only placeholder has no purchaseToken, so getString throws and the method
	     * returns false with the entry kept.
	     */
	    private static boolean finishRequestProc(final int requestCode) {
	        if (service == null) {
	            Log.i("asobismUtil", "finishRequestProc() Payment service not connected");
	            return false;
	        }
	        final String json = getRequestInfo(requestCode);
	        if (json == null) {
	            Log.i("asobismUtil", "finishRequest() no requestInfo:" + requestCode);
	            return false;
	        }
	        try {
	            JSONObject jo = new JSONObject(json);
	            String purchaseToken = jo.getString("purchaseToken");
	            Log.d("asobismUtil", "MBX finishRequestProc : packageName="+packageName);
	            final int result = service.consumePurchase(VERSION, packageName, purchaseToken);
	            if (result != 0) {
	                Log.i("asobismUtil", "finishRequest() Payment: consume failed");
	                return false;
	            }
	            Log.d("asobismUtil", "MBX allConsumeProc : consume success!");
	            // The entry is removed only after a successful consume, so a failed finishRequest
	            // can be retried with the same code.
	            requestProductList.remove("" + requestCode);
	        } catch (Exception e) {
	            Log.e("asobismUtil", "finishRequest() error", e);
	            return false;
	        }
	        return true;
	    }
	   
	   /**
	    * Must run before the other billing calls: it sets packageName, and service stays null
	    * until onServiceConnected is delivered later on the main thread.
	    */
	   public static void bind() {
		   final Activity context = UnityPlayer.currentActivity;
		   packageName = context.getPackageName();
		   
		        serviceConn = new ServiceConnection() {
		            @Override
		            public void onServiceDisconnected(ComponentName name) {
		                Log.i("asobismUtil", "Payment: onServiceDisconnected");
		                // With service null, every later billing call returns early until the
		                // service reconnects.
		                service = null;
		            }

		            @Override
		            public void onServiceConnected(ComponentName name, IBinder binder) {
		                Log.i("asobismUtil", "Payment: onServiceConnected");
		                service = IInAppBillingService.Stub.asInterface(binder);
		            }
		        };
		        
		        // The explicit package limits the bind to the Play Store's billing service;
		        // Android 5.0 and later reject implicit service intents.
		        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		        intent.setPackage("com.android.vending");
		        // The connection object is kept in serviceConn so that unbind can release it.
		        context.bindService(intent, serviceConn, Context.BIND_AUTO_CREATE);
		    }
		   
		    public static void unbind() {
		        if (serviceConn != null) {
		            UnityPlayer.currentActivity.unbindService(serviceConn);
		        }
		    }

		    static IInAppBillingService getService() {
		        return service;
		    }

		    private static String getRequestInfo(final int requestCode) {
		        // Keys are the request code written as a decimal string, the same form
		        // setRequestInfo uses.
		        final String key = "" + requestCode;
		        if (!requestProductList.containsKey(key)) {
		            Log.i("asobismUtil", "getRequestInfo() no requestInfo:" + requestCode);
		            return null;
		        }

		        return requestProductList.get(key);
		    }
		    
		    /**
		     * Drops every pending entry, so later finishRequest or onActivityResult calls for
		     * those codes find nothing and return early.
		     */
		    public static void ForceRemoveReciept() {
		    	Log.d("ForceRemoveReciept","forceRemoveReciept Android");
		    	requestProductList.clear();
		    }
		   
	   /**
	    * Runs on worker threads. orderId and productId must be present, or the catch sends
	    * CallError to Unity; with a null signature nothing is sent and the stored entry stays as
	    * it was.
	    */
	   private static void postServer(int requestCode, String purchase, String signature) {
	        if (service == null) {
	            Log.i("asobismUtil", "Payment service not connected");
	            return;
	        }

	        try {
	            Log.i("asobismUtil", "postServer() purchase :" + purchase + " Signature:"+signature);

	            JSONObject jo = new JSONObject(purchase);
	            String orderId = jo.getString("orderId");
	            String productId = jo.getString("productId");

	            if( signature != null ) {
		            JSONObject receiptJson = new JSONObject();
		            // Storing the purchase with its signature replaces the productId-only
		            // placeholder, which gives finishRequestProc the purchaseToken it needs.
		            jo.put("signature", signature);
		            receiptJson.put("signature", signature);
		            
		            Log.d("asobismUtil","requestCode="+requestCode+" json="+jo.toString());
		            setRequestInfo(requestCode, jo.toString());
		            
		            receiptJson.put("purchaseData", purchase);
		            receiptJson.put("requestCode", requestCode);
		            String receipt = Base64.encodeToString(receiptJson.toString().getBytes(), Base64.DEFAULT);
		            String inapp_data = Base64.encodeToString(jo.toString().getBytes(), Base64.DEFAULT);

                    // The Base64 alphabet has no comma, so splitting this on commas gives exactly
                    // five parts as long as productId and orderId contain none; the last part is
                    // the code for finishRequest, such as 1003.
                    String data = productId + "," + receipt + "," + orderId + "," + inapp_data + "," + requestCode;
                    UnityPlayer.UnitySendMessage(unityGameObjectName, "CallPurchased", data);
	            }
	        }
	        catch (Exception e) {
	            Log.e("asobismUtil", "postServer() error", e);
				UnityPlayer.UnitySendMessage(unityGameObjectName, "CallError", "postServer error");
	        }
	    }

	    /**
	     * requestCode is the one that start passed to startIntentSenderForResult; codes absent
	     * from requestProductList, including those dropped by ForceRemoveReciept, are ignored.
	     */
	    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
	        Log.i("asobismUtil", "onActivityResult(); requestCode=" + requestCode + " resultCode=" + resultCode);
	        String json = getRequestInfo(requestCode);
	        if (json == null) {
	            Log.i("asobismUtil", "onActivityResult(); not exist resultCode data");
	            return;
	        }
	        try {
	            JSONObject jo = new JSONObject(json);
	            String productId = jo.getString("productId");
	            int responseCode = data.getIntExtra("RESPONSE_CODE", -1);
	            String purchase = data.getStringExtra("INAPP_PURCHASE_DATA");
	            String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");

	            // Cancellation is checked before the data checks and is reported with the literal
	            // text null as the third field, for example "gem_a,-1,null" when the RESPONSE_CODE
	            // extra is absent.
	            if (resultCode == Activity.RESULT_CANCELED) {
	                Log.i("asobismUtil", "Payment user canceled");
                    UnityPlayer.UnitySendMessage(unityGameObjectName, "CallCancel", productId + "," + responseCode + "," + "null");
	                return;
	            }
	            if (purchase == null || dataSignature == null) {
	                Log.i("asobismUtil", "Payment no INAPP_PURCHASE_DATA or INAPP_DATA_SIGNATURE");
	                UnityPlayer.UnitySendMessage(unityGameObjectName, "CallError", "no INAPP_PURCHASE_DATA or INAPP_DATA_SIGNATURE");
	                return;
	            }
	            if (resultCode != Activity.RESULT_OK) {
	                Log.i("asobismUtil", "Payment error resultCode=" + resultCode);
	                UnityPlayer.UnitySendMessage(unityGameObjectName, "CallError", "error resultCode=" + resultCode);
	                return;
	            }
	            
	            // postServer runs off the calling thread and reads both extras again from data.
	            Thread t = new Thread(new Runnable() {
		    		public void run() {
			            final String purchase = data.getStringExtra("INAPP_PURCHASE_DATA");
			            final String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
		            	postServer( requestCode, purchase, dataSignature );
					}
		        });
		        t.start();
	            
	            
	        } catch (Exception e) {
	            Log.i("asobismUtil", "onActivityResult(); resultCode data json error");
	        }
	    }

		public static void setTargetObjectName(String unityGameObjectName) {
			SkuDetails.unityGameObjectName = unityGameObjectName;
		}

		public static void setTransactionID(String unityTransactionID) {
			transactionID = unityTransactionID;
		}

		
		public static void start(String productId) {
	        if (service == null) {
	            Log.i("asobismUtil", "Payment service not connected");
	            return;
	        }
	        try {
	            Activity context = UnityPlayer.currentActivity;
	            // The ViewerId string is passed as the developer payload of the purchase.
	            final Bundle buyIntentBundle = service.getBuyIntent(VERSION, packageName, productId, "inapp", ViewerId.get());
	            int response = buyIntentBundle.getInt("RESPONSE_CODE");

	            final PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
	            // A missing BUY_INTENT is handled like a non-zero response.
	            if (pendingIntent == null || response != 0) {
	                // 7 shows a notice and re-sends owned purchases through restoreProducts; 3
	                // shows an error dialog; every failure ends here without allocating a request
	                // code.
	                if (response==7) {
	                	Dialog.showDialog(null, "Notice", "This item has already been purchased,\nbut the process is still incomplete.\n\nThe remaining process will resume shortly. ");

	                	restoreProducts();	
	                } else {
	                    if (response == 3) {
	                    	Dialog.showDialog(null, "Transaction Error", "In-app Purchase is not valid.\nplayPlease check your store account.");
	                	}
	                	 Log.i("asobismUtil", "Payment: Cannot start, probably there's no Google Play account or item " + productId + " has been bought but not been consumed >> response:" + response);
	                }
	                return;
	            }

	            Log.i("asobismUtil", "Payment starts");

	            // The code is allocated and stored before launching, so onActivityResult can find
	            // the productId; CallStart is sent to Unity before the purchase UI is started.
	            int requestCode = getNewRequestCode(productId);
	            if (requestCode > 0) {
	                UnityPlayer.UnitySendMessage(unityGameObjectName, "CallStart", productId);
	                context.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
	            }
	        } catch (Exception e) {
	            Log.e("asobismUtil", "Payment error", e);
	        }
	    }

	    /**
	     * Takes the request code delivered in CallPurchased; consumption runs on a worker thread,
	     * and its outcome is only logged.
	     */
	    public static void finishRequest(int requestCode) {
	        final int f_requestCode = requestCode;
	        Log.i("asobismUtil", "finishRequest() Payment :" + requestCode);

	        Thread t = new Thread(new Runnable() {
	    		public void run() {
			        final boolean ret = finishRequestProc(f_requestCode);
			        Log.i("asobismUtil", "finishRequest() Payment ret:" + ret);
				}
	        });
	        t.start();
	    }

	    /**
	     * The stored value is JSON text: first the productId-only object, later the signed
	     * purchase from postServer.
	     */
	    private static void setRequestInfo(int requestCode, String productId) {
	        requestProductList.put("" + requestCode, productId);
	    }

	    /**
	     * Only logs every pending key and value; nothing is returned.
	     */
	    public static void getRequestProductListKey() {
	    	for (Map.Entry<String, String> entry : requestProductList.entrySet()) {
	    		String key = entry.getKey();
	    		String value = entry.getValue();
	    		Log.d("getRequestProductListKey","key="+key);
	    		Log.d("getRequestProductListKey","value="+value);
	    		
	    	}
	    }
	    
	    /**
	     * 購入結果をダイアログで表示する
	     * @param result 結果の種類
	     */
	    
	    public static void showPaymentResult(int result) {
	        // Zero or negative results show nothing; a positive value of 6 or above 8 leaves title
	        // null, so no dialog is shown either.
	        if (result > 0) {
	            String messageBody = null;
	            String title = null;
	            switch(result) {
	                case 1:
	                    title = "Transaction Complete";
	                    messageBody = "Thank you for your purchase.";
	                    break;
	                case 2:
	                    title = "Transaction Cancelled";
	                    messageBody = "Please come back another time.";
	                    break;
	                case 5:
	                    title = "Transaction Error";
	                    messageBody = "Unable to send the item. Please refer to Help for more information.";
	                    break;
	                case 3:
	                    title = "Transaction Error";
	                    messageBody = "Please try again once your signal has improved.";
	                    break;
	                case 4:
	                    title = "Transaction Error";
	                    messageBody = "Payment Information is incorrect.";
	                    break;
	                case 7:
	                    title = "Transaction Error";
	                    messageBody = "The item has already been correctly purchased.";
	                    break;
	                case 8:
	                    title = "Transaction Error";
	                    messageBody = "Cancellation is now complete.";
	            }
	            if (title != null) {
	                Dialog.showDialog("", title, messageBody);
	            }
	        }
	    }

		/**
		 * Receiver name for every UnitySendMessage in this class, set through setTargetObjectName.
		 */
		private static String unityGameObjectName;
		/**
		 * Last issued request code; getNewRequestCode increments it before each use.
		 */
		private static int requestCode = SkuDetails.REQUEST_CODE;
		private static final int REQUEST_CODE = 1002;

		private static String packageName;
		private static ServiceConnection serviceConn;
		private static IInAppBillingService service;

		/**
		 * Pending purchases by request code: an entry lives from getNewRequestCode until a
		 * successful finishRequestProc or ForceRemoveReciept.
		 */
		private static HashMap<String, String> requestProductList = new HashMap<String, String>();

		public static String transactionID;
}
