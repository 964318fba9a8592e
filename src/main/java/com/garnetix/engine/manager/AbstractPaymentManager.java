/*
 * Runs a payment request: requestPay keeps the calling activity behind a soft reference, registers
 * the caller's handler with the event manager and hands the request to the subclass's doPay. The
 * subclass reports the outcome through one of the notify methods, and each one dispatches a
 * PaymentEvent with its own result code. Only a success carries the order and product ids.
 */
package com.garnetix.engine.manager;

import android.app.Activity;

import com.garnetix.engine.controller.EngineController;
import com.garnetix.event.PaymentEvent;
import com.garnetix.event.handler.PaymentHandler;
import com.garnetix.manager.PaymentManager;

import java.lang.ref.SoftReference;

/**
 * 支付流程：记录发起支付的Activity，注册结果处理器，再由子类完成支付并通知结果。
 */
public abstract class AbstractPaymentManager implements PaymentManager {
	private SoftReference<Activity> activityRef;

	@Override
	public void requestPay(Activity activity, PaymentRequest request, PaymentHandler handler) {
		activityRef = new SoftReference<Activity>(activity);
		// Registered before doPay, so the handler is already in place if doPay reports a result at
		// once; a null handler is skipped.
		if (handler != null) {
			EngineController.getInstance().getEventManager().register(handler);
		}
		doPay(request);
	}

	protected abstract void doPay(PaymentRequest request);

	protected Activity getActivityContext() {
		// Null before any request has been made, or once the activity has been collected.
		return activityRef == null ? null : activityRef.get();
	}

	protected void notifyPaySuccess(String orderId, String productId) {
		notifyPayment(new PaymentEvent(PaymentEvent.SUCCESS, orderId, productId));
	}

	protected void notifyCancelPay() {
		notifyPayment(new PaymentEvent(PaymentEvent.USER_CANCEL, null, null));
	}

	protected void notifyUserTokenUnavailable() {
		notifyPayment(new PaymentEvent(PaymentEvent.USER_TOKEN_UNAVAILABLE, null, null));
	}

	protected void notifyPayFailed() {
		notifyPayment(new PaymentEvent(PaymentEvent.FAILED, null, null));
	}

	private void notifyPayment(PaymentEvent event) {
		EngineController.getInstance().getEventManager().dispatch(event);
	}
}
