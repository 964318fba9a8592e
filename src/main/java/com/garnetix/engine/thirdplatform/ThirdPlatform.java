/*
 * Contract each sign-in platform meets: name lookup, login, logout and bind requests, config
 * parameters, and icon and login-text resources.
 */
package com.garnetix.engine.thirdplatform;

import com.garnetix.utils.NotProguard;

public interface ThirdPlatform extends NotProguard
{
	String getName();
	void requestLogin(LoginCallback callBack);
    void requestLogout();
	void requestBind();

	boolean isSupportGoogle();
	
	int getResourceLoginText();
	
	int getIconResource();
	
	String getParam(String key);
	
	public interface LoginCallback
	{
		public void onLoginSuccess();
		public void onLoginFailed();
	}
}
