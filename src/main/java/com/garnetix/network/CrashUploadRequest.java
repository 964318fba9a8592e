/*
 * Sends a crash report to the pingback error endpoint on a background thread. It builds a plain
 * NetworkRequest, not a GarnetixRequest, so there is no retry, progress dialog or automatic
 * signing. upload adds the common parameters itself, signs them into the single "a" field, and
 * logs whatever the server returns.
 */
package com.garnetix.network;

import android.util.Log;

import java.util.Map;

public class CrashUploadRequest extends CommonParamsProvider {

    private String reportUrl;
    private String requestBody;


    private NetworkRequest request;
    Map<String,String> reportParams;
    public CrashUploadRequest(Map<String,String> reportParams) {
        reportUrl = NetworkUtil.getApiUrl("") +  "/api/pingback/error_report";
        request = new NetworkRequest();
        request.setRequestAddress(reportUrl);
        this.reportParams = reportParams;
    }

    /** Sends the report on a thread of its own, which ends once the server has answered. */
    public Thread upload(){
        Thread uploadThread = new Thread(){
            @Override
            public void run() {
                super.run();
                Log.i("CrashUploadRequest ", "CrashUploadRequest======");
                reportParams = addCommonParams(reportParams, false);
                requestBody = NetworkUtil.signRequest(request.getRequestAddress(), reportParams);
                request.addParam("a", requestBody);
                Log.i("CrashUploadRequest ", "makeDataString======");
                request.setResponse(new Response() {
                    @Override
                    public void onResponse(Result result) {
                        Log.i("CrashUploadRequest", result.getCode() + "--" + result.getData());
                    }
                });
                NetworkClient client = NetworkClientFactory.create();
                // Connecting on the current thread keeps the whole exchange, response callback
                // included, inside uploadThread, so a caller that joins the returned thread waits
                // for the answer.
                client.setUseThread(false);
                client.connect(request);
                Log.i("CrashUploadRequest ", "connect======");
            }
        };
        uploadThread.start();
        return uploadThread;
    }

}
