// Stand-in for the Facebook SDK's GameRequestDialog: the invite screen reports to the registered callback later
// on the main looper, success unless a test's own Outcome.GAME_REQUEST call says otherwise.
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.Outcome;
import com.facebook.share.model.GameRequestContent;

import java.util.concurrent.Callable;

public class GameRequestDialog {
	public static final class Result {
		private Result() {
		}
	}

	private FacebookCallback<Result> callback;

	public GameRequestDialog(Activity activity) {
	}

	/**
	 * The callbackManager is ignored; no onActivityResult routing here.
	 */
	public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> callback) {
		this.callback = callback;
	}

	public void show(GameRequestContent content) {
		Outcome.GAME_REQUEST.deliver(callback, new Callable<Result>() {
			@Override
			public Result call() {
				return new Result();
			}
		});
	}
}
