package com.peltetra.Util;

/**
 * Answer of a request to the framework's login or order server.
 */
public interface SdkHttpListener {
	/**
	 * The answer body as received.
	 */
	void onResponse(String response);

	/**
	 * Called in place of onResponse on failure. No detail is passed.
	 */
	void onError();
}
