/*
 * Base for payment callbacks. A private method marked @Handle for PaymentEvent first finishes the
 * engine's pending request. It then calls at most one of five abstract hooks, chosen by the
 * event's result constant; a subclass supplies all five.
 */
package com.garnetix.event.handler;

import com.garnetix.engine.controller.EngineController;
import com.garnetix.event.Handle;
import com.garnetix.event.PaymentEvent;

/**
 * <p>支付结果接口</p>
 *
 */
public abstract class PaymentHandler implements OnceEventHandler {
	@Handle(PaymentEvent.class)
	private void onPayment(PaymentEvent event) {
		EngineController.getInstance().finishRequest();
		// Only the success hook receives the whole event. A result that matches none of the five
		// constants calls no hook, although the request is already finished.
		switch (event.getResult()) {
		case PaymentEvent.SUCCESS:
			onPaymentSuccess(event);
			break;
		case PaymentEvent.USER_CANCEL:
			onUserCancel();
			break;
		case PaymentEvent.USER_TOKEN_UNAVAILABLE:
			onUserTokenUnavailable();
			break;
		case PaymentEvent.FAILED:
			onPaymentFailed();
			break;
		case PaymentEvent.SERVER_ERROR:
			onServerError();
			break;
		}
	}

	protected abstract void onPaymentSuccess(PaymentEvent event);

	protected abstract void onUserCancel();

	protected abstract void onPaymentFailed();

	protected abstract void onUserTokenUnavailable();

	protected abstract void onServerError();
}
