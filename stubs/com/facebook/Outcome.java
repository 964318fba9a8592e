// Part of the Facebook SDK stand-in (no class of the SDK): how the next login, share or game request ends.
// Each succeeds unless a test's own call says otherwise first, e.g. Outcome.LOGIN.cancelNext() or
// Outcome.SHARE.failNext("network error"); the setting holds for that one call. The result reaches the callback
// later on the main looper, as the service's screen answers after it closes.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;

public final class Outcome {
	/** LoginManager.logInWithReadPermissions. */
	public static final Outcome LOGIN = new Outcome();
	/** ShareDialog.show and ShareApi.share. */
	public static final Outcome SHARE = new Outcome();
	/** GameRequestDialog.show. */
	public static final Outcome GAME_REQUEST = new Outcome();

	private static final String CANCEL = "";
	private String next;

	private Outcome() {
	}

	/** Tests only: the next call ends in onCancel. */
	public synchronized void cancelNext() {
		next = CANCEL;
	}

	/** Tests only: the next call ends in onError with this message. */
	public synchronized void failNext(String message) {
		next = message == null || message.isEmpty() ? "error" : message;
	}

	/** Reports the next result to the callback; success makes its result (and its effects) only then. */
	public <T> void deliver(final FacebookCallback<T> callback, final Callable<T> success) {
		final String end;
		synchronized (this) {
			end = next;
			next = null;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (end == null) {
					T result;
					try {
						result = success.call();
					} catch (Exception e) {
						throw new IllegalStateException(e);
					}
					if (callback != null) {
						callback.onSuccess(result);
					}
				} else if (callback == null) {
					return;
				} else if (end.equals(CANCEL)) {
					callback.onCancel();
				} else {
					callback.onError(new FacebookException(end));
				}
			}
		});
	}
}
