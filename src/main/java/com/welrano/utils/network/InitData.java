/*
 * Pairs an InitiateRequest with an HTTP adapter factory; the constructor stores both as given.
 */
package com.welrano.utils.network;

public class InitData {
    private InitiateRequest initiateRequest;
    private HttpAdapterFactory adapterFactory;

    public InitData(InitiateRequest initiateRequest, HttpAdapterFactory adapterFactory) {
        this.initiateRequest = initiateRequest;
        this.adapterFactory = adapterFactory;
    }
}
