/*
 * Base for logout callbacks. After the engine's pending request is finished, result 0 hands the
 * logged-out user to onLogoutSuccess. Every other result, not one fixed code, goes to
 * onUserNotLogin.
 */
package com.garnetix.event.handler;

import com.garnetix.engine.controller.EngineController;
import com.garnetix.entity.User;
import com.garnetix.event.Handle;
import com.garnetix.event.UserLogoutEvent;

/**
 * <p>注销结果接口</p>
 *
 */
public abstract class UserLogoutHandler implements OnceEventHandler {
	@Handle(UserLogoutEvent.class)
	private void onUserLogout(UserLogoutEvent event) {
		EngineController.getInstance().finishRequest();
		if (event.getResult() == 0) {
			onLogoutSuccess(event.getUser());
		} else {
			onUserNotLogin();
		}
	}

	protected abstract void onUserNotLogin();

	protected abstract void onLogoutSuccess(User user);
}
