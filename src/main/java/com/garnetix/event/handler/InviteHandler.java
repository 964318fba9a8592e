/*
 * Base for invite callbacks. Its private @Handle method receives an InviteEvent and first calls
 * finishRequest on the engine controller. It then maps the result code to one of three hooks that
 * a subclass implements.
 */
package com.garnetix.event.handler;

import com.garnetix.engine.controller.EngineController;
import com.garnetix.event.Handle;
import com.garnetix.event.InviteEvent;

/**
 * <p>邀请结果接口</p>
 *
 */
public abstract class InviteHandler implements OnceEventHandler {
	@Handle(InviteEvent.class)
	private void onInvite(InviteEvent event) {
		EngineController.getInstance().finishRequest();
		// Code 0 passes the event data to onSuccess, 1 calls onCancel and 2 calls onFailed. Any
		// other code calls no hook, although the request was already finished.
		switch (event.getResult()) {
		case 0:
			onSuccess(event.getData());
			break;
		case 1:
			onCancel();
			break;
		case 2:
			onFailed();
			break;
		}
	}

	protected abstract void onCancel();

	protected abstract void onFailed();

	protected abstract void onSuccess(String data);
}
