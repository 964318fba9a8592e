package com.peltetra.framework.controller;

import com.peltetra.framework.controller.info.UserInfo;

/**
 * Login results; the listener given to login also gets account switch and custom function results.
 */
public interface LoginListener {
	void onLoginSuccess(UserInfo userInfo);

	void onLoginFail(String msg);

	void onLoginCancel(String msg);

	void onAccountSwitchSuccess(String msg);

	void onAccountSwitchFail(String msg);

	void onAccountSwitchCancel(String msg);

	/**
	 * RSDKPlatform sends no action code to the three anti-addiction methods or to
	 * onAccountSwitchCancel. Unmapped codes arrive as custom callbacks.
	 */
	void onAntiAddictionQueryAdult(String msg);

	void onAntiAddictionQueryNoAdult(String msg);

	void onAntiAddictionQueryNoCertification(String msg);

	void onCustomFunctionCallbak(String functionType, String functionParam);
}
