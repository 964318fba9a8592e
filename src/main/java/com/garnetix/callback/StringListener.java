/*
 * Callback that receives a single String message from whoever invokes onMessage.
 */
package com.garnetix.callback;

public interface StringListener {
	public void onMessage(String message);
}
