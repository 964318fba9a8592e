/*
 * Holds the HTTP adapter factory given to its constructor.
 */
package com.welrano.utils.network;

public class InitiateRequest {
    private HttpAdapterFactory adapterFactory;

    public InitiateRequest(HttpAdapterFactory adapterFactory) {
        this.adapterFactory = adapterFactory;
    }
}
