/*
 * Shared flow for user requests: most public requests keep the calling activity behind a soft
 * reference, register the caller's handler with the event manager, then call a subclass hook or
 * open the upgrade or bind-email screen through LoginManager. The active user always comes from
 * EngineController's accountInfo. Subclasses choose between password login and token login by
 * calling requestAutoLogin, and they read the activity back with getActivityContext.
 */
package com.garnetix.engine.manager;

import android.app.Activity;
import android.text.TextUtils;

import com.garnetix.engine.controller.EngineController;
import com.garnetix.entity.User;
import com.garnetix.event.UserLoginEvent;
import com.garnetix.event.UserLogoutEvent;
import com.garnetix.event.handler.BindEmailHandler;
import com.garnetix.event.handler.EventHandler;
import com.garnetix.event.handler.SwitchUserHandler;
import com.garnetix.event.handler.UserLoginHandler;
import com.garnetix.event.handler.UserLogoutHandler;
import com.garnetix.event.handler.UserUpgradeHandler;
import com.garnetix.manager.UserManager;
import com.garnetix.network.BindGameUserRequest;
import com.garnetix.network.LoginWithTokenRequest;

import java.lang.ref.SoftReference;

/**
 * 用户管理流程：记录发起请求的Activity并注册结果处理器，具体界面由子类打开。
 */
public abstract class AbstractUserManager implements UserManager {
	private SoftReference<Activity> activityRef;

	@Override
	public void requestFast(Activity activity, UserLoginHandler handler) {
		start(activity, handler);
		doFastLogin();
	}

	@Override
	public void requestLogout(UserLogoutHandler handler) {
		register(handler);
		// The user is read before doLogout so the success event can still carry it; with no user,
		// result 1 is dispatched and doLogout is not called.
		User user = getActiveUser();
		if (user == null) {
			EngineController.getInstance().getEventManager().dispatch(new UserLogoutEvent(1, null));
			return;
		}
		doLogout();
		EngineController.getInstance().getEventManager().dispatch(new UserLogoutEvent(0, user));
	}

	@Override
	public void requestSwitchUser(Activity activity, SwitchUserHandler handler, boolean isCloseWindow) {
		start(activity, handler);
		doSwitchUser(isCloseWindow);
	}

	@Override
	public void requestUpgrade(Activity activity, UserUpgradeHandler handler) {
		start(activity, handler);
		EngineController.getInstance().getLoginManager().showUpgrade(activity);
	}

	@Override
	public void bindEmail(Activity activity, BindEmailHandler handler) {
		start(activity, handler);
		EngineController.getInstance().getLoginManager().showBindEmail(activity);
	}

	@Override
	public void bindGameUserInfo(GameUserInfo info) {
		// When no user is logged in, nothing is sent and the info is dropped.
		if (getActiveUser() != null) {
			new BindGameUserRequest(EngineController.getInstance().getContext(), info).connect();
		}
	}

	@Override
	public User getActiveUser() {
		return EngineController.getInstance().getAccountInfo().getUser();
	}

	private void start(Activity activity, EventHandler handler) {
		// Replaced on every request, so getActivityContext returns the activity of the latest one.
		activityRef = new SoftReference<Activity>(activity);
		register(handler);
	}

	private void register(EventHandler handler) {
		if (handler != null) {
			EngineController.getInstance().getEventManager().register(handler);
		}
	}

	/**
	 * 自动登录：保存了密码的账号（游客、Garnetix账号）用账号密码登录；只保存了登录令牌的账号（第三方登录）用令牌登录。
	 */
	protected void requestAutoLogin() {
		AccountInfo account = EngineController.getInstance().getAccountInfo();
		// Password login is chosen when a password is saved or when no token is saved; the token
		// path runs only with an empty password and a non-empty token, for example password ""
		// with a saved token.
		if (!TextUtils.isEmpty(account.getPassword()) || TextUtils.isEmpty(account.getLoginToken())) {
			EngineController.getInstance().getLoginManager().autoLogin();
			return;
		}
		new LoginWithTokenRequest(account.getUserId(), account.getLoginToken()) {
			@Override
			protected void onLoginWithTokenSuccess(String userId, String displayName, String loginToken,
					String tpName, String tpProfileId, String userType, String extraData) {
				EngineController.getInstance().loginSuccess(userId, displayName, loginToken, tpName, tpProfileId,
						userType, extraData);
			}

			@Override
			protected void onLoginWithTokenFailed(int ret, String msg) {
				EngineController.getInstance().showToast(msg);
				// Result 2 marks failure, with no user, and is sent after the server message has
				// been shown.
				EngineController.getInstance().getEventManager().dispatch(new UserLoginEvent(2, null));
			}
		}.connect();
	}

	protected Activity getActivityContext() {
		return activityRef == null ? null : activityRef.get();
	}

	protected abstract void doLogin();

	protected abstract void doLogout();

	protected abstract void doSwitchUser(boolean isCloseWindow);

	protected abstract void doLoginSwitchUser();

	protected abstract void doFastLogin();
}
