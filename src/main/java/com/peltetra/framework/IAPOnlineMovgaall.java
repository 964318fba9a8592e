/*
 * Connects the framework's in-app purchase interface to the Garnetix payment SDK and reports every
 * outcome as a numeric code through payResult. Creating the object starts SDK initialisation on
 * the main thread. A purchase goes through payForProduct, which checks init, network and login,
 * then getPayOrderId, which creates an order on the business server, then payInSDK, which calls
 * the SDK. The steps pass state through fields: getPayOrderId sets price and mOrderId, and
 * payInSDK reads both. The codes used here are 0 success, 1 failure, 2 cancel, 3 no network, 4
 * missing parameter, 5 init success and 6 init failure.
 */
package com.peltetra.framework;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.garnetix.engine.GarnetixPlatform;
import com.garnetix.event.PaymentEvent;
import com.garnetix.event.handler.PaymentHandler;
import com.garnetix.manager.PaymentManager;
import com.peltetra.Util.SdkHttpListener;

import java.text.DecimalFormat;
import java.util.Hashtable;

import org.json.JSONObject;

/**
 * This is the Garnetix pay class, it is the interface in IAP
 * 
 * Some actual pay functions of  actual need access a network connection, 
 * and these function will in the business server do callback,
 * then we through the existing network order and callback the query interface 
 * for pay,and this mode is called online pay
 */
public class IAPOnlineMovgaall implements InterfaceIAP {
	private static final String LOG_TAG = "IAPOnlineMovgaall";
	/**
	 * Rewritten at each step: first the caller's Product_Id, then the table value after any server
	 * replacement, then the configured mapping on the main thread.
	 */
	private String productId;
	/**
	 * Holds the order total, not the unit price: the unit price raised to at least 0.01, times the
	 * count. It becomes the SDK payment amount.
	 */
	private float price;
	private Context mContext;
	/**
	 * Set from the server's order response, sent to the SDK as game extra, and returned by
	 * getOrderId. It is null until the first order succeeds.
	 */
	private String mOrderId;
	private InterfaceIAP mAdapter;
	private String googleProductId;

	/**
	 * Initialisation starts at once, and its result arrives later as code 5 or 6 rather than as an
	 * exception.
	 */
	public IAPOnlineMovgaall(Context context) {
		mContext = context;
		mAdapter = this;

		// config SDK
		configDeveloperInfo(Wrapper.getDeveloperInfo());
	}


	@Override
	public String getPluginId() {
		LogD("getPluginId() invoked!");
		return MovgaallWrapper.getPluginId();
	}

	@Override
	public String getPluginVersion() {
		LogD("getPluginVersion() invoked!");
		return MovgaallWrapper.getPluginVersion();
	}

	@Override
	public String getSDKVersion() {
		LogD("getSDKVersion() invoked!");
		return MovgaallWrapper.getSDKVersion();
	}

	@Override
	public void payForProduct(final Hashtable<String, String> curCPInfo) {
		LogD("payForProduct(" + curCPInfo.toString() + ")invoked!");
		// The checks and the order request are started on the main thread. Each early failure
		// reports a code and stops the purchase.
		PluginWrapper.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				if (!MovgaallWrapper.isInited()) {
					payResult(1, "init fail");
					return;
				}

				if (!MovgaallWrapper.getInstance().networkReachable(mContext)) {
					payResult(3, "Network not available!");
					return;
				}

				// log the user in first if needed, then request the order id
				if (MovgaallWrapper.getInstance().isLogined()) {
					getPayOrderId(curCPInfo);
				} else {
					// Only a successful login goes on to the order request. A failed login reports
					// code 1 with the SDK's message.
					MovgaallWrapper.getInstance().userLogin(new ILoginCallback() {
						@Override
						public void onSuccessed(int errorCode, String info) {
							getPayOrderId(curCPInfo);
						}
						@Override
						public void onFailed(int errorCode, String errorMsg) {
							payResult(1, "login fail,msg:" + errorMsg);
						}
					});
				}
			}
		});

	}

	@Override
	public void setDebugMode(boolean debug) {
		LogD("setDebugMode(" + debug + ") invoked! it is not used.");
	}

	/**
	 * Initializes the SDK with the developer info,
	 * it is called when the plugin is created;
	 * the init result is reported through payResult.
	 * 
	 * @param curCPInfo
	 */
	private void configDeveloperInfo(final Hashtable<String, String> curCPInfo) {
		LogD("configDeveloperInfo(" + curCPInfo.toString() + ")invoked!");
		PluginWrapper.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				// The init outcome is reported through the pay-result channel as code 5 or 6, so
				// listeners must not read these codes as purchase results.
				ILoginCallback listener = new ILoginCallback() {
					
					@Override
					public void onSuccessed(int errorCode, String info) {
						payResult(5, info);
					}
					
					@Override
					public void onFailed(int errorCode, String errorMsg) {
						payResult(6, errorMsg);
					}
				};
				
				// A false return from initSDK is reported as code 6 right away.
				if(!MovgaallWrapper.getInstance().initSDK(mContext, LOG_TAG, curCPInfo, mAdapter, listener)){
					payResult(6, "initSDK false");;
				};
			}
		});
	}

	/**
	 * Checks and normalises the caller's table, asks the business server for an order id, then
	 * hands the updated table to payInSDK. The server call completes in the listener below.
	 */
	private void getPayOrderId(final Hashtable<String, String> curCPInfo) {
		// Get parameter's value
		productId = curCPInfo.get("Product_Id");
		final String productName = curCPInfo.get("Product_Name");
		String productPrice = curCPInfo.get("Product_Price");
		String productCount = curCPInfo.get("Product_Count");
		String gameUserId = curCPInfo.get("Role_Id");
		String roleName = curCPInfo.get("Role_Name");
		String gameServerId = curCPInfo.get("Server_Id");
		String productType = curCPInfo.get("Product_Type");
		String goldNum = curCPInfo.get("Coin_Num");
		String ext = curCPInfo.get("EXT");
		// If any parameters is null
		if (productId == null || productName == null || productPrice == null || productCount == null
				|| gameUserId == null || roleName == null || gameServerId == null) {
			LogD("something is null");
			payResult(4, "something is null");
			return;
		}
		// EXT, Product_Type and Coin_Num may be missing. Only EXT is given a default, an empty
		// string.
		if(ext == null){
			ext = "";
		}
		// Format parameter information
		int count = Integer.parseInt(productCount);
		// Counts below 1 become 1. For example, "0" turns into 1.
		count = count >= 1 ? count : 1;

		price = Float.parseFloat(productPrice);
		// Worked example: price "0.005" with count "3" gives 0.01 × 3 = 0.03, formatted as "0.03".
		// Price "6" with count "2" gives "12.00".
		price = price < 0.01f ? 0.01f : price;
		price = price * count;
		DecimalFormat df = new DecimalFormat("0.00");
		productPrice = df.format(price);
		productCount = String.valueOf(count);
		// The total and the count are written back into the caller's table, so payInSDK and the
		// server see the total, not the unit price.
		curCPInfo.put("Product_Price", productPrice);
		curCPInfo.put("Product_Count", productCount);
		curCPInfo.put("EXT", ext);
		// Format pay request data
		Hashtable<String, String> payParam = IAPWrapper.formatPayRequestData(productPrice, gameUserId, gameServerId,
				MovgaallWrapper.getInstance().getUserID(), productId, productName, goldNum, productType, productCount,
				ext);
		payParam.put("r_order_url", Wrapper.getSDKParm_r_order_url(MovgaallWrapper.getInstance().getPluginName()));
		IAPWrapper.getPayOrderId(mContext, payParam, new SdkHttpListener() {

			@Override
			public void onResponse(String response) {
				LogD("getPayOrderId onResponse:" + response);
				// A null result means the server gave no usable order, and the purchase ends with
				// code 1.
				GetOrderIdCallbackDataInfo getOrderIdInfo = IAPWrapper.handlerGetOrderIdDataFromServer(response);
				if (getOrderIdInfo != null) {
					// The order id is stored before the JSON is parsed, so it is set even if the
					// parse below fails.
					mOrderId = getOrderIdInfo.orderId;
					try {
						JSONObject json = new JSONObject(response);
						String strStatus = json.getString("status");
						JSONObject data = json.getJSONObject("data");

						// When status is "ok", a non-empty platform_product_id from the server
						// replaces Product_Id in the table. Otherwise the caller's id is written
						// back.
						if ("ok".equals(strStatus) && null != data) {
							googleProductId = data.getString("platform_product_id");
							if(!TextUtils.isEmpty(googleProductId)){
								Log.d("payDebug","productId: "+googleProductId);
								curCPInfo.put("Product_Id",googleProductId);
							}else {
								Log.d("payDebug","googleProductId is empty!");
								curCPInfo.put("Product_Id",productId);
							}
						}
					} catch (Exception e) {
						LogE("Error during create order", e);
						e.printStackTrace();
					}
					// payInSDK runs even when parsing threw. In that case the table keeps whatever
					// Product_Id it held.
					payInSDK(curCPInfo);
				} else {
					payResult(1, "status error");
				}
			}

			@Override
			public void onError() {
				payResult(1, "getPayOrderId onError");
			}
		});
	}

	/**
	 * Call SDK payment interface
	 * 
	 * @param curCPInfo
	 */
	private void payInSDK(final Hashtable<String, String> curCPInfo) {
		try {
			String strNotifyUrl = Wrapper.getSDKParm_r_nofify_url(MovgaallWrapper.getInstance().getPluginName());

			LogD("pay params:");
			final String productName = curCPInfo.get("Product_Name");
			final String productPrice = curCPInfo.get("Product_Price");
			final String productCount = curCPInfo.get("Product_Count");
			final String gameUserId = curCPInfo.get("Role_Id");
			final String roleName = curCPInfo.get("Role_Name");
			final String gameServerId = curCPInfo.get("Server_Id");
			// The id is read again from the table because the server response may have replaced
			// it.
			productId = curCPInfo.get("Product_Id");
			final String productType = curCPInfo.get("Product_Type");
			final String goldNum = curCPInfo.get("Coin_Num");
			final String ext = curCPInfo.get("EXT");
			PluginWrapper.runOnMainThread(new Runnable() {
				@Override
				public void run() {
					// map the product id through the configured ids when one is set
					if (MovgaallWrapper.projuctIDs != null) {
							// optString gives an empty string when the key is absent, so an id
							// with no configured mapping is kept as it is.
							productId = TextUtils.isEmpty(MovgaallWrapper.projuctIDs.optString(productId)) ? productId : MovgaallWrapper.projuctIDs.optString(productId);
							LogD("cfg_productId-->" + productId);
					}
					PaymentManager.PaymentRequest paymentRequest = new PaymentManager.PaymentRequest();
					LogD("final_productId-->" + productId);
					paymentRequest.setProductId(productId);
					Log.i("canshu1:",productId);
					paymentRequest.setProductName(productName);
					Log.i("canshu2:",productName);
					// The amount comes from the price field (the order total), not from the
					// formatted Product_Price string.
					paymentRequest.setAmount(price);
					Log.i("canshu3:",price+"");
					paymentRequest.setCurrency(UserMovgaall.getCurrency());
					Log.i("canshu4:",UserMovgaall.getCurrency());
					paymentRequest.setGameUsername(roleName);
					Log.i("canshu5:",roleName);
					paymentRequest.setGameUserId(gameUserId);
					Log.i("canshu6:",gameUserId);
					paymentRequest.setServerId(gameServerId);
					Log.i("canshu7:",gameServerId);
					// The server order id goes to the SDK as game extra, which ties the payment to
					// the order created earlier.
					paymentRequest.setGameExtra(mOrderId);
					Log.i("canshu8:",mOrderId);
					// mContext must be an Activity. Any other Context causes a ClassCastException
					// here.
					GarnetixPlatform.getInstance().getPaymentManager().requestPay((Activity)mContext,paymentRequest, new PaymentHandler() {
								@Override
								protected void onPaymentSuccess(PaymentEvent paymentEvent) {
									// Only success maps to 0 and only a user cancel maps to 2.
									// Token, server and payment failures all report code 1.
									payResult(0, "支付成功");
								}

								@Override
								protected void onUserCancel() {
									payResult(2, "用户取消");
								}

								@Override
								protected void onPaymentFailed() {
									payResult(1, "支付失败");
								}

								@Override
								protected void onUserTokenUnavailable() {
									payResult(1, "用户token验证失败");
								}

								@Override
								protected void onServerError() {
									payResult(1, "服务器出错");
								}
							}
					);

				}
			});
		} catch (Exception e) {
			// The try covers reading the table and posting the runnable. The posted code runs
			// later, outside this block.
			LogE("payInSDK error", e);
			payResult(1, "payInSDK error");
		}
	}

	// logcat info
	protected void LogE(String msg, Exception e) {
		// A null exception logs only the message, with no stack trace.
		if (null == e) {
			Log.e(LOG_TAG, msg);
		} else {
			Log.e(LOG_TAG, msg, e);
		}
	}

	protected void LogD(String msg) {
		try {
			Log.d(LOG_TAG, msg);
		} catch (Exception e) {
			LogE("LogD error", e);
		}

	}

	// reports the pay result to the framework
	public void payResult(int code, String msg) {
		LogD("payResult( " + code + ", " + msg + ") invoked!");
		// mAdapter is this object, so the framework always receives this plugin as the source of
		// the result.
		IAPWrapper.onPayResult(mAdapter, code, msg);
	}

	@Override
	public String getOrderId() {

		return mOrderId;
	}
}
