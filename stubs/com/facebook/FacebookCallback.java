// Stand-in for the Facebook SDK's FacebookCallback: how the login, share and game request screens report back.
package com.facebook;

public interface FacebookCallback<T> {
	void onSuccess(T result);

	void onCancel();

	void onError(FacebookException error);
}
