package com.peltetra.framework;

/**
 * Result of a plugin step (init, login, bind) as an action code and a message.
 */
public interface ILoginCallback {
	/**
	 * code is the action code. Success and failure come through separate methods.
	 */
	void onSuccessed(int code, String msg);

	void onFailed(int code, String msg);
}
