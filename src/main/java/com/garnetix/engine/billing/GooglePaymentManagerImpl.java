/*
 * Connects to the Google Play in-app billing service, launches purchases, and reconciles each
 * purchase with the game's order server before consuming it. The constructor binds the service and
 * registers engine event handlers. On connection, owned inapp purchases are sent through
 * verifyPurchase and updateOrder, then consumed on success or on a non-retryable failure. doPay
 * creates a server order first, then requests a buy intent (plain, or replacing an owned
 * subscription) and launches it. The result returns through ActivityResultEvent into
 * notifyActivityResult. The fields billingService, available and purchaseInProgress are read and
 * written from background threads, service callbacks and event handlers.
 */
package com.garnetix.engine.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;
import com.garnetix.engine.controller.EngineController;
import com.garnetix.engine.manager.AbstractPaymentManager;
import com.garnetix.event.Handle;
import com.garnetix.event.PlatformReleaseEvent;
import com.garnetix.event.exevent.ActivityResultEvent;
import com.garnetix.event.handler.EventHandler;
import com.garnetix.manager.PaymentManager;
import com.garnetix.manager.TrackManager;
import com.garnetix.network.CreateOrderRequest;
import com.garnetix.network.UpdateOrderRequest;
import com.garnetix.utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GooglePaymentManagerImpl extends AbstractPaymentManager {

	/**
	 * Request codes handed to startIntentSenderForResult. notifyActivityResult acts only on
	 * results carrying one of them; subscriptions get 778 and everything else 777.
	 */
	private static final int PURCHASE_RESULT_CODE = 777;
	private static final int PURCHASE_SUBS_RESULT_CODE = 778;
	
	/**
	 * Resolved during field initialization, so the engine controller must already hold a context
	 * when this class is constructed. It is set to null on platform release, and the background
	 * methods check for null before using it.
	 */
	private Context applicationContext = EngineController.getInstance().getContext().getApplicationContext();
	private IInAppBillingService billingService;
	private ServiceConnection serviceConnection;
	/**
	 * Set true only in onServiceConnected and reset only on platform release;
	 * onServiceDisconnected clears billingService but leaves this flag unchanged.
	 */
	private boolean available;
	/**
	 * Set after a buy intent is launched and cleared by notifyActivityResult for any request code,
	 * or on release. requestGooglePay refuses a new purchase while it is true.
	 */
	private boolean purchaseInProgress;

	protected static final String GOOGLE_PLATFORM_NAME = "google";
	/**
	 * Billing API version passed to every call on billingService.
	 */
	private static final int API_VERSION = 7;
	private static final String RESPONSE_INAPP_ITEM_LIST = "INAPP_PURCHASE_ITEM_LIST";
	private static final String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
	private static final String RESPONSE_INAPP_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
	private static final String ITEM_TYPE_SUBS = "subs";
	private static final String ITEM_TYPE_INAPP = "inapp";
	
	private static final String RESPONSE_CODE = "RESPONSE_CODE";
    private static final String INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    private static final String INAPP_DATA_SIGNATURE = "INAPP_DATA_SIGNATURE";
    private static final int BILLING_RESPONSE_RESULT_OK = 0;
    private static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    /**
     * Retries in updateOrder are not capped by this value; it only decides when the request
     * switches to GET.
     */
    private static final int UPDATEORDER_RETRY_COUNT = 5;
    
	/**
	 * Binding is asynchronous, so available stays false and doPay fails until onServiceConnected
	 * runs. A binding exception is logged and event registration still happens.
	 */
	public GooglePaymentManagerImpl() {

		try {
			serviceConnection = new ServiceConnection() {

				@Override
				public void onServiceDisconnected(ComponentName name) {
					billingService = null;
				}

				@Override
				public void onServiceConnected(ComponentName name,
						IBinder service) {
					// Every (re)connection replaces the binder proxy, marks billing available and
					// starts a background scan for unconsumed purchases.
					billingService = IInAppBillingService.Stub
							.asInterface(service);

					available = true;

					checkUnconsumePurchases();
				}
			};

			Intent serviceIntent = new Intent(
					"com.android.vending.billing.InAppBillingService.BIND");
			// Restricting the intent to the Play Store package makes it explicit, which
			// bindService requires on newer Android versions.
			serviceIntent.setPackage("com.android.vending");
			applicationContext.bindService(serviceIntent, serviceConnection,
					Context.BIND_AUTO_CREATE);
		} catch (Exception e) {
			Logger.warn("Init GooglePlay throws Exception : ");
			Logger.logException(e);
		}
		
		registerEvent();

	}
	
	/**
	 * The anonymous handler links the engine's event bus to this instance: activity results go to
	 * notifyActivityResult, and platform release tears the service down.
	 */
	private void registerEvent(){
		EngineController.getInstance().getEventManager().register(new EventHandler(){
			
			
			@Handle(ActivityResultEvent.class)
			private void onActivityResult(ActivityResultEvent event){
				notifyActivityResult(event.getRequestCode(), event.getResultCode(), event.getData());
			}
			
			@Handle(PlatformReleaseEvent.class)
			private void onPlatformRelease(PlatformReleaseEvent event){
				// Unbinding has to happen before serviceConnection is nulled, since unbindService
				// needs the same connection object that was bound.
				applicationContext.unbindService(serviceConnection);
				billingService = null;
				serviceConnection = null;
				available = false;
				purchaseInProgress = false;
				applicationContext = null;
				
			}
	}
			);
	}
	@Override
	protected void doPay(final PaymentManager.PaymentRequest request) {
		// Each payment first rescans unconsumed purchases in the background, then asks the order
		// server for an order id; the buy flow starts only in onCreateOrderSuccess.
		Log.e("", "doPay ==== >>>");

		if (available) {
			checkUnconsumePurchases();

			new CreateOrderRequest(GOOGLE_PLATFORM_NAME, request) {
				@Override
				protected void onCreateOrderSuccess(String orderId,
						JSONObject object) {
					
					// getBillingType returns "subs" only when the subscription query finds the
					// product, and null otherwise, so any other case falls back to inapp.
					String itemType = ITEM_TYPE_INAPP;
					if(ITEM_TYPE_SUBS.equals(getBillingType(request))){
						itemType = ITEM_TYPE_SUBS;
					}
					
					boolean replaceSkus = request.isToReplaceSkus();
					
					Log.e("" , "onCreateOrderSuccess ==== >>>"+itemType+"--->"+replaceSkus);
					
					// The replace path looks up an owned subscription on a new thread and falls
					// back to reqeustInappSubs when none is owned.
					if(replaceSkus){
						reqeustSubsUpDown(request, orderId, itemType);
						
					}
					else{
						reqeustInappSubs(request, orderId, itemType);
					}
					
					// Tracked as soon as the buy request is dispatched, whether or not the buy
					// intent later succeeds.
					trackEvent(orderId,request);
				}

				@Override
				protected void onCreateOrderFailed(int errorCode,
						String errorMessage) {
					// The order server's code -16 is reported as an unavailable user token; every
					// other failure code is reported as a pay failure.
					if (errorCode != -16)
						notifyPayFailed();
					else
						notifyUserTokenUnavailable();
				}
			}.connect();

		} else {
			EngineController.getInstance().showToast("Device not support Google play.");
			notifyPayFailed();
		}
	}
	
	private void trackEvent(String orderId,PaymentManager.PaymentRequest request){
		EngineController
		.getInstance()
		.getTrackManager()
		.trackEvent(
				new TrackManager.TrackEvent("CREATE_ORDER")
	            .putExtraParam("orderId", orderId)
	            .putExtraParam("amount", request.getAmount()+"")
	            .putExtraParam("productId", request.getProductId())
	            .putExtraParam("currency", request.getCurrency())
	            .putExtraParam("gameCoinAmount", request.getGameCoinAmount()+"")
	            .putExtraParam("paymentType","google")
		);
	}
	
	
	/**
	 * The server order id is passed as the developer payload. Google returns it inside the
	 * purchase JSON, where verifyPurchase reads it back as the order id. Any exception, including
	 * one from a null billingService, ends in notifyPayFailed.
	 */
	private void reqeustInappSubs(final PaymentManager.PaymentRequest request,String orderId,String itemType){
		
		try {
			Bundle buyIntentBundle = billingService.getBuyIntent(API_VERSION,
					applicationContext.getPackageName(),
					request.getProductId(), itemType , orderId);
			
			requestGooglePay(request, orderId, buyIntentBundle);
		} catch (Exception e) {
			Logger.error("GooglePayManager",
					"requestGooglePay throws Exception : ");
			Logger.logException(e);
			notifyPayFailed();
		}
	}
	
	/**
	 * Only RemoteException is caught on the worker thread. Here developerPayload is the server
	 * order id from doPay.
	 */
	private void reqeustSubsUpDown(final PaymentManager.PaymentRequest request,final String developerPayload,final String inappType){
		Logger.error("GooglePayManager",
				"reqeustSubsUpDown---");
		new Thread(new Runnable(){

			@Override
			public void run() {
				// Only the first owned subscription is put in skusToReplace.
				String subsID = getSubsProductIDForPurchases();
				Logger.error("GooglePayManager",
				"reqeustSubsUpDown--->"+subsID);
				if(subsID!=null){
				    Bundle extras = new Bundle();
				    extras.putBoolean("replaceSkusProration", true);
				    ArrayList<String> oldProducts = new ArrayList<String>();
				    oldProducts.add( subsID);
				    extras.putStringArrayList("skusToReplace", oldProducts);
				    Bundle intent;
					try {
						intent = billingService.getBuyIntentExtraParams(API_VERSION,applicationContext.getPackageName(), request.getProductId(), inappType, developerPayload, extras);
						requestGooglePay(request, developerPayload, intent);
					} catch (RemoteException e) {
						notifyPayFailed();
					}
				}
				else{
					Logger.error("GooglePayManager",
					"reqeustSubsUpDown--->reqeustInappSubs");
					reqeustInappSubs(request, developerPayload, inappType);
				}
			}
			
		}
	    ).start();

	}
	
	/**
	 * Returns the first owned subscription SKU, or null when the service or context is gone, the
	 * response code is missing or non-zero, the list is empty, or any exception is thrown.
	 */
	private String getSubsProductIDForPurchases(){
		if (billingService != null && applicationContext != null) {
			Bundle ownedItems;
			try {
				ownedItems = billingService.getPurchases(API_VERSION,
						applicationContext.getPackageName(), ITEM_TYPE_SUBS,
						null);
				if (ownedItems != null) {
					if (ownedItems.get(RESPONSE_CODE) == null) {
						return null;
					}
					// Casting through Number accepts a response code stored as either Integer or
					// Long.
					int response = ((Number) ownedItems.get(RESPONSE_CODE))
							.intValue();

					if (response != 0) {
						return null;
					}

					if (ownedItems.containsKey(RESPONSE_INAPP_ITEM_LIST)) {
						ArrayList<String> ownedSkus = ownedItems
								.getStringArrayList(RESPONSE_INAPP_ITEM_LIST);
						if(ownedSkus!=null && ownedSkus.size() > 0){
							return ownedSkus.get(0);
						}
					}
				}
			} catch (Exception e) {
				Logger.error("GooglePayManager",
						"checkUnconsumePurchases throws RemoteException : ");
				Logger.logException(e);
			}
		}
		return null;
	}
	
	/**
	 * Only the inapp type is scanned, so owned subscriptions are never sent for verification or
	 * consumed here.
	 */
	private void checkUnconsumePurchases() {

		new Thread(new Runnable() {

			@Override
			public void run() {
				__checkUnconsumePurchases(ITEM_TYPE_INAPP);

			}
		}).start();
	}

	/**
	 * A null continuation token is passed, so only the first page of owned items returned by
	 * getPurchases is processed.
	 */
	private void __checkUnconsumePurchases(String itemType) {
		Logger.info("GooglePlayManager", "__checkUnconsumePurchases");
		if (billingService != null && applicationContext != null) {
			Bundle ownedItems;
			try {
				ownedItems = billingService.getPurchases(API_VERSION,
						applicationContext.getPackageName(), itemType, null);
				Logger.info("GooglePlayManager",
						"checkUnconsumePurchases ownedItems = 》"
								+ ownedItems.toString() + "===》"
								+ ownedItems.get(RESPONSE_CODE));
				if (ownedItems == null) {
					return;
				}

				if (ownedItems.get(RESPONSE_CODE) == null) {
					return;
				}
				int response = ((Number) ownedItems.get(RESPONSE_CODE))
						.intValue();
				Logger.info("GooglePlayManager",
						"checkUnconsumePurchases response = " + response);
				if (response != BILLING_RESPONSE_RESULT_OK) {
					return;
				}

				Logger.info("GooglePlayManager",
						"checkUnconsumePurchases RESPONSE_INAPP_ITEM_LIST = "
								+ ownedItems
										.containsKey(RESPONSE_INAPP_ITEM_LIST)
								+ "--》"
								+ ownedItems
										.containsKey(RESPONSE_INAPP_PURCHASE_DATA_LIST)
								+ "--》"
								+ ownedItems
										.containsKey(RESPONSE_INAPP_SIGNATURE_LIST));
				// All three lists are required, because the purchase data and signature lists are
				// read by the same index below.
				if (!ownedItems.containsKey(RESPONSE_INAPP_ITEM_LIST)
						|| !ownedItems
								.containsKey(RESPONSE_INAPP_PURCHASE_DATA_LIST)
						|| !ownedItems
								.containsKey(RESPONSE_INAPP_SIGNATURE_LIST)) {
					return;
				}
				ArrayList<String> purchaseDataList = ownedItems
						.getStringArrayList(RESPONSE_INAPP_PURCHASE_DATA_LIST);
				ArrayList<String> signatureList = ownedItems
						.getStringArrayList(RESPONSE_INAPP_SIGNATURE_LIST);
				Logger.info("GooglePlayManager", "purchaseDataList size = "
						+ purchaseDataList.size() + "---》"
						+ signatureList.size());
				for (int i = 0; i < purchaseDataList.size(); i++) {
					Logger.info("GooglePlayManager",
							"checkUnconsumePurchases consume : "
									+ purchaseDataList.get(i));
					// Purchases found in the background are verified silently (noui true) starting
					// from retry 0; consumption happens later inside the updateOrder callbacks.
					verifyPurchase(purchaseDataList.get(i),
							signatureList.get(i), true, 0);

				}
			} catch (Exception e) {
				Logger.error("GooglePayManager",
						"checkUnconsumePurchases throws RemoteException : ");
				Logger.logException(e);
			}
		}

	}

	/**
	 * Pulls the order id (developerPayload) and purchaseToken from the purchase JSON. If the JSON
	 * cannot be parsed, the error is logged and the purchase is left unconsumed.
	 */
	private void verifyPurchase(final String signedData,
			final String signature, boolean noui, final int retryCount) {
		try {
			JSONObject purchaseJson = new JSONObject(signedData);

			Logger.info("GooglePayManager", "verifyPurchase : purchaseJson="
					+ purchaseJson + " \r\nsignature=" + signature);
			updateOrder(signedData, signature, noui, retryCount,
					purchaseJson.optString("developerPayload"),
					purchaseJson.optString("purchaseToken"));

		} catch (JSONException e) {
			Logger.error("GooglePayManager",
					"verifyPurchase : failed to parse purchaseData json");
			Logger.logException(e);
		}
	}

	/**
	 * Posts the raw receipt and signature to the order server under the order id. The server's
	 * answer decides whether the purchase is consumed or checked again later.
	 */
	private void updateOrder(final String signedData, final String signature,
			boolean noui, final int retryCount, final String orderId,
			final String purchaseToken) {
		Map<String, String> updateOrderParams = new HashMap<String, String>();
		updateOrderParams.put("platform_reciept", signedData);
		updateOrderParams.put("platform_signature", signature);
		// Captured by the callbacks so that each delayed re-verification carries an incremented
		// count.
		final int nextRetry = retryCount + 1;
		UpdateOrderRequest updateOrderRequest = new UpdateOrderRequest(orderId,
				3, updateOrderParams) {

			@Override
			protected void onUpdateOrderSuccess(JSONObject data) {
				logUtil.write("verifyPurchase--UpdateOrderRequest-- onUpdateOrder----------Success-----------------------"
						+ " orderId : " + orderId);
				Logger.info("onUpdateOrderSuccess", "orderId : " + orderId);
				// 消耗掉
				Logger.info("onUpdateOrderSuccess", "Consume this purchase."
						+ data);
				// Consumed only after the server has recorded the order, so the item can be bought
				// again and will not show up in the next unconsumed scan.
				consumePurchase(purchaseToken);
				if (data != null) {
					EngineController
							.getInstance()
							.getTrackManager()
							.trackEvent(
									new TrackManager.TrackEvent("VERIFIED_ORDER")
											.putExtraParam("orderId", orderId)
											.putExtraParam("data", data.toString()));
				}
			}

			@Override
			protected void onUpdateOrderFailed(int resultCode,
					String resultMessage) {
				Logger.info("onUpdateOrderFailed", "orderId : " + orderId);
				// Positive codes and -10 schedule a silent re-verification after 5000 ms, with no
				// limit on attempts. Zero and all other negative codes consume the purchase
				// immediately.
				if (resultCode > 0 || resultCode == -10) {
					Logger.info("GooglePayManager",
							"Server or network error , Try to update it one minute later.");
					// 被认为是服务器或者网络等其他异常，5秒后重新验证。
					EngineController.getInstance().postDelayed(new Runnable() {

						@Override
						public void run() {
							verifyPurchase(signedData, signature, true, nextRetry);
						}
					}, 1000 * 5);

				} else {
					// 被认为是签名错误，直接消耗掉。
					Logger.info("GooglePayManager",
							"Sign error , Consume this purchase.");
					consumePurchase(purchaseToken);
				}
			}

		};

		// For example, the first call has retryCount 0 and nextRetry 1. The call with retryCount 5
		// has nextRetry 6, which is greater than 5, so it and every later retry use GET.
		if (nextRetry > UPDATEORDER_RETRY_COUNT) {
			// 如果多次调用updateorder失败，则使用GET方法。
			updateOrderRequest.setRequestMethod("GET");
		}
		// A progress dialog is shown only for the foreground verification started from
		// notifyActivityResult.
		updateOrderRequest.enableProgressDialog(!noui);
		updateOrderRequest.connect();
	}

	/**
	 * On RemoteException the purchase stays owned, so the next unconsumed scan picks it up again.
	 */
	private void consumePurchase(String purchaseToken) {
		try {
			billingService.consumePurchase(API_VERSION,
					applicationContext.getPackageName(), purchaseToken);
		} catch (RemoteException e) {
			Logger.error("GooglePayManager",
					"consume this purchase throw exception , purchaseToken = "
							+ purchaseToken);
			Logger.logException(e);
		}
	}

	/**
	 * Checks the buy intent bundle's response code, which may arrive as Integer or Long, and fails
	 * on anything non-zero. It then launches the purchase UI and sets purchaseInProgress once the
	 * launch has been attempted.
	 */
	private void requestGooglePay(PaymentManager.PaymentRequest request, String orderId,
			Bundle buyIntentBundle) {

		Logger.debug("google pay ", "requestGooglePay-----");
		if (purchaseInProgress) {
			Logger.info("Another Payment is in progress. Create payment failed.");
			notifyPayFailed();
			return;
		}
		Logger.info("GooglePayManager", "requestGooglePay : " + orderId);
		Object response = buyIntentBundle.get(RESPONSE_CODE);
		if (!(response instanceof Integer) && !(response instanceof Long)) {
			Logger.error("GooglePayManager",
					"requestGooglePay return unknown code.");
			Logger.error("GooglePayManager",
					"class : " + response.getClass().getName());
			notifyPayFailed();
			return;
		}
		// This initial value is always replaced, because the check above guarantees that one of
		// the two branches below assigns it.
		long responseCode = -999;
		if (response instanceof Integer) {
			responseCode = (Integer) response;
		}
		if (response instanceof Long) {
			responseCode = (Long) response;
		}
		if (responseCode != 0) {
			Logger.error("GooglePayManager",
					"requestGooglePay returns error code : " + responseCode);
			notifyPayFailed();
			return;
		}
		PendingIntent pendingIntent = buyIntentBundle
				.getParcelable("BUY_INTENT");
		
		// getBillingType makes a second remote SKU query here to pick the request code that
		// notifyActivityResult later matches.
		int resultCode = ITEM_TYPE_SUBS.equals(getBillingType(request)) ? PURCHASE_SUBS_RESULT_CODE : PURCHASE_RESULT_CODE;
		try {

			// Starts the Play purchase screen from the current activity. The outcome arrives as an
			// ActivityResultEvent carrying resultCode as its request code.
			getActivityContext().startIntentSenderForResult(
					pendingIntent.getIntentSender(), resultCode, new Intent(),
					Integer.valueOf(0), Integer.valueOf(0),
					Integer.valueOf(0));
		} catch (IntentSender.SendIntentException e) {
			notifyPayFailed();
		}
		purchaseInProgress = true;
	}

	/**
	 * purchaseInProgress is cleared before the request code is checked, so an unrelated activity
	 * result also clears it.
	 */
	public void notifyActivityResult(int requestCode, int resultCode, Intent data) {
		purchaseInProgress = false;
		if (requestCode == PURCHASE_RESULT_CODE || requestCode == PURCHASE_SUBS_RESULT_CODE) {
			if (resultCode == Activity.RESULT_OK) {
				if (data == null) {
					Logger.error("GooglePayManager",
							"onActivityResult returns null Intent.");
					notifyPayFailed();
					return;
				}
				// Unlike requestGooglePay, this accepts the response code only as an Integer; a
				// Long here ends in notifyPayFailed.
				Object response = data.getExtras().get(RESPONSE_CODE);
				try {
					if (response instanceof Integer) {
						if ((Integer) response == BILLING_RESPONSE_RESULT_OK) {
							JSONObject purchaseInfoJson = new JSONObject(
									(String) data.getExtras().get(
											INAPP_PURCHASE_DATA));
							String signature = (String) data.getExtras().get(
									INAPP_DATA_SIGNATURE);
							Logger.info("notifyActivityResult : purchaseInfoJson="
									+ purchaseInfoJson.toString() + "--->" + signature);
							// 验证支付的完整性，如果支付成功。
							verifyPurchase(
									(String) data.getExtras().get(
											INAPP_PURCHASE_DATA), signature,
									false, 0);

							// Success is reported right after server verification starts, without
							// waiting for its outcome. The order id comes from the developer
							// payload set in doPay.
							String orderId = purchaseInfoJson
									.optString("developerPayload");
							String product = purchaseInfoJson.optString("productId");
							notifyPaySuccess(orderId, product);
							EngineController
									.getInstance()
									.getTrackManager()
									.trackEvent(
											new TrackManager.TrackEvent("FINISH_ORDER")
													.putExtraParam("orderId",
															orderId).putExtraParam("productId",product));
						} else if ((Integer) response == BILLING_RESPONSE_RESULT_USER_CANCELED) {
							// A user cancel reported inside a RESULT_OK intent is handled the same
							// way as RESULT_CANCELED.
							canclePay();
						} else {
							Logger.error("GooglePayManager",
									"GoogleService returns " + (Integer) response);
							notifyPayFailed();
						}
					} else {
						Logger.error("GooglePayManager",
								"onActivityResult returns unknown result.");
						notifyPayFailed();
					}
				} catch (JSONException e) {
					Logger.error("GooglePayManager",
							"notifyActivityResult parse json failed.");
					Logger.logException(e);
					notifyPayFailed();
				}
			} else if (resultCode == Activity.RESULT_CANCELED) {
				// Activity results other than RESULT_OK are treated as cancellations, including
				// unexpected result codes.
				canclePay();
			} else {
				Logger.error("GooglePayManager", "onActivityResult response Code : "
						+ resultCode);
				canclePay();
			}
		}

	}

	/**
	 * Notifies the base manager of the cancellation and records a CANCLE_ORDER tracking event.
	 */
	public void canclePay() {
		notifyCancelPay();
		EngineController
			.getInstance()
			.getTrackManager()
			.trackEvent(
					new TrackManager.TrackEvent("CANCLE_ORDER")
			);
	}
	
	/**
	 * Queries the product under the subs type and returns the "type" field of the first detail
	 * entry. For example, an inapp product gives an empty DETAILS_LIST and so null, and doPay then
	 * treats it as inapp. A missing service, a remote error or a parse error also give null.
	 */
	private String getBillingType(PaymentManager.PaymentRequest request){
		ArrayList<String> skuList = new ArrayList<String> ();
	    skuList.add(request.getProductId());
	    Bundle querySkus = new Bundle();
	    querySkus.putStringArrayList("ITEM_ID_LIST", skuList);
		try {
			if(billingService==null){
				return null;
			}
			Bundle skuDetails = billingService.getSkuDetails(API_VERSION, EngineController.getInstance().getContext().getPackageName(), ITEM_TYPE_SUBS, querySkus);
			ArrayList<String> details = skuDetails.getStringArrayList("DETAILS_LIST");
			if(details!=null && details.size() > 0){
				String json = details.get(0);
				try {
	                JSONObject o = new JSONObject(json);
	                return o.getString("type");
	            } catch (JSONException e) {
	            	Log.e("parser google pay " , e.getMessage());
	            }
			}
		} catch (RemoteException e) {
			return null;
		}
		return null;
	}
	
	@Override
	public ArrayList<JSONObject> getSkuDetails(ArrayList<String> skuList){
		Bundle querySkus = new Bundle();
	    querySkus.putStringArrayList("ITEM_ID_LIST", skuList);
		try {
			if(billingService==null){
				return null;
			}
			Bundle skuDetails = billingService.getSkuDetails(API_VERSION, EngineController.getInstance().getContext().getPackageName(), ITEM_TYPE_INAPP, querySkus);
			ArrayList<String> details = skuDetails.getStringArrayList("DETAILS_LIST");
			ArrayList<JSONObject> results = new ArrayList<JSONObject> ();
			if(details!=null){
				for(int i = 0 ;i < details.size();i++){
					String json = details.get(i);
					try {
		                results.add(new JSONObject(json));
		            } catch (JSONException e) {
		            	Log.e("parser google pay " , e.getMessage());
		            	return null;
		            }
				}
				return results;
			}
		} catch (RemoteException e) {
			return null;
		}
		return null;
	}
}
