/*
 * Routes a BindEmailEvent's result code to an abstract callback and finishes the engine request in
 * each matched case: 0 passes the event's data to onSuccess, 1 cancels and 2 fails.
 */
package com.garnetix.event.handler;

import com.garnetix.engine.controller.EngineController;
import com.garnetix.event.BindEmailEvent;
import com.garnetix.event.Handle;

public abstract class BindEmailHandler implements OnceEventHandler {
	@Handle(BindEmailEvent.class)
	private void onBindEmail(BindEmailEvent event) {
		// Other codes are ignored. finishRequest runs before onSuccess but after onCancel and
		// onFailed.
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
