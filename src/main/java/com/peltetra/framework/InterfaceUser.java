/*
 * Declares what the framework asks of an account plugin: login and login state, the user id with
 * and without its prefix, the login user type, the game role to bind, function support checks and
 * version strings.
 */
package com.peltetra.framework;

/**
 * A user (account) plugin; results go to UserWrapper.onActionResult.
 */
public interface InterfaceUser {
	String getPluginId();

	String getPluginVersion();

	String getSDKVersion();

	String getUserID();

	boolean isLogined();

	boolean isSupportFunction(String functionName);

	void login();

	void setGameUserInfo(GameUserInfo userInfo);

	void setDebugMode(boolean debug);

	String getLoginUserType();

	String getUserIDPrefix();

	String getUserIDWithPrefix();
}
