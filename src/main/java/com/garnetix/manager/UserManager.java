/*
 * Declares the account operations the game calls. Five of them take a result handler, getShareUrl
 * answers through a string listener, and bindGameUserInfo and getActiveUser take neither.
 * GameUserInfo holds the server, role name and role id. Its setters return the same object so a
 * caller can chain them, e.g. new GameUserInfo().setServerId(s).setUserId(u).
 */
package com.garnetix.manager;

import android.app.Activity;

import com.garnetix.callback.StringListener;
import com.garnetix.entity.User;
import com.garnetix.event.handler.BindEmailHandler;
import com.garnetix.event.handler.SwitchUserHandler;
import com.garnetix.event.handler.UserLoginHandler;
import com.garnetix.event.handler.UserLogoutHandler;
import com.garnetix.event.handler.UserUpgradeHandler;
import com.garnetix.utils.NotProguard;

/**
 * 用户登录、注销、切换、升级与绑定。
 */
public interface UserManager extends NotProguard {
	void requestFast(Activity activity, UserLoginHandler handler);

	void requestLogout(UserLogoutHandler handler);

	/**
	 * SwitchUserHandler adds nothing to UserLoginHandler, so a switch reports through the same
	 * three login hooks. isCloseWindow is passed along with the request.
	 */
	void requestSwitchUser(Activity activity, SwitchUserHandler handler, boolean isCloseWindow);

	void requestUpgrade(Activity activity, UserUpgradeHandler handler);

	void bindEmail(Activity activity, BindEmailHandler handler);

	void bindGameUserInfo(GameUserInfo info);

	User getActiveUser();

	void getShareUrl(Activity activity, GameUserInfo info, StringListener listener);

	/**
	 * 游戏角色信息
	 */
	class GameUserInfo {
		private String serverId;
		private String username;
		private String userId;

		public GameUserInfo setServerId(String serverId) {
			this.serverId = serverId;
			return this;
		}

		public GameUserInfo setUsername(String username) {
			this.username = username;
			return this;
		}

		public GameUserInfo setUserId(String userId) {
			this.userId = userId;
			return this;
		}

		public String getServerId() {
			return serverId;
		}

		public String getUsername() {
			return username;
		}

		public String getUserId() {
			return userId;
		}
	}
}
