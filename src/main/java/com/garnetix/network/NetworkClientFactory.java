/*
 * Each call returns a fresh HttpRequestExecutor, so setUseThread affects only that instance.
 */
package com.garnetix.network;

public class NetworkClientFactory {


	public static NetworkClient create() {
			return new HttpRequestExecutor();
	}

}
