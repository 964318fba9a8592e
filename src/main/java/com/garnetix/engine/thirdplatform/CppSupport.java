/*
 * Forwards login, logout and user-switch requests to the user manager of the GarnetixPlatform
 * singleton, passing null for each listener argument, and declares native hooks for init and for
 * login and recharge outcomes.
 */
package com.garnetix.engine.thirdplatform;

import android.app.Activity;

import com.garnetix.engine.GarnetixPlatform;

public class CppSupport 
{
	// 调用c++接口
	private native void nativeInit();
	private native void nativeNotifyLoginSuccess();
	private native void nativeNotifyLoginFailed();
	private native void nativeNotifyRechargeSuccess();
	private native void nativeNotifyRechargeFailed();
	
	public void requestLogin(Activity activity) 
	{
		GarnetixPlatform.getInstance().getUserManager().requestFast(activity, null);
	}
	
	public void requestLogout() 
	{
		GarnetixPlatform.getInstance().getUserManager().requestLogout(null);
	}
	
	public void requestSwitchUser(Activity activity) 
	{
		GarnetixPlatform.getInstance().getUserManager().requestSwitchUser(activity, null, false);
	}
}
