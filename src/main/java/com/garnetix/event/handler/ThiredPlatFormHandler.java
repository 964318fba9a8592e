/*
 * Dispatches a ThiredPlatFormEvent to one of five abstract callbacks by its result constant:
 * success with the event's data, failure, platform disabled, platform not supported, or user
 * cancel. Each matched case also calls finishRequest on the EngineController singleton.
 */
package com.garnetix.event.handler;

import com.garnetix.engine.controller.EngineController;
import com.garnetix.event.Handle;
import com.garnetix.event.ThiredPlatFormEvent;

/**
 * <p> 第三方平台处理接口，包含取消、失败回调</p>
 *
 */
public abstract class ThiredPlatFormHandler implements OnceEventHandler {
	@Handle(ThiredPlatFormEvent.class)
	private void onPlatForm(ThiredPlatFormEvent event) {
		// Only success finishes the request before its callback; the other four cases call back
		// first. A result equal to none of the constants does nothing at all.
		switch (event.getResult()) {
		case ThiredPlatFormEvent.SUCCESS:
			EngineController.getInstance().finishRequest();
			ThiredPlatFormHandler.this.onSuccess(event.getData());
			break;
		case ThiredPlatFormEvent.FAILED:
			ThiredPlatFormHandler.this.onFailed();
			EngineController.getInstance().finishRequest();
			break;
		case ThiredPlatFormEvent.PLATFORM_DISABLED:
			ThiredPlatFormHandler.this.onPlatformDisabled();
			EngineController.getInstance().finishRequest();
			break;
		case ThiredPlatFormEvent.PLATFORM_NOT_SUPPORT:
			ThiredPlatFormHandler.this.onPlatformNotSupport();
			EngineController.getInstance().finishRequest();
			break;
		case ThiredPlatFormEvent.USER_CANCEL:
			ThiredPlatFormHandler.this.onCancel();
			EngineController.getInstance().finishRequest();
			break;
		}
	}

	protected abstract void onCancel();

	protected abstract void onFailed();

	protected abstract void onPlatformDisabled();

	protected abstract void onPlatformNotSupport();

	protected abstract void onSuccess(String data);
}
