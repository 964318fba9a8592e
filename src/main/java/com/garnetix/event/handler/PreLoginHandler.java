/*
 * Handles a PreLoginEvent the same way: result 0 finishes the request and then hands the event's
 * data to onSuccess, 1 calls onCancel and 2 calls onFailed before finishing it.
 */
package com.garnetix.event.handler;

import com.garnetix.engine.controller.EngineController;
import com.garnetix.event.Handle;
import com.garnetix.event.PreLoginEvent;

/**
 * <p>预登录结果接口</p>
 *
 */
public abstract class PreLoginHandler implements OnceEventHandler {
	@Handle(PreLoginEvent.class)
	private void onPreLogin(PreLoginEvent event) {
		// Codes other than 0, 1 and 2 call nothing and leave the request unfinished.
		switch (event.getResult()) {
		case 0:
			EngineController.getInstance().finishRequest();
			onSuccess(event.getData());
			break;
		case 1:
			onCancel();
			EngineController.getInstance().finishRequest();
			break;
		case 2:
			onFailed();
			EngineController.getInstance().finishRequest();
			break;
		}
	}

	protected abstract void onCancel();

	protected abstract void onFailed();

	protected abstract void onSuccess(String data);
}
