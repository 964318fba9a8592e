/*
 * Bridges the Cocos2d-x JavaScript layer to the RSDKPlatform SDK and to Android UI services.
 * Script code calls the public static methods with plain values or JSON strings; each parses its
 * input, fills an SDK info object and hands it to RSDKPlatform.getInstance(). SDK listener
 * callbacks report back by building a call on the script-side AndroidIAPModule object and passing
 * it to callBridge, which evaluates it on the GL thread. All methods share static state: initSDK
 * must run first to store the activity used for dialogs, intents and system services, and the
 * dialog text fields are read only when a dialog is built, so their setters must run before it.
 */
package org.cocos2dx.javascript;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.peltetra.framework.controller.ExitListener;
import com.peltetra.framework.controller.InitListener;
import com.peltetra.framework.controller.LoginListener;
import com.peltetra.framework.controller.PayListener;
import com.peltetra.framework.controller.ShareListener;
import com.peltetra.framework.controller.impl.RSDKPlatform;
import com.peltetra.framework.controller.info.AnalyticsInfo;
import com.peltetra.framework.controller.info.ProductInfo;
import com.peltetra.framework.controller.info.ShareInfo;
import com.peltetra.framework.controller.info.UserInfo;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

public class SdkUtil{
	/**
	 * The five dialog strings start as placeholders and are replaced by setQuitText and
	 * setDownLoadNewPackageText; a dialog reads them when it is built, so a later setter call does
	 * not change a dialog already on screen.
	 */
	private static String quitText = "quit";//退出提示文字
	private static String  confirmText = "confirm";//确定
	private static String  cancelText = "cancel";//取消
	private static String titleText = "title";//下载提示框title
	private static String  messageText = "message";//下载提示框message
	/**
	 * Holds the URL from the latest downloadNewPackage call; the confirm button reads this field
	 * at click time rather than capturing its own copy.
	 */
	private static String downLoadUrl = "message";//下载链接
	/**
	 * Null until initSDK runs; used as the context for every dialog, intent and system service in
	 * this class.
	 */
	private static AppActivity _appInstance;
	private static final String appKey = "YOUR_APP_KEY";
	private static final String appSecret = "YOUR_APP_SECRET";
	private static final String privateKey = "YOUR_PRIVATE_KEY";
	public static String _currentLoginPluginId = "0";
	private static AnalyticsInfo _payAnalyticsInfo = null;
	/**
	 * The request built by the latest onPay call, read back by that call's success callback to
	 * fill pay analytics.
	 */
	private static ProductInfo _payData = null;
	/**
	 * Null until SDK init succeeds for the current game activity; platSdkInit checks it to decide
	 * whether to call the SDK again.
	 */
	private static String _initSucces = null;
	/**
	 * Last push token sent to script; a token is forwarded only when it differs from this value.
	 */
	private static String _googlePushToken = "";
	private static int _gameUserID = -1;
	private static int _gameServerID = -1;

	/**
	 * Shows the exit confirmation with quitText as title; confirm ends the process, cancel only
	 * closes the dialog. It builds the dialog directly, without posting to the UI thread as
	 * downloadNewPackage and platSdkInit do.
	 */
	private static void ShowQuitDialog()
	{
		int currentApiVersion = android.os.Build.VERSION.SDK_INT;
		int themeResId = 0;
		// The Material alert theme exists from API 21; below that the older dialog theme is used,
		// e.g. API 19 takes Theme_Dialog and API 23 takes Theme_Material_Light_Dialog_Alert.
		if (currentApiVersion < 21)
		{
			themeResId = android.R.style.Theme_Dialog;
		}
		else
		{
			themeResId = android.R.style.Theme_Material_Light_Dialog_Alert;
		}
		new AlertDialog.Builder(_appInstance, themeResId)
		.setTitle(quitText)
		.setPositiveButton(confirmText, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// 点击“确认”后的操作
				android.os.Process.killProcess(android.os.Process.myPid());
				System.exit(0);
			}
		})
		.setNegativeButton(cancelText,new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		})
		.show();
	}
	
	/**
	 * Queues a script string so Cocos2dxJavascriptJavaBridge.evalString runs it on the GL thread
	 * instead of whatever thread the caller, such as an SDK listener, is on. The string is run as
	 * code, so any value spliced into it must already be a valid script literal, as
	 * JSONObject.quote produces.
	 */
	public static void callBridge(final String jsCallStr) {
		Cocos2dxHelper.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				Cocos2dxJavascriptJavaBridge.evalString(jsCallStr);
			}
		});
	}

	/**
	 * Reads the msg field and puts it on the system clipboard as plain text. Parsing happens on
	 * the calling thread, so a missing msg throws JSONException before anything is posted; only
	 * the clipboard write is posted to the UI thread.
	 */
	public static void copyToClipboard (String jsonStr) throws JSONException {
		final JSONObject jsonObject = new JSONObject(jsonStr);
		final String strText = jsonObject.getString("msg");
		Runnable task = new Runnable() {
			@Override
			public void run() {
				android.content.ClipboardManager clipboard = (android.content.ClipboardManager)_appInstance.getSystemService(_appInstance.CLIPBOARD_SERVICE);
				android.content.ClipData clip = android.content.ClipData.newPlainText("Copied Text", strText);
				clipboard.setPrimaryClip(clip);
			}
		};
		_appInstance.runOnUiThread(task);
	}
	
	/**
	 * Logs the three strings and forwards them unchanged to RSDKPlatform.callFunction;
	 * customCallStringFunction below does the same but returns the SDK's string result to the
	 * caller.
	 */
	public static void customCallFunction(final String functionType, final String functionName, final String functionParam) {
		print("functionType=" + functionType + ", functionName=" + functionName + ", functionParam=" + functionParam);
		RSDKPlatform.getInstance().callFunction(functionType, functionName, functionParam);
	}
	
	public static String customCallStringFunction(final String functionType, final String functionName, final String functionParam) {
		print("functionType=" + functionType + ", functionName=" + functionName + ", functionParam=" + functionParam);
		return RSDKPlatform.getInstance().callStringFunction(functionType, functionName, functionParam);
	}

	/**
	 * Sends a custom analytics event named by the ext field, with the whole parsed object
	 * re-serialized as the other payload, so ext appears there too. For {"ext":"open_shop","x":1}
	 * the event name is open_shop and other holds both keys.
	 */
	public static void customEvent(final String jsonStr) throws JSONException {
		JSONObject jsonObj = new JSONObject(jsonStr);
		print("customEvent jsonObj.toString()===[" + jsonObj.toString() + "]");
		String customEventName = jsonObj.getString("ext");
		AnalyticsInfo analyticsInfo = new AnalyticsInfo();
		analyticsInfo.setCustomEventName(customEventName);
		analyticsInfo.setOther(jsonObj.toString());
		RSDKPlatform.getInstance().customAnalytics(analyticsInfo);
	}

	/**
	 * Shows a dialog whose only button opens the stored URL through openURL. The URL is saved to
	 * the static field first, and the dialog is built on the UI thread with titleText and
	 * messageText as they stand when the task runs.
	 */
	public static void downloadNewPackage (String downLoadUrl){
		SdkUtil.downLoadUrl = downLoadUrl;
		try {
			Runnable task = new Runnable() {
				@Override
				public void run() {
					AlertDialog.Builder builder = new AlertDialog.Builder(_appInstance);
					builder.setMessage(messageText)
							.setTitle(titleText)
							.setIcon(android.R.drawable.ic_dialog_info)
							.setPositiveButton(confirmText, new DialogInterface.OnClickListener() {
							@Override
								public void onClick(DialogInterface dialog, int which) {
								  openURL(SdkUtil.downLoadUrl);
								}
							});
					// With setCancelable(false), back presses and outside touches do not dismiss
					// the dialog, so the confirm button is the only way to close it.
					builder.setCancelable(false);
					builder.show();
				}
			};
			_appInstance.runOnUiThread(task);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The SDK picks one of two callbacks: onGameExit hides the toolbar and shows this class's quit
	 * dialog, leaving the final choice to the player, while onSdkExit hides the toolbar and exits
	 * the process at once.
	 */
	public static void exitGame() {
		try {
			RSDKPlatform.getInstance().exit(new ExitListener() {
				@Override
				public void onGameExit() {
					RSDKPlatform.getInstance().hideToolBar();
					ShowQuitDialog();
				}
				@Override
				public void onSdkExit() {
					RSDKPlatform.getInstance().hideToolBar();
					System.exit(0);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Maps title, content, link and imageUrl to the ShareInfo caption, description, link and
	 * picture URL; all four keys are required, since getString throws JSONException when one is
	 * absent. Success and failure both call shareCallBackResult with the SDK message as the only
	 * argument.
	 */
	public static void faceBookShare(String jsonStr) throws JSONException {
		JSONObject jsonObj = new JSONObject(jsonStr);
		print("faceBookShare jsonObj.toString()===[" + jsonObj.toString() + "]");
		String title = jsonObj.getString("title");//title
		String imageUrl = jsonObj.getString("imageUrl");//imageUrl
		String link = jsonObj.getString("link"); 
		String content = jsonObj.getString("content"); 
		ShareInfo shareInfo = new ShareInfo();
		shareInfo.setCaption(title);
		shareInfo.setDescription(content);
		shareInfo.setLink(link);
		shareInfo.setPictureUrl(imageUrl);
		RSDKPlatform.getInstance().share(shareInfo, new ShareListener() {
			@Override
			public void onShareFail(String msg) {
				print("分享失败");
				// msg is quoted as a script string, so a quote or backslash in the SDK message stays
				// text.
				callBridge(String.format("AndroidIAPModule.shareCallBackResult(%s);", JSONObject.quote(msg)));
			}
			@Override
			public void onShareSuccess(String msg) {
				print("分享成功");
				callBridge(String.format("AndroidIAPModule.shareCallBackResult(%s);", JSONObject.quote(msg)));
			}
		});
	}

	/** 
	* @Title: getBaseAppId 
	* @Description: 获取渠道id
	* @return String
	*/ 
	public static String getBaseAppId()
	{
		print("getBaseAppId====" + RSDKPlatform.getInstance().getChannelAppId());
		return RSDKPlatform.getInstance().getChannelAppId();
	}
	
	/**
	 * Returns the installed package's versionName, or "-1" when the package lookup throws.
	 * Appending "" turns a null versionName into the text "null" rather than returning null.
	 */
	public static String getBigVersion() {
		String versionName = "-1";
		try {
			versionName = _appInstance.getPackageManager().getPackageInfo(_appInstance.getPackageName(), 0).versionName + "";
			print("getBigVersion===" + versionName);
			print("_appInstance.getPackageName()===" + _appInstance.getPackageName());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionName;
	}
	
	/** 
	* @Title: getSubAppId 
	* @Description: 获取子id
	* @return String
	*/ 
	public static String getSubAppId()
	{	
		print("getSubAppId====" + RSDKPlatform.getInstance().getSubAppId());
		return RSDKPlatform.getInstance().getSubAppId();
	}
	
	/**
	 * Must be called with the game activity before any method here that shows UI, starts an
	 * activity or calls platSdkInit.
	 */
	public static void initSDK(AppActivity appInstance){
		_appInstance = appInstance;
		// an earlier game activity's platform was released with it, so the next platSdkInit inits again
		_initSucces = null;
	}
	
	/** 
	* @Title: logout 
	* @Description: 切换账号
	*/ 
	public static void logout()
	{
		// No listener is passed here; the account-switch callbacks in the LoginListener given to
		// platLogin call logoutResult with "0" for success or "-1" for failure.
		RSDKPlatform.getInstance().accountSwitch();
	}
	
	/**
	 * gameUserId and serverId are read with getInt and sent to the SDK as decimal strings, e.g.
	 * serverId 7 becomes "7". Only balance goes into the other payload, wrapped as an object, so a
	 * balance of "120" gives {"balance":"120"}.
	 */
	public static void onGuideAnalytics(String jsonStr) throws JSONException {
		JSONObject jsonObj = new JSONObject(jsonStr);
		print("onGuideAnalytics jsonObj.toString()===[" + jsonObj.toString() + "]");
		int gameUserId = jsonObj.getInt("gameUserId");//gameUserId
		int serverId = jsonObj.getInt("serverId");//serverId
		String step = jsonObj.getString("step");//step
		String balance = jsonObj.getString("balance");
		AnalyticsInfo onGuideAnalyticsInfo = new AnalyticsInfo();
		onGuideAnalyticsInfo.setGameUserID(gameUserId + "");
		onGuideAnalyticsInfo.setZoneID(serverId + "");
		onGuideAnalyticsInfo.setStep(step);
		JSONObject otherJSONObject = new JSONObject();
		try {
			otherJSONObject.put("balance", balance);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		onGuideAnalyticsInfo.setOther(otherJSONObject.toString());
		RSDKPlatform.getInstance().tutorialStepAnalytics(onGuideAnalyticsInfo);
	}

	/**
	 * Reads eight required fields, so any missing one throws JSONException before anything reaches
	 * the SDK. Values read with getInt are sent as decimal strings, e.g. roleLevel 35 becomes
	 * "35", and registerTime becomes the register timestamp the same way.
	 */
	public static void onLoginAnalytics(String jsonStr) throws JSONException {
		JSONObject jsonObj = new JSONObject(jsonStr);
		print("onLoginAnalytics jsonObj.toString()===[" + jsonObj.toString() + "]");
		int gameUserId = jsonObj.getInt("gameUserId");//gameUserId
		int serverId = jsonObj.getInt("serverId");//serverId
		int registerTime = jsonObj.getInt("registerTime");//registerTime
		String roleVipLevel = jsonObj.getString("roleVipLevel");//玩家的VIP等级
		int roleLevel = jsonObj.getInt("roleLevel");//roleLevel
		String gameUserName = jsonObj.getString("gameUserName");//gameUserName
		String serverName = jsonObj.getString("serverName");//serverName
		String balance = jsonObj.getString("balance");
		AnalyticsInfo onLoginAnalyticsInfo = new AnalyticsInfo();
		onLoginAnalyticsInfo.setGameUserID(gameUserId + "");
		onLoginAnalyticsInfo.setGameUserName(gameUserName);
		onLoginAnalyticsInfo.setRoleLevel(roleLevel + "");
		onLoginAnalyticsInfo.setRoleVipLevel(roleVipLevel);
		onLoginAnalyticsInfo.setZoneID(serverId + "");
		onLoginAnalyticsInfo.setZoneName(serverName);
		onLoginAnalyticsInfo.setRegistTimestamp(registerTime + "");
		JSONObject otherJSONObject = new JSONObject();
		try {
			otherJSONObject.put("balance", balance);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		onLoginAnalyticsInfo.setOther(otherJSONObject.toString());
		RSDKPlatform.getInstance().loginAnalytics(onLoginAnalyticsInfo);
	}

	/**
	 * Builds a ProductInfo from thirteen required fields, with the product type fixed to gold and
	 * balance wrapped in the other payload, stores it in _payData, then starts the SDK payment. No
	 * outcome is sent back to script: cancel and failure are only logged, and success only sends
	 * pay analytics.
	 */
	public static void onPay(String jsonStr) throws JSONException {
		JSONObject jsonObj = new JSONObject(jsonStr);
		print("onPay jsonObj.toString()===[" + jsonObj.toString() + "]");
		String productId = jsonObj.getString("productId");//productId
		String productCount = jsonObj.getString("productCount");//productCount
		String price = jsonObj.getString("price");//price
		String productName = jsonObj.getString("productName");//productName
		String coinNum = jsonObj.getString("coinNum");//coinNum
		String serverId = jsonObj.getString("serverId");//serverId
		String gameUserId = jsonObj.getString("gameUserId");//gameUserId
		String gameUserName = jsonObj.getString("gameUserName");//gameUserName
		String roleLevel = jsonObj.getString("roleLevel");//roleLevel
		String roleVipLevel = jsonObj.getString("roleVipLevel");//roleVipLevel
		String currency = jsonObj.getString("currency");//currency
		String privateData = jsonObj.getString("privateData");//privateData
		String balance = jsonObj.getString("balance");

		ProductInfo payInfo = new ProductInfo();
		payInfo.setPrice(price + "");
		payInfo.setProductId(productId);
		payInfo.setProductName(productName);
		payInfo.setCoinNum(coinNum + "");
		payInfo.setProductCount(productCount);
		payInfo.setProductType("gold");
		payInfo.setZoneId(serverId);
		payInfo.setGameUserId(gameUserId+"");
		payInfo.setRoleUserName(gameUserName);
		payInfo.setRoleLevel(roleLevel+"");
		payInfo.setRoleVipLevel(roleVipLevel);
		payInfo.setCurrency(currency);
		payInfo.setPrivateData(privateData);
		JSONObject otherJSONObject = new JSONObject();
		try {
			otherJSONObject.put("balance", balance);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		payInfo.setOther(otherJSONObject.toString());
		// Saved before pay is called so the success callback can rebuild the purchase for
		// analytics; a later onPay call replaces it.
		_payData = payInfo;
		
		RSDKPlatform.getInstance().pay(payInfo, new PayListener() {
			@Override
			public void onPayCancel(String msg) {
				print("onPay 取消支付回调");
			}

			@Override
			public void onPayFail(String msg) {
				print("onPay 支付失败回调");
			}

			// Copies the stored request into pay analytics, adding an empty zone name and an order
			// ID made from the current time in milliseconds as a decimal string.
			@Override
			public void onPaySuccess(String msg) {
				print("onPay 支付成功回调");
				AnalyticsInfo analyticsInfo = new AnalyticsInfo();
				analyticsInfo.setGameUserID(_payData.getGameUserId());
				analyticsInfo.setGameUserName(_payData.getRoleUserName());
				analyticsInfo.setRoleLevel(_payData.getRoleLevel());
				analyticsInfo.setRoleVipLevel(_payData.getRoleVipLevel());
				analyticsInfo.setZoneID(_payData.getZoneId());
				analyticsInfo.setZoneName("");
				analyticsInfo.setOrderID(String.valueOf(System.currentTimeMillis()));
				analyticsInfo.setPrice(_payData.getPrice());
				analyticsInfo.setCoinNum(_payData.getCoinNum());
				analyticsInfo.setProductCount(_payData.getProductCount());
				analyticsInfo.setProductType("gold");
				analyticsInfo.setCurrency(_payData.getCurrency());
				analyticsInfo.setOther(_payData.getOther());
				RSDKPlatform.getInstance().payAnalytics(analyticsInfo);
			}
		});
	}

	/**
	 * Same required fields and mapping as onLoginAnalytics, with the same balance payload, sent
	 * through registAnalytics instead.
	 */
	public static void onRegisterAnalytics(String jsonStr) throws JSONException {
		JSONObject jsonObj = new JSONObject(jsonStr);
		print("onRegisterAnalytics jsonObj.toString()===[" + jsonObj.toString() + "]");
		int gameUserId = jsonObj.getInt("gameUserId");//gameUserId
		int serverId = jsonObj.getInt("serverId");//serverId
		int registerTime = jsonObj.getInt("registerTime");//registerTime
		String roleVipLevel = jsonObj.getString("roleVipLevel");//玩家的VIP等级
		int roleLevel = jsonObj.getInt("roleLevel");//roleLevel
		String gameUserName = jsonObj.getString("gameUserName");//gameUserName
		String serverName = jsonObj.getString("serverName");//serverName
		String balance = jsonObj.getString("balance");
		AnalyticsInfo onRegisterAnalyticsInfo = new AnalyticsInfo();
		onRegisterAnalyticsInfo.setGameUserID(gameUserId + "");
		onRegisterAnalyticsInfo.setGameUserName(gameUserName);
		onRegisterAnalyticsInfo.setRoleLevel(roleLevel + "");
		onRegisterAnalyticsInfo.setRoleVipLevel(roleVipLevel);
		onRegisterAnalyticsInfo.setZoneID(serverId + "");
		onRegisterAnalyticsInfo.setZoneName(serverName);
		onRegisterAnalyticsInfo.setRegistTimestamp(registerTime + "");
		JSONObject otherJSONObject = new JSONObject();
		try {
			otherJSONObject.put("balance", balance);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		onRegisterAnalyticsInfo.setOther(otherJSONObject.toString());
		RSDKPlatform.getInstance().registAnalytics(onRegisterAnalyticsInfo);
	}

	/**
	 * Same fields and mapping as onLoginAnalytics but sent through updateAnalytics, and no other
	 * payload is set on the info object.
	 */
	public static void onUpLevelAnalytics(String jsonStr) throws JSONException {
		JSONObject jsonObj = new JSONObject(jsonStr);
		print("onUpLevelAnalytics jsonObj.toString()===[" + jsonObj.toString() + "]");
		int gameUserId = jsonObj.getInt("gameUserId");//gameUserId
		int serverId = jsonObj.getInt("serverId");//serverId
		int registerTime = jsonObj.getInt("registerTime");//registerTime
		String roleVipLevel = jsonObj.getString("roleVipLevel");//玩家的VIP等级
		int roleLevel = jsonObj.getInt("roleLevel");//roleLevel
		String gameUserName = jsonObj.getString("gameUserName");//gameUserName
		String serverName = jsonObj.getString("serverName");//serverName
		jsonObj.getString("balance");
		AnalyticsInfo onUpdateAnalyticsInfo = new AnalyticsInfo();
		onUpdateAnalyticsInfo.setGameUserID(gameUserId + "");
		onUpdateAnalyticsInfo.setGameUserName(gameUserName);
		onUpdateAnalyticsInfo.setRoleLevel(roleLevel + "");
		onUpdateAnalyticsInfo.setRoleVipLevel(roleVipLevel);
		onUpdateAnalyticsInfo.setZoneID(serverId + "");
		onUpdateAnalyticsInfo.setZoneName(serverName);
		onUpdateAnalyticsInfo.setRegistTimestamp(registerTime + "");
		RSDKPlatform.getInstance().updateAnalytics(onUpdateAnalyticsInfo);
	}

	/**
	 * Opens the URL with an ACTION_VIEW intent so the system picks a handler such as a browser;
	 * startActivity throws ActivityNotFoundException when nothing can handle it.
	 */
	public static void openURL (String downLoadUrl) {
		Uri uri = Uri.parse(downLoadUrl);
		Intent intent = new Intent(Intent.ACTION_VIEW,uri);
		_appInstance.startActivity(intent);
	}
	
	/**
	 * Starts SDK login with an empty first argument and registers one LoginListener that also
	 * receives account-switch and custom-function callbacks. Login results reach script as
	 * loginResult("0", {...}) or loginResult("-1"), and account switches as logoutResult.
	 */
	public static void platLogin() throws JSONException {
		RSDKPlatform.getInstance().login("", new LoginListener() {
			@Override
			public void onAccountSwitchCancel(String msg) {
				// 切换账号取消回调
			}

			@Override
			public void onAccountSwitchFail(String msg) {
				callBridge(String.format("AndroidIAPModule.logoutResult(\"%s\");", "-1"));
			}

			@Override
			public void onAccountSwitchSuccess(String msg) {
				callBridge(String.format("AndroidIAPModule.logoutResult(\"%s\");", "0"));
			}

			@Override
			public void onAntiAddictionQueryAdult(String msg) {
				// 防沉迷成年回调
			}

			@Override
			public void onAntiAddictionQueryNoAdult(String msg) {
				// 防沉迷未成年回调
			}

			@Override
			public void onAntiAddictionQueryNoCertification(String msg) {
				// 防沉迷未实名回调
			}

			@Override
			public void onCustomFunctionCallbak(String functionType, String functionParam) {
				// functionType is matched by string value; any value not listed falls through and
				// is ignored. Branch 1003 reaches script only when the param is exactly "1".
				if (functionType.equals("1003")) {//查看客服页面返回
					if (functionParam.equals("1")) {
						callBridge(String.format("AndroidIAPModule.lookSeverAfterResult();"));
					}
				} else if (functionType.equals("1004")) {//绑定返回
					// functionParam is quoted as a script string, the same as the share result.
					callBridge(String.format("AndroidIAPModule.bindResult(%s);", JSONObject.quote(functionParam.toString())));
				} else if (functionType.equals("32")) {//子渠道账号绑定回调失败
					print("-------->>账号绑定失败");
				} else if (functionType.equals("33")) {//子渠道账号绑定回调成功
					print("-------->>账号绑定成功");
				} else if (functionType.equals("34")) {//子渠道账号取消绑定
					print("-------->>账号取消绑定");
				} else if (functionType.equals("1006")) {//google推送回调
					try {
						JSONObject customDataJsonObject = new JSONObject(functionParam);
						String pushToken = customDataJsonObject.getString("googlePushToken");
						// The token is forwarded only when it differs from the last one sent, so
						// repeated callbacks with the same token reach script once.
						if (!_googlePushToken.equals(pushToken)) {
							_googlePushToken = pushToken;
							callBridge(String.format("AndroidIAPModule.pushTokenResult(\"%s\");", _googlePushToken));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onLoginCancel(String msg) {
				// 登录取消回调
			}

			@Override
			public void onLoginFail(String msg) {
				callBridge(String.format("AndroidIAPModule.loginResult(\"%s\");", "-1"));
			}

			@Override
			public void onLoginSuccess(UserInfo userInfo) {
				 String userId = userInfo.getUserId();
				 String prefix = userInfo.getPrefix();//渠道前缀 
				 String rsdkSign = userInfo.getRsdkSign();
				 String rsdkLoginTime = userInfo.getRsdkLoginTime();
				 userInfo.getCustomData();
				 JSONObject customDataJsonObject = null;
				 try {
					// JSONObject.put removes the key when its value is null, so a null sign, login
					// time or prefix simply leaves that key out of the object.
					customDataJsonObject = new JSONObject();
					customDataJsonObject.put("userId", userId);
					customDataJsonObject.put("rsdk_sign", rsdkSign);
					customDataJsonObject.put("rsdk_login_time", rsdkLoginTime);
					customDataJsonObject.put("prefix", prefix);//渠道前缀 
				} catch (JSONException e) {
					e.printStackTrace();
				}
				print("登录成功 customDataJsonObject.toString()==" +customDataJsonObject.toString());
				// toString yields JSON text, which is also a valid script object literal, so it is
				// spliced in without quotes, e.g. loginResult("0", {"userId":"42",...}).
				callBridge(String.format("AndroidIAPModule.loginResult(\"%s\", %s);", "0", customDataJsonObject.toString()));
			}
		});
	}
	
	/**
	 * Checks connectivity, then either initializes the SDK and reports initResult to script, or
	 * shows an offline dialog whose two buttons both end the process.
	 */
	public static void platSdkInit() {
		//判断是否有网
		print("_appInstance===" + _appInstance);
		// Starts true so that a NullPointerException from the connectivity checks leaves it true
		// and init goes ahead as if online.
		boolean isLink = true;
		try{
			isLink = AppActivity.isWiFi(_appInstance) || AppActivity.isMobile(_appInstance);
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		if (isLink)
		{
			// The launch image is removed only on the online path.
			AppActivity.removeLaunchImage();
			// _initSucces doubles as a flag: null means not yet initialized for this game activity or
			// the last attempt failed. After one success, later calls skip the SDK and report "0"
			// straight away.
			if (_initSucces == null){
				RSDKPlatform.getInstance().init(_appInstance, appKey, appSecret, privateKey, new InitListener() {
					@Override
					public void onInitFail(String msg) {
						// Reset to null so the next platSdkInit call runs SDK init again instead
						// of reporting success.
						_initSucces = null;
						callBridge(String.format("AndroidIAPModule.initResult(\"%s\");", "-1"));
					}
					@Override
					public void onInitSuccess(String msg) {
						_initSucces = "success";
						callBridge(String.format("AndroidIAPModule.initResult(\"%s\");", "0"));
					}
				});
			} else {
				callBridge(String.format("AndroidIAPModule.initResult(\"%s\");", "0"));
			}
		}
		else 
		{
			Runnable task = new Runnable() {
				@Override
				public void run() {
					AlertDialog.Builder builder = new AlertDialog.Builder(_appInstance);
					builder.setMessage("您当前的网络不可用，请打开网络重新登录游戏")
							.setTitle("提示")
							.setIcon(android.R.drawable.ic_dialog_info)
							.setPositiveButton("确认", new DialogInterface.OnClickListener() {
							@Override
								public void onClick(DialogInterface dialog, int which) {
									Intent intent = null;
									//判断手机系统的版本  即API大于10 就是3.0或以上版本 
							        if(android.os.Build.VERSION.SDK_INT > 10){
							        	intent = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
							        }else{
							        	intent = new Intent();
							            ComponentName component = new ComponentName("com.android.settings",
							            	"com.android.settings.WirelessSettings");
							            intent.setComponent(component);
							            intent.setAction("android.intent.action.VIEW");
							        }
							        _appInstance.startActivity(intent);
							        // The process exits right after startActivity returns, so the
							        // game does not keep running behind the settings screen.
							        System.exit(0);
								}
							});
					builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
		                public void onClick(DialogInterface dialog, int which) {  
		                	System.exit(0);  
		                }
		            });  
					builder.show();
				}
			};
			_appInstance.runOnUiThread(task);
		}
	}

	/**
	 * Writes to standard output, which Android sends to logcat.
	 */
	public static void print(String text) {
		System.out.println(text);
	}

	// 设置下载新包二次确认对话框文字
	public static void setDownLoadNewPackageText(String title,String message){
		// Takes effect for the next downloadNewPackage dialog; one already shown keeps its text.
		titleText = title;
		messageText = message;
	}

	/**
	 * Sets the quit dialog's title and button labels; confirmText is also the label of the
	 * download dialog's button.
	 */
	public static void setQuitText (String quit,String confirm,String cancel) {
		quitText = quit;
		confirmText = confirm;
		cancelText = cancel;
	}
}
