// Stand-in for the Facebook SDK's LoginManager: the login screen signs in the test user (FacebookSdk.TEST_USER)
// with the permissions asked for and makes that the current token; the result reaches the registered callback
// later on the main looper. A test's own Outcome.LOGIN.cancelNext() / failNext(message) makes the next login
// report onCancel / onError instead. The token stands for the test user (the same user always gets the same one).
package com.facebook.login;

import android.app.Activity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;
import com.facebook.Outcome;

import java.util.Collection;
import java.util.concurrent.Callable;

public class LoginManager {
	private static final LoginManager INSTANCE = new LoginManager();
	private FacebookCallback<LoginResult> callback;

	private LoginManager() {
	}

	public static LoginManager getInstance() {
		return INSTANCE;
	}

	/**
	 * The callbackManager is ignored here; the SDK delivers results through its onActivityResult.
	 */
	public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
		this.callback = callback;
	}

	public void logInWithReadPermissions(Activity activity, final Collection<String> permissions) {
		Outcome.LOGIN.deliver(callback, new Callable<LoginResult>() {
			@Override
			public LoginResult call() {
				String userId = FacebookSdk.TEST_USER[0];
				AccessToken token = new AccessToken("test-token-" + userId, userId, permissions);
				AccessToken.setCurrentAccessToken(token);
				return new LoginResult(token);
			}
		});
	}

	public void logOut() {
		AccessToken.setCurrentAccessToken(null);
	}
}
