/*
 * Exposes MovgaallWrapper through the InterfaceUser plugin contract. Constructing it makes the
 * instance the static adapter and starts initSDK on the main thread with the developer info. Every
 * result reaches the host through actionResult, which posts UserWrapper.onActionResult with that
 * adapter on the main thread. Login, account switch, binding and destroy go to the wrapper or the
 * platform. Currency and region lookups are kept in static fields with the defaults USD_US and
 * USD.
 */
package com.peltetra.framework;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.garnetix.engine.GarnetixPlatform;
import com.garnetix.entity.User;
import com.garnetix.event.handler.AdditionalHandler;
import com.garnetix.event.handler.UserLogoutHandler;
import com.garnetix.manager.UserManager;
import com.peltetra.framework.controller.BindAccountListener;

import java.lang.reflect.Method;
import java.util.Hashtable;

import org.json.JSONObject;

/**
 * 用户功能配置类
 */
public class UserMovgaall implements InterfaceUser {

	private static final String LOG_TAG = "UserMovgaall";
	private static boolean mDebug = false;
	/**
	 * Set by the constructor, so it holds the last constructed instance; actionResult reports
	 * through it.
	 */
	public static InterfaceUser mAdapter = null;
	public static BindAccountListener bindAccountListener = null;

	/**
	 * Stored as "currency_region", for example "EUR_DE"; callCurrency overwrites it.
	 */
	private static String customData = "USD_US";
	public static String currency = "USD";
	private static  Activity mActivity = null;

	private Context mContext = null;

	/**
	 * Init starts immediately, so the adapter is registered before configDeveloperInfo posts the
	 * init work.
	 */
	public UserMovgaall(Context context) {
		this.mContext = context;
		mAdapter = this;
		configDeveloperInfo(Wrapper.getDeveloperInfo());
	}

	/**
	 * 获取插件ID Gets plug-in ID
	 * 
	 * @return 插件ID
	 */
	@Override
	public String getPluginId() {
		LogD("getPluginId() invoked!");
		return MovgaallWrapper.getPluginId();
	}

	/**
	 * 获取插件版本号 Gets the plugin version number
	 * 
	 * @return 插件版本号 Plugin version number
	 */
	@Override
	public String getPluginVersion() {
		LogD("getPluginVersion() invoked!");
		return MovgaallWrapper.getPluginVersion();
	}

	/**
	 * 获取SDK版本号 Gets the SDK version number
	 *
	 * @return SDK版本号 SDK version number
	 */
	@Override
	public String getSDKVersion() {
		LogD("getSDKVersion() invoked!");
		return MovgaallWrapper.getSDKVersion();
	}

	@Override
	public String getUserID() {
		LogD("getUserID() invoked!");
		return MovgaallWrapper.getInstance().getUserID();
	}

	@Override
	public boolean isLogined() {
		LogD("isLogined() invoked!");
		return MovgaallWrapper.getInstance().isLogined();
	}

	/**
	 * 调用SDK功能接口判断是否支持sFunction功能
	 * @param sFunction 功能标识
	 * @return true: 支持sFunction功能;  false: 不支持sFunction功能
	 */
	@Override
	public boolean isSupportFunction(String sFunction) {
		// Matches by name against all public methods, inherited ones included, ignoring
		// parameters. "bindAccount", "login" and "callCurrency" give true, while an unknown name
		// such as "foo" gives false.
		LogD("isSupportFunction(" + sFunction + ") invoked!");
		Class<?> pluginClass = UserMovgaall.class;
		Method[] methods = pluginClass.getMethods();
		for (int i = 0; i < methods.length; i++) {
			if (methods[i].getName().equals(sFunction)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 实现用户登录函数 Implementing user login functions
	 */
	@Override
	public void login() {
		LogD("login() invoked!");
		// Without a finished init, code 5 goes to the host and no platform login is attempted.
		if (!MovgaallWrapper.isInited()) {
			actionResult(5, "initSDK fail!");
			return;
		}
		MovgaallWrapper.getInstance().userLogin(new ILoginCallback() {
			@Override
			public void onSuccessed(int code, String info) {
				actionResult(code, info);
				// On success the host receives the wrapper's code 2. Currency is requested now and
				// once more 12000 ms later.
				callCurrency(); //登录成功后，获取货币信息
				MovgaallWrapper.delayGetCurrency(12000);
			}

			@Override
			public void onFailed(int code, String info) {
				actionResult(code, info);
			}
		});
	}

	@Override
	public void setGameUserInfo(GameUserInfo userInfo) {
		LogD("setGameUserInfo-->" + userInfo);
		// A null info object is ignored, and no game user data reaches the platform.
		if (userInfo == null) return;
		GarnetixPlatform.getInstance().getUserManager().bindGameUserInfo(
				new UserManager.GameUserInfo()
						.setServerId(userInfo.zoneID)
						.setUsername(userInfo.gameUserName)
						.setUserId(userInfo.gameUserID));
	}

	/**
	 * 设置调试模式，默认为false Sets the debug mode, default is false
	 * @param mDebug 是否为调适模式
	 */
	@Override
	public void setDebugMode(boolean mDebug) {
		LogD("setDebugMode(" + mDebug + ") invoked! it is not used.");
		this.mDebug = mDebug;
		MovgaallWrapper.setDebugMode(this.mDebug);
	}

	/**
	 * 配置开发者信息
	 * @param cpInfo 开发者信息
	 */
	private void configDeveloperInfo(Hashtable<String, String> cpInfo) {

		LogD("configDeveloperInfo(" + cpInfo.toString() + ")invoked!");
		// 在主线程中初始化
		PluginWrapper.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				// Init outcomes reach the host as code 0 or 1, replacing the codes given by the
				// wrapper.
				ILoginCallback listener = new ILoginCallback() {
					@Override
					public void onSuccessed(int code, String info) {
						actionResult(0, info);
					}
					@Override
					public void onFailed(int code, String info) {
						actionResult(1, info);
					}
				};
				boolean inSuc = MovgaallWrapper.getInstance().initSDK(mContext, "UserMovgaall",
						cpInfo, mAdapter, listener);
				// A false return from initSDK is reported as code 1 here, apart from the listener.
				if (!inSuc) {
					actionResult(1, "initSDK false");
				}
			}
		});
	}

	/**
	 * 输出实现结果，给客户端返回消息
	 * @param code 失败或者成功编码
	 * @param msg 失败或者成功信息
	 */
	public static void actionResult(final int code, final String msg) {
		// Delivery uses mAdapter, so a UserMovgaall must have been constructed before any result
		// is reported.
		LogD("actionResult( " + code + ", " + msg + ") invoked!");
		PluginWrapper.postOnMainThread(new Runnable() {
			@Override
			public void run() {
				UserWrapper.onActionResult(
						UserMovgaall.mAdapter, code, msg);
			}
		});
	}

	protected static void LogE(String msg, Exception e) {
		if (null == e) {
			Log.e(LOG_TAG, msg);
		} else {
			Log.e(LOG_TAG, msg, e);
		}
	}

	protected static void LogD(String msg) {
		try {
			Log.d(LOG_TAG, msg);
		} catch (Exception e) {
			LogE("LogD error", e);
		}
	}

	public void accountSwitch() {
		PluginWrapper.postOnMainThread(new Runnable() {

			@Override
			public void run() {
				// The login flag is cleared before the platform logout. The host gets 15 when a
				// user was logged out, or 16 when none was logged in.
				MovgaallWrapper.setLogined(false);
				GarnetixPlatform.getInstance().getUserManager().requestLogout(new UserLogoutHandler() {
					@Override
					protected void onUserNotLogin() {
						UserWrapper.onActionResult(mAdapter, 16, "ACCOUNTSWITCH USERNOTLOGIN");
					}

					@Override
					protected void onLogoutSuccess(User user) {
						UserWrapper.onActionResult(mAdapter, 15, "ACCOUNTSWITCH SUCCESS");
					}
				});
			}
		});
	}

	public void bindAccount(String type) {
		// the bind results (32/33/34) come back through this callback
		MovgaallWrapper.mILoginCallback = new ILoginCallback() {
			@Override
			public void onSuccessed(int code, String info) {
				actionResult(code, info);
			}

			@Override
			public void onFailed(int code, String info) {
				actionResult(code, info);
			}
		};
		MovgaallWrapper.bindAccount(type);
	}

	/**
	 * 销毁
	 */
	public void destroy() {

		System.out.println("<--onDestroy-in UserPlugin->");
		LogD("selfDefine---->destroy invoked!");
		GarnetixPlatform.release();

	}

	/**
	 * 获取FacebookID
	 */
	public String getFacebookUserID() {
		LogD("selfDefine---->getFacebookUserID invoked!");
		// Empty when the last successful login was not a facebook account with an id.
		return MovgaallWrapper._fbUid;
	}
	/**
	 * 获取游戏货币值，或类型
	 */
	public String customAction() {
		LogD("selfDefine---->customAction invoked!");
		Log.d(LOG_TAG,customData.toUpperCase());
		// The request is asynchronous, so this call returns the value stored before it; the
		// refreshed value shows on a later call.
		callCurrency();
		String dataString = customData;
		if (dataString != null) {
			return dataString;
		} else {
			return "";
		}
	}

	/**
	 * 请求货币和地区信息
	 */
	public static void callCurrency() {
		// Results only change the static fields; nothing is sent to the host from here.
		GarnetixPlatform.getInstance().getAdditionalManager().requestAdditional(mActivity,new AdditionalHandler() {
			@Override
			protected void onCancel() {
				Log.d(LOG_TAG, "getAdditional cancel");
			}
			@Override
			protected void getAdditionalSuccess(String data) {
				Log.d(LOG_TAG, "getAdditional data:" + data);
				JSONObject lvBalanceInformation = null;
				try {
					lvBalanceInformation = new JSONObject(data);

					// Both currency and region must be non-empty. For example,
					// {"currency":"EUR","region":"DE"} gives customData "EUR_DE" and currency
					// "EUR". If either is missing, the earlier values stay.
					if(lvBalanceInformation.optString("currency")!=null&&!"".equals(lvBalanceInformation.optString("currency"))&&
							lvBalanceInformation.optString("region")!=null&&!"".equals(lvBalanceInformation.optString("region"))){
						customData = lvBalanceInformation.optString("currency") + "_" + lvBalanceInformation.optString("region");
						currency = lvBalanceInformation.optString("currency");
						Log.d(LOG_TAG, "getAdditional data success:" + customData);
					}

				}
				catch (Exception e){
					// A reply that is not valid JSON resets both values to the US dollar defaults.
					customData = "USD_US";
					currency = "USD";
					Log.d(LOG_TAG, "getAdditional data success but format error and send data to game start");
				}

			}


			@Override
			protected void getAdditionalFailed() {
				// On failure or cancel, the values from the last successful lookup, or the
				// defaults, remain.
				Log.d(LOG_TAG, "getAdditional data fail and send data to game start");
			}
		});
	}

	public static String getCurrency() {
		LogD("selfDefine---->getCurrency invoked!" + currency);
		return currency;
	}


	/**
	 * 邮箱绑定
	 */
	public void garnetixBindEmail() {
		LogD("selfDefine---->bindEmail invoked!");
		MovgaallWrapper.bindEmail();
	}

	/**
	 * 判断邮箱是否绑定
	 */
	public String garnetixIsUserBindEmail(){
		LogD("selfDefine---->garnetixIsUserBindEmail invoked!");
		// Reflects only binds started through garnetixBindEmail in this process, since no other
		// shown code sets the flag.
		return MovgaallWrapper.getIsEmailBindStatus();
	}

	@Override
	public String getLoginUserType() {
		return MovgaallWrapper.getLoginUserType();
	}

	@Override
	public String getUserIDPrefix() {
		return MovgaallWrapper.getInstance().getUserIDPrefix();
	}

	@Override
	public String getUserIDWithPrefix() {
		return MovgaallWrapper.getInstance().getUserIDWithPrefix();
	}
}
