/*
 * Holds the logged-in user's ID, ID prefix, sign, login time and custom data as final strings, set
 * once by the constructor and only read afterwards.
 */
package com.peltetra.framework.controller.info;

/**
 * The logged-in user as the login server confirmed it.
 */
public class UserInfo {
	private final String userId;
	private final String prefix;
	private final String rsdkSign;
	private final String rsdkLoginTime;
	private final String customData;

	/**
	 * Stores the arguments as given, nulls included. All five are strings, so two swapped
	 * arguments still compile.
	 */
	public UserInfo(String userId, String prefix, String rsdkSign, String rsdkLoginTime, String customData) {
		this.userId = userId;
		this.prefix = prefix;
		this.rsdkSign = rsdkSign;
		this.rsdkLoginTime = rsdkLoginTime;
		this.customData = customData;
	}

	public String getUserId() { return userId; }
	public String getPrefix() { return prefix; }
	public String getRsdkSign() { return rsdkSign; }
	public String getRsdkLoginTime() { return rsdkLoginTime; }
	public String getCustomData() { return customData; }
}
