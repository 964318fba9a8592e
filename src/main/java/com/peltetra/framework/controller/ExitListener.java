package com.peltetra.framework.controller;

/**
 * onGameExit: the game asks the player itself; onSdkExit: the SDK has already asked.
 */
public interface ExitListener {
	/**
	 * RSDKPlatform.exit calls only this method, and calls it on the main thread.
	 */
	void onGameExit();

	void onSdkExit();
}
