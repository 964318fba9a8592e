package com.peltetra.framework.controller.impl;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.garnetix.engine.GarnetixPlatform;
import com.garnetix.event.handler.ThiredPlatFormHandler;
import com.garnetix.manager.ShareManager;
import com.peltetra.framework.InterfaceAnalytics;
import com.peltetra.framework.InterfaceIAP;
import com.peltetra.framework.InterfaceUser;
import com.peltetra.framework.PluginWrapper;
import com.peltetra.framework.Wrapper;
import com.peltetra.framework.controller.ExitListener;
import com.peltetra.framework.controller.InitListener;
import com.peltetra.framework.controller.LoginListener;
import com.peltetra.framework.controller.PayListener;
import com.peltetra.framework.controller.ShareListener;
import com.peltetra.framework.controller.info.AnalyticsInfo;
import com.peltetra.framework.controller.info.ProductInfo;
import com.peltetra.framework.controller.info.ShareInfo;
import com.peltetra.framework.controller.info.UserInfo;
import com.peltetra.framework.java.RSDKIAP;

import java.lang.reflect.Method;
import java.util.Hashtable;

import org.json.JSONObject;

/**
 * The game's entry to the plugin framework: creates the plugins, hands the game's calls to them and
 * their results back to the game's listeners.
 */
public class RSDKPlatform {
	private static final String LOG_TAG = "RSDKPlatform";
	private static final String PLUGIN_PACKAGE = "com.peltetra.framework.";
	/**
	 * Built lazily under the class lock, so every caller shares one instance.
	 */
	private static RSDKPlatform mInstance = null;

	private InterfaceUser mUser = null;
	private InterfaceIAP mIAP = null;
	private InterfaceAnalytics mAnalytics = null;
	private InitListener mInitListener = null;
	private LoginListener mLoginListener = null;
	/**
	 * Each listener is replaced by the next init, login or pay call. A result goes to whichever
	 * listener is set when it arrives.
	 */
	private PayListener mPayListener = null;

	public static synchronized RSDKPlatform getInstance() {
		if (mInstance == null) {
			mInstance = new RSDKPlatform();
		}
		return mInstance;
	}

	/**
	 * The plugins take the developer info from the settings file (Wrapper); the keys given here are not
	 * read. The user plugin goes first: the first plugin to init names the channel for all.
	 */
	public void init(Activity activity, String appKey, String appSecret, String privateKey, InitListener listener) {
		mInitListener = listener;
		mUser = (InterfaceUser) createPlugin(activity, "UserMovgaall");
		if (mUser == null) {
			// Returning here leaves the IAP and analytics plugins null as well, so pay then fails
			// with no IAP plugin.
			listener.onInitFail("user plugin UserMovgaall is not in this build");
			return;
		}
		// Debug mode comes from the settings file. When it is on, IAPDebug replaces the online IAP
		// plugin.
		mIAP = (InterfaceIAP) createPlugin(activity, Wrapper.isDebugMode() ? "IAPDebug" : "IAPOnlineMovgaall");
		// A missing IAP or analytics plugin only leaves its field null. Init's outcome comes only
		// from the user plugin's codes 0 and 1.
		mAnalytics = (InterfaceAnalytics) createPlugin(activity, "AnalyticsMovgaall");
	}

	private static Object createPlugin(Activity activity, String className) {
		try {
			// A plugin class must sit in com.peltetra.framework and have a public constructor that
			// takes a Context. Any failure, including a throwing constructor, gives null.
			return Class.forName(PLUGIN_PACKAGE + className).getConstructor(Context.class).newInstance(activity);
		} catch (Exception e) {
			Log.e(LOG_TAG, "plugin " + className + " not created", e);
			return null;
		}
	}

	/** Action codes of the user plugin: 0/1 init, 2/5/6 login, 15/16 account switch, others custom. */
	public void onUserResult(int code, String msg) {
		// Init codes go to the init listener even before login has set a listener.
		if (code == 0 || code == 1) {
			if (mInitListener != null) {
				if (code == 0) mInitListener.onInitSuccess(msg); else mInitListener.onInitFail(msg);
			}
			return;
		}
		// Other results that arrive before login has set a listener are logged and dropped.
		if (mLoginListener == null) {
			Log.e(LOG_TAG, "no login listener for action " + code + ": " + msg);
			return;
		}
		switch (code) {
			case 2:
				mLoginListener.onLoginSuccess(userInfo(msg));
				break;
			case 5:
				mLoginListener.onLoginFail(msg);
				break;
			case 6:
				mLoginListener.onLoginCancel(msg);
				break;
			case 15:
				mLoginListener.onAccountSwitchSuccess(msg);
				break;
			case 16:
				mLoginListener.onAccountSwitchFail(msg);
				break;
			// Any other code becomes a custom callback whose function type is the code's decimal
			// text; for example, code 32 gives "32".
			default:
				mLoginListener.onCustomFunctionCallbak(String.valueOf(code), msg);
		}
	}

	/** The login payload is LoginCallbackDataInfo's JSON; id and prefix fall back to the plugin's. */
	private UserInfo userInfo(String payload) {
		// Starting from an empty object means an unparseable payload still yields a UserInfo: the
		// plugin's id and prefix with empty sign, time and custom data.
		JSONObject json = new JSONObject();
		try {
			json = new JSONObject(payload);
		} catch (Exception e) {
			Log.e(LOG_TAG, "login payload is not JSON: " + payload, e);
		}
		return new UserInfo(json.optString("pid", mUser.getUserID()), json.optString("pid_prefix", mUser.getUserIDPrefix()),
				json.optString("sign"), json.optString("login_time"), json.optString("custom_data"));
	}

	/** Pay codes: 0 success, 1 fail, 2 cancel, 3 no network, 4 missing parameter; 5/6 are the plugin's init. */
	public void onPayResult(int code, String msg) {
		// Codes 5 and 6 report the plugin's init and leave the pay flag and listener alone. Any
		// code above 6 is logged as a failed init.
		if (code > 4) {
			Log.d(LOG_TAG, "IAP plugin init " + (code == 5 ? "succeeded" : "failed") + ": " + msg);
			return;
		}
		// The flag is reset before the listener check and before the callback, so the next
		// purchase is always unlocked, even from inside the callback.
		RSDKIAP.getInstance().resetPayState();
		if (mPayListener == null) {
			return;
		}
		if (code == 0) {
			mPayListener.onPaySuccess(msg);
		} else if (code == 2) {
			mPayListener.onPayCancel(msg);
		} else {
			// Codes 1, 3 and 4, and any negative code, all count as failures.
			mPayListener.onPayFail(msg);
		}
	}

	public void onCustomFunctionResult(String key, String msg) {
		if (mLoginListener != null) {
			mLoginListener.onCustomFunctionCallbak(key, msg);
		}
	}

	/** Keeps the listener for the session: account switch and custom results go to it too. */
	public void login(String param, LoginListener listener) {
		// The listener is kept even when there is no user plugin.
		mLoginListener = listener;
		if (mUser == null) {
			listener.onLoginFail("no user plugin");
			return;
		}
		mUser.login();
	}

	public void accountSwitch() {
		// The call goes to the first plugin that has a public accountSwitch method. Its result
		// comes back as action code 15 or 16.
		invoke("accountSwitch", null);
	}

	public void pay(ProductInfo productInfo, PayListener listener) {
		mPayListener = listener;
		if (mIAP == null) {
			listener.onPayFail("no IAP plugin");
			return;
		}
		// a copy: the plugin rewrites price and count in the table it gets
		if (!RSDKIAP.getInstance().payForProduct(mIAP, new Hashtable<String, String>(productInfo.getParams()))) {
			// The running purchase is not touched. Its result reaches the listener set above, not
			// the one that started it.
			listener.onPayFail("a payment is in progress");
		}
	}

	/**
	 * No share plugin exists in this framework: the SDK shares on Facebook. The game tells the results
	 * apart by their texts.
	 */
	public void share(ShareInfo shareInfo, final ShareListener listener) {
		ShareManager.ShareRequest request = new ShareManager.ShareRequest().setCaption(shareInfo.getCaption())
				.setDescription(shareInfo.getDescription()).setTargetLink(shareInfo.getLink())
				.setPictureLink(shareInfo.getPictureUrl());
		// PluginWrapper's context is cast to Activity, so PluginWrapper.init must have received
		// the activity.
		GarnetixPlatform.getInstance().getShareManager().requestShare((Activity) PluginWrapper.getContext(), "Facebook",
				request, new ThiredPlatFormHandler() {
					@Override
					protected void onSuccess(String data) {
						listener.onShareSuccess("share success");
					}

					@Override
					protected void onFailed() {
						listener.onShareFail("share failed");
					}

					@Override
					protected void onCancel() {
						// A cancelled share is reported as a failure.
						listener.onShareFail("share cancelled");
					}

					@Override
					protected void onPlatformDisabled() {
						listener.onShareFail("share platform disabled");
					}

					@Override
					protected void onPlatformNotSupport() {
						listener.onShareFail("share not supported");
					}
				});
	}

	/** No plugin has its own exit screen, so the game asks; its dialog needs the UI thread. */
	public void exit(final ExitListener listener) {
		PluginWrapper.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				listener.onGameExit();
			}
		});
	}

	/** The toolbar is the SDK's; before its init (the quit dialog may come first) there is none. */
	public void hideToolBar() {
		GarnetixPlatform platform = GarnetixPlatform.getInstance(null);
		if (platform != null) {
			platform.getToolbarManager().hide();
		}
	}

	public void callFunction(String functionType, String functionName, String functionParam) {
		// functionType is not read, and plugins are searched by name alone.
		invoke(functionName, functionParam);
	}

	public String callStringFunction(String functionType, String functionName, String functionParam) {
		Object result = invoke(functionName, functionParam);
		// This is null when no plugin has the method, when the call throws, or when the method
		// returns void or null.
		return result == null ? null : result.toString();
	}

	/**
	 * Calls the first plugin method of that name: with the parameter if it takes a String, else without.
	 */
	private Object invoke(String name, String param) {
		// Plugins are tried in the order user, IAP, analytics, and the first plugin with a
		// matching method wins.
		for (Object plugin : new Object[] { mUser, mIAP, mAnalytics }) {
			if (plugin == null) {
				continue;
			}
			try {
				// getMethod finds only public methods, inherited ones included.
				Method method = plugin.getClass().getMethod(name, String.class);
				return method.invoke(plugin, param);
			} catch (NoSuchMethodException e) {
				// try without a parameter
			} catch (Exception e) {
				// An exception thrown by the method itself stops the search, so later plugins are
				// not tried.
				Log.e(LOG_TAG, name + " failed", e);
				return null;
			}
			try {
				Method method = plugin.getClass().getMethod(name);
				// A method with no parameter is called and param is dropped.
				return method.invoke(plugin);
			} catch (NoSuchMethodException e) {
				// not this plugin's
			} catch (Exception e) {
				Log.e(LOG_TAG, name + " failed", e);
				return null;
			}
		}
		Log.e(LOG_TAG, "no plugin has " + name);
		return null;
	}

	private void logEvent(String eventId, AnalyticsInfo info) {
		if (mAnalytics != null) {
			// The plugin gets the info's own table, not a copy.
			mAnalytics.logEvent(eventId, info.getParams());
		}
	}

	public void loginAnalytics(AnalyticsInfo info) {
		logEvent("completed_login", info);
	}

	public void registAnalytics(AnalyticsInfo info) {
		logEvent("completed_registration", info);
	}

	/** The analytics plugin only keeps the new level; the SDK tracks it (Facebook's level event). */
	public void updateAnalytics(AnalyticsInfo info) {
		logEvent("user_update", info);
		// An unset level reaches the SDK as null.
		GarnetixPlatform.getInstance().trackLevelFinished(PluginWrapper.getContext(), info.getParams().get("level"));
	}

	public void customAnalytics(AnalyticsInfo info) {
		logEvent("custom", info);
	}

	public void payAnalytics(AnalyticsInfo info) {
		logEvent("pay", info);
	}

	/** No plugin takes the guide's steps; the SDK tracks the tutorial (Facebook's tutorial event). */
	public void tutorialStepAnalytics(AnalyticsInfo info) {
		logEvent("tutorial_step", info);
		// Every step call tracks a completed tutorial, whatever the step value is.
		GarnetixPlatform.getInstance().trackCompletedTutorial(PluginWrapper.getContext());
	}

	public String getChannelAppId() {
		// Unlike Wrapper's URL getters, these return null when the key is missing.
		return Wrapper.getDeveloperInfo().get("channel_app_id");
	}

	public String getSubAppId() {
		return Wrapper.getDeveloperInfo().get("sub_app_id");
	}
}
