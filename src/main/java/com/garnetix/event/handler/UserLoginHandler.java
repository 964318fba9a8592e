/*
 * Base for login callbacks, which the switch-user handler also extends. A private @Handle method
 * for UserLoginEvent maps results 0, 1 and 2 to the success, cancel and failure hooks and finishes
 * the engine's pending request in each case.
 */
package com.garnetix.event.handler;

import com.garnetix.engine.controller.EngineController;
import com.garnetix.entity.User;
import com.garnetix.event.Handle;
import com.garnetix.event.UserLoginEvent;

/**
 * <p>登录结果接口</p>
 *
 */
public abstract class UserLoginHandler implements OnceEventHandler {
	@Handle(UserLoginEvent.class)
	private void onUserLogin(UserLoginEvent event) {
		// On success the request is finished before the hook gets the user; on cancel and failure
		// the hook runs first. Any other result neither calls a hook nor finishes the request.
		switch (event.getResult()) {
		case 0:
			EngineController.getInstance().finishRequest();
			onLoginSuccess(event.getUser());
			break;
		case 1:
			onUserCancel();
			EngineController.getInstance().finishRequest();
			break;
		case 2:
			onLoginFailed();
			EngineController.getInstance().finishRequest();
			break;
		}
	}

	protected abstract void onLoginSuccess(User user);

	protected abstract void onUserCancel();

	protected abstract void onLoginFailed();
}
