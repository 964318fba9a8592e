/*
 * Holds one HTTP call's address, method, parameters and result handler. Volatile interrupted,
 * finished and processing flags let the network client update its state across threads. The
 * setters return this so calls can be chained, and connect hands the request to the engine's
 * network client.
 */
package com.garnetix.network;

import com.garnetix.engine.controller.EngineController;

import java.util.HashMap;
import java.util.Map;

public class NetworkRequest {
    /**
     * Because this is a HashMap, the order of parameters on the wire is not fixed, and adding a
     * name twice keeps the last value.
     */
    protected Map<String, String> paramMap;
    protected String requestAddress;
    protected String requestMethod;
    protected Response response;

    protected volatile boolean interrupted = false;
    protected volatile boolean finished = false;
    protected volatile boolean processing = false;

    public NetworkRequest() {
        paramMap = new HashMap<String, String>();
        requestMethod = "POST";
    }

    public void connect() {
        EngineController.getInstance().getNetworkClient().connect(this);
    }

    public NetworkRequest setRequestAddress(String requestAddress) {
        this.requestAddress = requestAddress;
        return this;
    }

    public NetworkRequest addParam(String name, String value) {
        paramMap.put(name, value);
        return this;
    }

    public NetworkRequest setResponse(Response response) {
        this.response = response;
        return this;
    }

    public NetworkRequest setRequestMethod(String method) {
        this.requestMethod = method;
        return this;
    }

    /**
     * Clears all three flags so the same object can be connected again.
     */
    public void reset() {
        interrupted = false;
        finished = false;
        processing = false;
    }

    public void interrupt() {
        // Only the flag is set. HttpRequestExecutor checks it before delivering a result, so a
        // call already in flight still runs to the end.
        interrupted = true;
    }

    protected void onConnectStart() {
        processing = true;
    }

    protected void onConnectStop() {
        processing = false;
        finished = true;
    }

    public Map<String, String> getParamMap() {
        return paramMap;
    }

    public String getRequestAddress() {
        return requestAddress;
    }

    public String getRequestMethod() {
        return requestMethod;
    }

    public Response getResponse() {
        return response;
    }

    public boolean isFinished() {
        return finished;
    }

    public boolean isInterrupted() {
        return interrupted;
    }

    public boolean isProcessing() {
        return processing;
    }
}
