/*
 * Sends a login type and query string to the user center's pre-login endpoint with no progress
 * dialog. Subclasses receive the reply's data object, or the error code with its message.
 */
package com.garnetix.network;

import android.content.Context;

import org.json.JSONObject;

public abstract class PreLoginRequest extends GarnetixRequest {

    public PreLoginRequest(Context context, String type, String queryString) {
        setRequestAddress(NetworkUtil.getApiUrl("user") + "/api/usercenter/pre_login");

        addParam("type", type);
        addParam("query_string", queryString);

        enableProgressDialog(false);

        setResponse(new com.garnetix.network.Response() {
            @Override
            public void onResponse(Result result) {
                int ret = result.getCode();
                JSONObject data = result.getData();

                if (ret == NetworkCode.NO_ERROR) {
                    // The executor reads data with optJSONObject, so it is null when the reply has
                    // no data object.
                    onPreLoginSuccess(data);
                } else {
                    onPreLoginFailed(ret, NetworkUtil.getErrorMessage(ret));
                }
            }
        });
    }

    protected abstract void onPreLoginSuccess(JSONObject data);

    protected abstract void onPreLoginFailed(int ret, String msg);
}
