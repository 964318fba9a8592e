/*
 * Fetches extra user information for one user id and passes the response data, as JSON text, to
 * the subclass. The constructor sets the address, turns the progress dialog off and routes
 * NO_ERROR to onSuccess and any other code to onFailure. requestUserInfo then builds the
 * parameters and sends.
 */
package com.garnetix.network;

import com.garnetix.engine.controller.EngineController;

import org.json.JSONObject;

public abstract class AdditionalUserInfoRequest extends GarnetixRequest {

    public AdditionalUserInfoRequest() {
        String apiDomainUrl = NetworkUtil.getApiUrl("user");
        this.setRequestAddress(apiDomainUrl+"/api/usercenter/get_additional_userinfos");//设置请求方式地点
        showProgressDialog = false;
        setResponse(new Response() {
            @Override
            public void onResponse(com.garnetix.network.Response.Result result) {
                int code = result.getCode();
                JSONObject jsonObject = result.getData();
                if(code == NetworkCode.NO_ERROR) {
                    AdditionalUserInfoRequest.this.onSuccess(jsonObject.toString());
                } else {
                    AdditionalUserInfoRequest.this.onFailure(code,NetworkUtil.getErrorMessage(code));
                }

            }
        });
    }

    public void requestUserInfo(String userId) {
        // Clearing removes everything set earlier, including the base constructor's app_version
        // and sdk_version and any signed "a" value from a previous send, so each call starts from
        // just these four fields.
        paramMap.clear();
        addParam("app_id", EngineController.getInstance().getAppId());
        addParam("lang", EngineController.getInstance().getLang());
        addParam("channel_id",EngineController.getInstance().getChannelId());
        addParam("user_id", userId);
        connect();
    }

    protected abstract void onSuccess(String userInfo);

    protected abstract void onFailure(int errorCode, String errorMessage);
}
