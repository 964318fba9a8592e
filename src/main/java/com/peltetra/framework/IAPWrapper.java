package com.peltetra.framework;

import android.content.Context;
import android.util.Log;

import com.peltetra.Util.SdkHttpListener;
import com.peltetra.framework.controller.impl.RSDKPlatform;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Where the IAP plugins report: pay and custom function results go on to RSDKPlatform. It also asks the
 * framework's order server for an order id and sends it a payment notify.
 */
public class IAPWrapper {
	private static final String LOG_TAG = "IAPWrapper";
	private static OkHttpClient mClient = null;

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
		String[] keys = { "price", "role_id", "server_id", "user_id", "product_id", "product_name", "coin_num",
				"product_type", "product_count", "ext" };
		String[] values = { price, roleId, serverId, sdkUserId, productId, productName, coinNum, productType, count,
				ext };
		for (int i = 0; i < keys.length; i++) {
			if (values[i] != null) {
				data.put(keys[i], values[i]);
			}
		}
		return data;
	}

	/** Posts the order fields to their r_order_url. */
	public static void getPayOrderId(Context context, Hashtable<String, String> payParam, SdkHttpListener listener) {
		Hashtable<String, String> fields = new Hashtable<String, String>(payParam);
		post(fields.remove("r_order_url"), fields, listener);
	}

	/** The order id of an answer {"status":"ok","data":{"order_id":..}}; null for any other answer. */
	public static GetOrderIdCallbackDataInfo handlerGetOrderIdDataFromServer(String response) {
		try {
			JSONObject json = new JSONObject(response);
			String orderId = json.getJSONObject("data").getString("order_id");
			if (!"ok".equals(json.optString("status")) || orderId.isEmpty()) {
				return null;
			}
			GetOrderIdCallbackDataInfo info = new GetOrderIdCallbackDataInfo();
			info.orderId = orderId;
			return info;
		} catch (Exception e) {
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
		Hashtable<String, String> fields = new Hashtable<String, String>(payInfo);
		post(fields.remove("server_url"), fields, listener);
	}

	/** A form POST; the listener hears the answer on the main thread. */
	private static void post(String url, Map<String, String> fields, final SdkHttpListener listener) {
		FormBody.Builder form = new FormBody.Builder();
		for (Map.Entry<String, String> field : fields.entrySet()) {
			form.add(field.getKey(), field.getValue());
		}
		Request request;
		try {
			request = new Request.Builder().url(url).post(form.build()).build();
		} catch (Exception e) {
			Log.e(LOG_TAG, "bad server url: " + url, e);
			answer(listener, null);
			return;
		}
		synchronized (IAPWrapper.class) {
			if (mClient == null) {
				mClient = new OkHttpClient();
			}
		}
		mClient.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				Log.e(LOG_TAG, "request failed: " + call.request().url(), e);
				answer(listener, null);
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				answer(listener, response.isSuccessful() ? response.body().string() : null);
				response.close();
			}
		});
	}

	private static void answer(final SdkHttpListener listener, final String response) {
		PluginWrapper.postOnMainThread(new Runnable() {
			@Override
			public void run() {
				if (response == null) {
					listener.onError();
				} else {
					listener.onResponse(response);
				}
			}
		});
	}
}
