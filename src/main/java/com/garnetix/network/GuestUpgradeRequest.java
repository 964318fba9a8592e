/*
 * Turns the current guest account into a regular account with a username, password and email. On
 * success it first stores the returned binding list on the engine controller. It then calls
 * onUpgradeSuccess with the caller's username and password, the server's user id, display name,
 * token and extra data, and the type "garnetix".
 */
package com.garnetix.network;

import com.garnetix.engine.controller.EngineController;
import com.garnetix.utils.GarnetixString;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class GuestUpgradeRequest extends GarnetixRequest {

    public GuestUpgradeRequest(final String username, final String password, final String email,
                               String loginToken, String userId) {
        String apiDomainUrl = NetworkUtil.getApiUrl("user");
        this.setRequestAddress(apiDomainUrl + "/api/usercenter/guest_upgrade");
        addParam("username", username);
        addParam("password", password);
        addParam("email", email);
        addParam("user_id", userId);
        addParam("login_token", loginToken);
        // The base default keeps the progress dialog on, and this sets its text to the login
        // message.
        setLoadingString(GarnetixString.network_loading_login);
        setResponse(new Response() {

            @Override
            public void onResponse(Result result) {
                int code = result.getCode();
                JSONObject jsonObj = result.getData();
                if (code == NetworkCode.NO_ERROR) {
                    try {
                        // These locals shadow the constructor's userId and loginToken, so the
                        // values reported are the server's new ones.
                        String userId = jsonObj.getString("user_id");
                        String displayName = jsonObj.getString("display_name");
                        String loginToken = jsonObj.getString("login_token");
                        String extraData = jsonObj.getString("extra_data");
                        // binding_arr is optional and may pass null to setBindingList, but the
                        // four string fields above are required. A missing one reports
                        // PARSE_JSON_ERROR before the binding update is reached.
                        JSONArray bindingArray = jsonObj.optJSONArray("binding_arr");
                        EngineController.getInstance().setBindingList(bindingArray);
                        GuestUpgradeRequest.this.onUpgradeSuccess(username, password, userId, displayName, loginToken, "garnetix",extraData);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        GuestUpgradeRequest.this.onFailure(NetworkCode.PARSE_JSON_ERROR, NetworkUtil.getErrorMessage(NetworkCode.PARSE_JSON_ERROR));
                    }

                } else {
                    GuestUpgradeRequest.this.onFailure(code, NetworkUtil.getErrorMessage(code));
                }
            }
        });
    }

    protected abstract void onUpgradeSuccess(String username,
                                             String password, String userId, String displayName, String loginToken, String userType,String extraData);

    protected abstract void onFailure(int errorCode, String errorMessage);

}
