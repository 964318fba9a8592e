// Stand-in for the Facebook SDK's ShareApi: shares without a dialog; the result (success unless a test's own
// Outcome.SHARE call says otherwise) reaches the callback later on the main looper. Nothing is posted anywhere:
// each shared content is kept in SHARED.
package com.facebook.share;

import com.facebook.FacebookCallback;
import com.facebook.Outcome;
import com.facebook.share.model.ShareContent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

public final class ShareApi {
	public static final List<ShareContent> SHARED = Collections.synchronizedList(new ArrayList<ShareContent>());

	private ShareApi() {
	}

	/**
	 * Needs no access token here, unlike the SDK.
	 */
	public static void share(ShareContent content, FacebookCallback<Sharer.Result> callback) {
		SHARED.add(content);
		Outcome.SHARE.deliver(callback, new Callable<Sharer.Result>() {
			@Override
			public Sharer.Result call() {
				return new Sharer.Result();
			}
		});
	}
}
