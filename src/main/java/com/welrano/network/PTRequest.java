/*
 * Carries one HTTP request's address, method, parameters and response callback, built by chained
 * setters. It also holds three volatile flags that the network client and other threads read.
 * connect hands the request to a client from PTNetworkClientFactory. The client calls
 * onConnectStart and onConnectStop around sending, and interrupt only marks the request so the
 * client skips its callback.
 */
package com.welrano.network;

import java.util.HashMap;
import java.util.Map;

public class PTRequest {
    protected volatile boolean interrupted;
    protected volatile boolean finished;
    protected volatile boolean processing;

    protected String requestAddress;
    protected String requestMethod;
    protected Map<String,String> paramMap;

    protected PTResponse response;

    public PTRequest(){
        paramMap = new HashMap<>();
        // POST is the default; the URLConnection clients may change it to GET on a retry.
        requestMethod = "POST";
        interrupted = false;
        finished = false;
        processing = false;
    }

    public void connect(){
        PTNetworkClientFactory.newClient().connect(this);
    }

    public void interrupt(){
        interrupted = true;
    }

    /**
     * Clears only the flags; the address, parameters, response and a method switched to GET stay
     * as they are.
     */
    public void reset(){
        interrupted = false;
        finished = false;
        processing = false;
    }

    public PTResponse getResponse() {
        return response;
    }

    public String getRequestAddress() {
        return requestAddress;
    }

    public Map<String, String> getParamMap() {
        return paramMap;
    }

    public String getRequestMethod() {
        return requestMethod;
    }

    public boolean isInterrupted() {
        return interrupted;
    }

    public boolean isFinished() {
        return finished;
    }

    public boolean isProcessing() {
        return processing;
    }


    public PTRequest setRequestAddress(String requestAddress) {
        this.requestAddress = requestAddress;
        return this;
    }

    public PTRequest setRequestMethod(String requestMethod) {
        this.requestMethod = requestMethod;
        return this;
    }

    public PTRequest addParam(String key, String value){
        // A repeated key replaces the earlier value.
        paramMap.put(key, value);
        return this;
    }

    public PTRequest addParamAll(Map<String, String> params){
        paramMap.putAll(params);
        return this;
    }

    public PTRequest setResponse(PTResponse response) {
        this.response = response;

        return this;
    }

    protected void onConnectStart(){
        processing = true;
    }

    protected void onConnectStop(){
        processing = false;
        finished = true;
    }
}
