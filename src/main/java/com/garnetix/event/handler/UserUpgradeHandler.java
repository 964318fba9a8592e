/*
 * Turns a UserUpgradeEvent into callbacks: result 0 passes the event's User to onUpgradeSuccess, 1
 * calls onUserCancel and 2 calls onUpgradeFailed.
 */
package com.garnetix.event.handler;

import com.garnetix.engine.controller.EngineController;
import com.garnetix.entity.User;
import com.garnetix.event.Handle;
import com.garnetix.event.UserUpgradeEvent;

/**
 * <p>游戏内部升级接口</p>
 *
 */
public abstract class UserUpgradeHandler implements OnceEventHandler {
	@Handle(UserUpgradeEvent.class)
	private void onUserUpgradeHandler(UserUpgradeEvent event) {
		// Every matched case finishes the engine request before its callback. Other codes are
		// ignored.
		switch (event.getResult()) {
		case 0:
			EngineController.getInstance().finishRequest();
			this.onUpgradeSuccess(event.getUser());
			break;
		case 1:
			EngineController.getInstance().finishRequest();
			this.onUserCancel();
			break;
		case 2:
			EngineController.getInstance().finishRequest();
			onUpgradeFailed();
			break;
		}
	}

	protected abstract void onUpgradeFailed();

	protected abstract void onUpgradeSuccess(User user);

	protected abstract void onUserCancel();
}
