package com.peltetra.framework;

import android.content.Context;
import android.util.Log;

import com.peltetra.Util.SdkHttpListener;
import com.peltetra.framework.controller.impl.RSDKPlatform;

import java.util.Hashtable;

import org.json.JSONObject;

/**
 * Where the IAP plugins report: pay and custom function results go on to RSDKPlatform. It also asks the
 * framework's order server for an order id and sends it a payment notify.
 */
public class IAPWrapper {
	private static final String LOG_TAG = "IAPWrapper";

	public static void onPayResult(InterfaceIAP adapter, int code, String msg) {
		RSDKPlatform.getInstance().onPayResult(code, msg);
	}

	public static void onCustomFunctionResult(InterfaceIAP adapter, String key, String msg) {
		RSDKPlatform.getInstance().onCustomFunctionResult(key, msg);
	}

	/** The order request's fields; an absent value (null) is left out. */
	public static Hashtable<String, String> formatPayRequestData(String price, String roleId, String serverId,
			String sdkUserId, String productId, String productName, String coinNum, String productType,
			String count, String ext) {
		Hashtable<String, String> data = new Hashtable<String, String>();
		// Keys and values are paired by position, so both arrays must keep the same length and
		// order. Example: price "6" with every other value null gives {price=6}.
		String[] keys = { "price", "role_id", "server_id", "user_id", "product_id", "product_name", "coin_num",
				"product_type", "product_count", "ext" };
		String[] values = { price, roleId, serverId, sdkUserId, productId, productName, coinNum, productType, count,
				ext };
		for (int i = 0; i < keys.length; i++) {
			// Hashtable rejects null values, so absent fields are skipped rather than put.
			if (values[i] != null) {
				data.put(keys[i], values[i]);
			}
		}
		return data;
	}

	/** Posts the order fields to their r_order_url. */
	public static void getPayOrderId(Context context, Hashtable<String, String> payParam, SdkHttpListener listener) {
		// The map is copied so the caller keeps r_order_url. The URL is removed from the copy so
		// it is not posted as a field.
		Hashtable<String, String> fields = new Hashtable<String, String>(payParam);
		UserWrapper.post(fields.remove("r_order_url"), fields, listener);
	}

	/** The order id of an answer {"status":"ok","data":{"order_id":..}}; null for any other answer. */
	public static GetOrderIdCallbackDataInfo handlerGetOrderIdDataFromServer(String response) {
		try {
			JSONObject json = new JSONObject(response);
			// A missing "data" or "order_id" throws and ends in the catch. Example:
			// {"status":"fail","data":{"order_id":"1"}} also gives null.
			String orderId = json.getJSONObject("data").getString("order_id");
			if (!"ok".equals(json.optString("status")) || orderId.isEmpty()) {
				return null;
			}
			GetOrderIdCallbackDataInfo info = new GetOrderIdCallbackDataInfo();
			info.orderId = orderId;
			return info;
		} catch (Exception e) {
			// The whole answer is logged to show what came back.
			Log.e(LOG_TAG, "no order id in " + response, e);
			return null;
		}
	}

	/**
	 * The debug channel's payment notify: the pay info (Order_Id, Product_*, Role_*, rsdkAppKey ...) goes to
	 * its server_url, which answers {"status":"success"} or a failure with "isError" and "msg". The flag's
	 * use is not evidenced (IAPDebug passes false).
	 */
	public static void sendPaymentToServer(Context context, Hashtable<String, String> payInfo, boolean flag,
			SdkHttpListener listener) {
		// Same pattern as getPayOrderId: the copy loses server_url, which becomes the target.
		Hashtable<String, String> fields = new Hashtable<String, String>(payInfo);
		UserWrapper.post(fields.remove("server_url"), fields, listener);
	}
}
