package com.peltetra.framework;

/**
 * The game role that InterfaceUser.setGameUserInfo binds to the account.
 */
public class GameUserInfo {
	/**
	 * Public fields, null until the caller sets them.
	 */
	public String zoneID;
	public String gameUserName;
	public String gameUserID;
}
