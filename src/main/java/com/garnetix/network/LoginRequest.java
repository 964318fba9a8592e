/*
 * Logs in with a username and password, sending the password as an MD5 hash together with any
 * stored share token. On success it updates the engine controller's binding list and passes
 * results to onLoginSuccess: the caller's username and plain password, plus the returned id, name,
 * token, user type and extra data. The share token is emptied after every response.
 */
package com.garnetix.network;

import com.garnetix.engine.controller.EngineController;
import com.garnetix.utils.Logger;
import com.garnetix.utils.Md5Util;
import com.garnetix.utils.GarnetixString;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class LoginRequest extends GarnetixRequest {

    public LoginRequest(final String username, final String password) {


        String apiDomainUrl = NetworkUtil.getApiUrl("user");
        this.setRequestAddress(apiDomainUrl + "/api/usercenter/login");
        addParam("username", username);
        addParam("password", Md5Util.md5(password));
        addParam("share_token", getShareToken());


        // The second check overrides the first and also matches a null type, so the dialog stays
        // off only when click-none-login is set and the stored type is exactly "garnetix_guest".
        // For example, a null type shows the dialog with the login text.
        if (EngineController.getInstance().getAccountInfo().isClickNoneLogin()) {
            enableProgressDialog(false);
        }

        if (!"garnetix_guest".equals(EngineController.getInstance().getAccountInfo().getUserType())) {
            enableProgressDialog(true);
            setLoadingString(GarnetixString.network_loading_login);
        }

        setResponse(new Response() {

            @Override
            public void onResponse(Result result) {
                int code = result.getCode();
                JSONObject jsonObj = result.getData();
                if (code == NetworkCode.NO_ERROR) {
                    try {
                        String userId = jsonObj.getString("user_id");
                        // Only user_id and extra_data are required: display_name, login_token and
                        // user_type fall back to "" when absent, and binding_arr to null. A
                        // missing required key reports PARSE_JSON_ERROR before the binding list is
                        // touched.
                        String displayName = jsonObj.optString("display_name");
                        String loginToken = jsonObj.optString("login_token");
                        String userType = jsonObj.optString("user_type");
                        JSONArray bindingArray = jsonObj.optJSONArray("binding_arr");
                        String extraData = jsonObj.getString("extra_data");
                        EngineController.getInstance().setBindingList(bindingArray);
                        Logger.warn("LoginRequest userType = " + userType);
                        LoginRequest.this.onLoginSuccess(username, password, userId, displayName, loginToken, userType, extraData);
                    } catch (JSONException e) {
                        Logger.logException(e);
                        LoginRequest.this.onFailure(NetworkCode.PARSE_JSON_ERROR, NetworkUtil.getErrorMessage(NetworkCode.PARSE_JSON_ERROR));
                    }

                } else {
                    LoginRequest.this.onFailure(code, NetworkUtil.getErrorMessage(code));
                }
                setShareTokenEmpty();
            }
        });


    }

    protected abstract void onLoginSuccess(String username,
                                           String password, String userId,  String displayName, String loginToken, String userType, String extraData);

    protected abstract void onFailure(int errorCode, String errorMessage);

}
