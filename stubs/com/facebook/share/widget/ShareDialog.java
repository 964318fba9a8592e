// Stand-in for the Facebook SDK's ShareDialog: the share screen is always available (canShow is true); show
// reports to the registered callback later on the main looper, success unless a test's own Outcome.SHARE call
// says otherwise.
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.ShareApi;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;

public class ShareDialog {
	public enum Mode {
		WEB
	}

	private FacebookCallback<Sharer.Result> callback;

	public ShareDialog(Activity activity) {
	}

	public static boolean canShow(Class<? extends ShareContent> contentType) {
		return true;
	}

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
		this.callback = callback;
	}

	public void show(ShareContent content) {
		ShareApi.share(content, callback);
	}

	/**
	 * The mode is ignored, unlike the SDK.
	 */
	public void show(ShareContent content, Mode mode) {
		ShareApi.share(content, callback);
	}
}
