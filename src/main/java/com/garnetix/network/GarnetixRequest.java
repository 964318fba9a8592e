/*
 * Base for the SDK's requests: it adds app, language, channel and version parameters, shows and
 * hides a loading dialog around the connection, signs all parameters into one "a" field before
 * sending, and retries once. The constructor registers its own handler with NetworkRequest, while
 * the overridden setResponse only stores the subclass handler in realResponse, so every result
 * passes through the retry check first. When the address contains "garnetix.com" and the code is a
 * timeout, unknown server, unknown host or JSON parse error, the first such result triggers one
 * resend; any other result, or a second failure, goes to realResponse.
 */
package com.garnetix.network;

import android.util.Log;

import com.garnetix.engine.controller.EngineController;
import com.garnetix.engine.manager.impl.UserInfoStore;
import com.garnetix.logging.DeviceLogger;
import com.garnetix.utils.Logger;
import com.garnetix.utils.GarnetixString;

public class GarnetixRequest extends NetworkRequest {

    /**
     * Stays true until a retry starts; it both limits retries to one and tells onConnectStart
     * whether the parameters still need signing.
     */
    private boolean firstConnect = true;
    protected static final String TAG = "movgarequest";



    protected String POST_DATA_KEY = "a";

    private Response realResponse;

    protected DeviceLogger logUtil = new DeviceLogger();

    private boolean needRetry(Response.Result result) {
        String host = this.requestAddress;
        int pos = host.indexOf("garnetix.com");
        if (pos == -1) {
            return false;
        }
        logUtil.write("GarnetixRequest----check----needRetry---" + result.getCode());

        if (result.getCode() == NetworkCode.NETWORK_TIMED_OUT || result.getCode() == NetworkCode.UNKNOWN_SERVER_ERROR || result.getCode() == NetworkCode.UNKNOWN_HOST_ERROR || result.getCode() == NetworkCode.PARSE_JSON_ERROR) {
            return true;
        }
        return false;
    }

    public GarnetixRequest() {

        addParam("app_id", EngineController.getInstance().getAppId());
        addParam("lang", EngineController.getInstance().getLang());
        addParam("channel_id", EngineController.getInstance().getChannelId());
        addParam("app_version", EngineController.getInstance().getDeviceInfo().app_version);
        addParam("sdk_version", EngineController.sdkVersion);

        logUtil.write("GarnetixRequest() init------");

        super.setResponse(new Response() {

            @Override
            public void onResponse(Result result) {
                logUtil.write("GarnetixRequest-----response---" + needRetry(result) + "--" + firstConnect);
                if (needRetry(result) && firstConnect) {
                    // Clearing the flag before connect() matters: the resend's onConnectStart then
                    // skips signing, because paramMap already holds only the signed "a" value, and
                    // a second failure is passed on instead of looping. For example, a timeout
                    // (code 2) retries once, and a second timeout reaches realResponse.
                    firstConnect = false;
                    setRequestAddress(fixHostAddress(requestAddress));
                    connect();
                    logUtil.write("GarnetixRequest-----response---retry");

                } else {
                    Log.e("", "realResponse = " + realResponse);
                    logUtil.write("GarnetixRequest-----response--else---" + realResponse);
                    realResponse.onResponse(result);
                }

            }
        });
    }

    @Override
    public NetworkRequest setResponse(Response response) {
        // The shown subclasses call this from their constructors after the base constructor has
        // run, so their handler is kept here rather than replacing the retry handler.
        this.realResponse = response;
        return this;
    }

    public NetworkRequest setLoadingString(String loadingString) {
        this.loadingString = loadingString;
        return this;
    }

    protected String loadingString = GarnetixString.network_loading_loading;//正在加载中。。。

    public void enableProgressDialog(boolean enabled) {
        showProgressDialog = enabled;
    }

    protected boolean showProgressDialog = true;//显示进度条

    @Override
    protected void onConnectStart() {
        super.onConnectStart();
        if (showProgressDialog)
            EngineController.getInstance().showLoading(GarnetixRequest.this.loadingString);
        if (firstConnect) {

            // udid is added only when the caller has not already set one.
            String udid = paramMap.get("udid");
            if (udid == null) {
                addParam("udid", EngineController.getInstance().getDeviceInfo().getUdid());
            }
            // The signature covers the address and every parameter, including udid, so udid has to
            // be added before this point.
            String result = NetworkUtil.signRequest(getRequestAddress(), paramMap);
            paramMap.clear();
            paramMap.put(POST_DATA_KEY, result);
        }
    }

    @Override
    protected void onConnectStop() {
        super.onConnectStop();
        if (showProgressDialog) {
            EngineController.getInstance().hideLoading();
        }
    }

    private String fixHostAddress(String hostAddr) {
        return hostAddr;
    }

    protected String getShareToken() {

        //login 接口调用返回成功后需要设置sharetoken= null；
        UserInfoStore userInfoStore = new UserInfoStore(EngineController.getInstance().getContext());
        String shareToken = userInfoStore.getShareTokenInviter(EngineController.getInstance().getContext());
        Logger.debug("sharetoken ===>" + shareToken);
        // A missing share token is sent as an empty string.
        return shareToken == null ? "" : shareToken;

    }

    protected void setShareTokenEmpty() {
        UserInfoStore userInfoStore = new UserInfoStore(EngineController.getInstance().getContext());
        userInfoStore.setShareTokenInviter("",EngineController.getInstance().getContext());
    }

    public String getLoadingString() {
        return loadingString;
    }

    public boolean isShowProgressDialog() {
        return showProgressDialog;
    }
}
