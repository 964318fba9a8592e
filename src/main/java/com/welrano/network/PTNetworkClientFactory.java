/*
 * Returns a new PTNetworkClientURLConnectionImpl on each call; no client is cached or shared.
 */
package com.welrano.network;

public class PTNetworkClientFactory {

    public static PTNetworkClient newClient() {
        return new PTNetworkClientURLConnectionImpl();
    }
}
