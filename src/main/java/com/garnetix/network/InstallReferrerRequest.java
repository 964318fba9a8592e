/*
 * Reports the install referrer to the pingback endpoint from a background thread. The constructor
 * fixes the address and reads the run configuration from XML. reportInstallReferrer makes sure an
 * engine controller exists, adds the common parameters, signs them into the single "a" field and
 * sends with a plain NetworkRequest. When the server answers with any code but NO_ERROR, the
 * referrer is saved in shared preferences.
 */
package com.garnetix.network;

import android.content.Context;
import android.util.Log;

import com.garnetix.engine.GarnetixApplication;
import com.garnetix.engine.GarnetixRunConfig;
import com.garnetix.engine.controller.EngineController;

import java.util.Map;

public class InstallReferrerRequest extends CommonParamsProvider {

    private String referrerUrl;
    private String referrerBody;


    private NetworkRequest request;
    private Map<String, String> referrerParams;

    GarnetixRunConfig runConfig;
    public InstallReferrerRequest(Map<String, String> referrerParams, Context context) {
        referrerUrl = NetworkUtil.getApiUrl("") + "/api/pingback/install_referrer";
        request = new NetworkRequest();
        request.setRequestAddress(referrerUrl);
        this.referrerParams = referrerParams;
        runConfig = GarnetixRunConfig.initFromXML(context);
    }

    public void reportInstallReferrer(){
        new Thread(){
            @Override
            public void run() {
                super.run();

                Context context = runConfig.getContext();
                // The application context must be a GarnetixApplication, or the cast throws.
                EngineController engineController = ((GarnetixApplication)context.getApplicationContext()).getGarnetixControllerInstance();
                if (engineController == null) {

                    // When the application has no controller yet, one is initialised from the XML
                    // run configuration before the common parameters are added.
                    EngineController.init(runConfig);
                }

                referrerParams = addCommonParams(referrerParams, false);
                referrerBody = NetworkUtil.signRequest(request.getRequestAddress(), referrerParams);
                request.addParam("a", referrerBody);
                request.setResponse(new Response() {
                    @Override
                    public void onResponse(Result result) {
                        Log.e("Install Referrer ", result.getCode() + "--" + result.getData());
                        if (result.getCode() != NetworkCode.NO_ERROR) {
                            // not delivered: kept for the next open pingback (android_referrer)
                            runConfig.getContext().getSharedPreferences("GarnetixReferrer", Context.MODE_PRIVATE).edit()
                                    .putString("Referrer", referrerParams.get("referrer")).commit();
                        }
                    }
                });
                // The default client runs the exchange on yet another thread with its 21-second
                // watchdog, and connect returns at once, so this thread does not wait for the
                // response.
                NetworkClientFactory.create().connect(request);
            }
        }.start();

    }

}
