/*
 * Logs in as a guest, passing any stored share token, and hands the returned guest credentials to
 * the subclass with the user type "garnetix_guest". Success needs all six fields; a missing one
 * reports PARSE_JSON_ERROR. The stored share token is emptied after every response, success or
 * failure.
 */
package com.garnetix.network;

import android.text.TextUtils;

import com.garnetix.engine.controller.EngineController;
import com.garnetix.utils.Logger;
import com.garnetix.utils.GarnetixString;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class GuestLoginRequest extends GarnetixRequest {

    public GuestLoginRequest() {

        String apiDomainUrl = NetworkUtil.getApiUrl("user");
        this.setRequestAddress(apiDomainUrl + "/api/usercenter/guest_login");//设置请求方式地点

        // The two checks run in order, so the second wins. For an account whose stored user type
        // is non-empty and not "garnetix_guest", the dialog is shown with the login text even when
        // click-none-login turned it off. With an empty or null type, the first check's result
        // stands.
        if (EngineController.getInstance().getAccountInfo().isClickNoneLogin()) {
            enableProgressDialog(false);
        }

        String userType = EngineController.getInstance().getAccountInfo().getUserType();
        if (!"garnetix_guest".equals(userType) && !TextUtils.isEmpty(userType)) {
            enableProgressDialog(true);
            setLoadingString(GarnetixString.network_loading_login);
        }

        addParam("share_token", getShareToken());

        setResponse(new Response() {
            @Override
            public void onResponse(Result result) {
                int code = result.getCode();
                JSONObject jsonObj = result.getData();
                if (code == NetworkCode.NO_ERROR) {
                    try {
                        String userId = jsonObj.getString("user_id");
                        String displayName = jsonObj.getString("display_name");
                        String loginToken = jsonObj.getString("login_token");
                        String username = jsonObj.getString("username");
                        String password = jsonObj.getString("password");
                        String extraData = jsonObj.getString("extra_data");
                        // The user type is fixed here rather than read from the response.
                        GuestLoginRequest.this.onLoginSuccess(username, password, userId, displayName, loginToken, "garnetix_guest",extraData);

                    } catch (JSONException e) {
                        Logger.logException(e);
                        GuestLoginRequest.this.onFailure(NetworkCode.PARSE_JSON_ERROR, NetworkUtil.getErrorMessage(NetworkCode.PARSE_JSON_ERROR));
                    }

                } else {
                    GuestLoginRequest.this.onFailure(code, NetworkUtil.getErrorMessage(code));
                }
                setShareTokenEmpty();
            }
        });

    }

    protected abstract void onLoginSuccess(String username,
                                           String password, String userId, String displayName, String loginToken, String userType,String extraData);

    protected abstract void onFailure(int errorCode, String errorMessage);

}
