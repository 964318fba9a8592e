/*
 * Forwards each user plugin result to RSDKPlatform and runs the login token exchange.
 * getAccessTokenInfo builds the form, getAccessToken posts it to the URL looked up by its
 * r_sdkserver_name, and handlerLoginDataFromServer turns the answer into a LoginCallbackDataInfo.
 * post, which IAPWrapper also uses, sends a form POST through one shared OkHttp client and reports
 * back on the main thread, with the body through onResponse or through onError.
 */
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
 * Where the user plugins report: each action result goes on to RSDKPlatform. Also the token exchange
 * with the framework's login server, whose URL is the channel's r_login_url of the developer info.
 */
public class UserWrapper {
	private static final String LOG_TAG = "UserWrapper";
	/**
	 * Created on the first post and reused for every later one. post is static synchronized, so
	 * creation happens under the class lock and only one client is made.
	 */
	private static OkHttpClient mClient = null;

	/**
	 * Hands the code and message on unchanged to RSDKPlatform.onUserResult.
	 */
	public static void onActionResult(InterfaceUser adapter, int code, String msg) {
		RSDKPlatform.getInstance().onUserResult(code, msg);
	}

	/** The token request's form fields, named as the plugin's r_ fields. */
	public static Hashtable<String, String> getAccessTokenInfo(String sdkserverName, String token, String refreshToken,
			String pid, String nickname, String userType, String customData, String loginTime, String sign,
			String platformSdkData, String ext1, String ext2, String ext3) {
		// Names and values are matched by index, so both arrays must keep the same order and
		// length when a field is added.
		String[] names = { "r_sdkserver_name", "r_token", "r_refresh_token", "r_pid", "r_nickname", "r_userType",
				"r_customData", "r_login_time", "r_sign", "r_platform_sdk_data", "r_ext1", "r_ext2", "r_ext3" };
		String[] values = { sdkserverName, token, refreshToken, pid, nickname, userType, customData, loginTime, sign,
				platformSdkData, ext1, ext2, ext3 };
		Hashtable<String, String> params = new Hashtable<String, String>();
		for (int i = 0; i < names.length; i++) {
			// A null value becomes an empty string, so all thirteen keys are always present and
			// the Hashtable, which rejects null values, never throws. For example, a null
			// refreshToken is sent as an empty r_refresh_token field.
			params.put(names[i], values[i] == null ? "" : values[i]);
		}
		return params;
	}

	/** Posts the token request; the listener hears the answer on the main thread. */
	public static void getAccessToken(Context context, Hashtable<String, String> params, SdkHttpListener listener) {
		// The login URL depends on the channel named in the params themselves.
		post(Wrapper.getSDKParm_r_login_url(params.get("r_sdkserver_name")), params, listener);
	}

	static synchronized void post(String url, Hashtable<String, String> params, final SdkHttpListener listener) {
		if (mClient == null) {
			mClient = new OkHttpClient();
		}
		FormBody.Builder form = new FormBody.Builder();
		for (Map.Entry<String, String> param : params.entrySet()) {
			form.add(param.getKey(), param.getValue());
		}
		Request request;
		try {
			// An unparsable URL makes the builder throw IllegalArgumentException. The error is
			// then posted instead of called directly, so the listener hears it on the main thread
			// after post returns, just as with a network failure.
			request = new Request.Builder().url(url).post(form.build()).build();
		} catch (IllegalArgumentException e) {
			Log.e(LOG_TAG, "bad server url: " + url, e);
			PluginWrapper.postOnMainThread(new Runnable() {
				@Override
				public void run() {
					listener.onError();
				}
			});
			return;
		}
		// enqueue returns at once and OkHttp calls back on its own worker thread, so each result
		// is handed to the main thread before it reaches the listener.
		mClient.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				Log.e(LOG_TAG, "request failed: " + call.request().url(), e);
				PluginWrapper.postOnMainThread(new Runnable() {
					@Override
					public void run() {
						listener.onError();
					}
				});
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				// The body is read in full here, off the main thread, and passed on as a string
				// whatever the HTTP status. A server error page therefore reaches onResponse, not
				// onError.
				final String body = response.body().string();
				PluginWrapper.postOnMainThread(new Runnable() {
					@Override
					public void run() {
						listener.onResponse(body);
					}
				});
			}
		});
	}

	/** {"status":"ok","data":{pid, pid_prefix, user_type, sign, login_time, custom_data}}; null on any other answer. */
	public static LoginCallbackDataInfo handlerLoginDataFromServer(String response) {
		try {
			JSONObject json = new JSONObject(response);
			// A missing or non-ok status gives null, after logging the server's msg if there is
			// one.
			if (!"ok".equals(json.optString("status"))) {
				Log.e(LOG_TAG, "login refused: " + json.optString("msg"));
				return null;
			}
			JSONObject data = json.getJSONObject("data");
			LoginCallbackDataInfo info = new LoginCallbackDataInfo();
			// pid, sign and login_time are required: getString throws when one is missing, and the
			// catch turns that into null. The other three use optString, so a missing value
			// becomes an empty string; e.g. data {"pid":"7","sign":"s","login_time":"1"} gives ""
			// for pid_prefix, user_type and custom_data.
			info.pid = data.getString("pid");
			info.pid_prefix = data.optString("pid_prefix");
			info.user_type = data.optString("user_type");
			info.sign = data.getString("sign");
			info.login_time = data.getString("login_time");
			info.custom_data = data.optString("custom_data");
			return info;
		} catch (Exception e) {
			// Invalid JSON or a missing data object also ends here, so callers only need to check
			// for null.
			Log.e(LOG_TAG, "login answer unreadable: " + response, e);
			return null;
		}
	}
}
