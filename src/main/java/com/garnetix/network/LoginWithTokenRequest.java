/*
 * Logs in again at the user center with a stored user id and login token, also sending the current
 * share token. The reply is parsed into user id, display name, new login token, account type,
 * third-party name and id, and the raw extra data for subclasses. The reply's binding list is
 * stored in the engine controller before the callback runs.
 */
package com.garnetix.network;

import com.garnetix.engine.controller.EngineController;
import com.garnetix.utils.Logger;
import com.garnetix.utils.GarnetixString;
import com.garnetix.utils.Validator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class LoginWithTokenRequest extends GarnetixRequest {

    public LoginWithTokenRequest(String userId, String loginToken) {
        setRequestAddress(NetworkUtil.getApiUrl("user") + "/api/usercenter/login_with_token");

        addParam("user_id", userId);
        addParam("login_token", loginToken);
        addParam("share_token", getShareToken());

        // The two checks run in order, so the second wins: any non-guest type turns the dialog on
        // with the login text, even when the click-none-login flag turned it off. A guest keeps
        // whatever state the first check left.
        if (EngineController.getInstance().getAccountInfo().isClickNoneLogin()) {
            enableProgressDialog(false);
        }

        if (!"garnetix_guest".equals(EngineController.getInstance().getAccountInfo().getUserType())) {
            enableProgressDialog(true);
            loadingString = GarnetixString.network_loading_login;
        }

        setResponse(new com.garnetix.network.Response() {
            @Override
            public void onResponse(Result result) {
                int ret = result.getCode();
                JSONObject data = result.getData();

                if (ret == NetworkCode.NO_ERROR) {
                    try {
                        // user_id, display_name and login_token are required, and a missing one is
                        // reported as PARSE_JSON_ERROR. user_type and binding_arr are optional.
                        String userId = data.getString("user_id");
                        String displayName = data.getString("display_name");
                        String loginToken = data.getString("login_token");
                        String userType = data.optString("user_type");
                        JSONArray bindingArray = data.optJSONArray("binding_arr");
                        // The binding list is stored before the remaining fields are read, so it
                        // stays updated even if a later read fails.
                        EngineController.getInstance().setBindingList(bindingArray);

                        JSONObject jsonExtraData = data.optJSONObject("extra_data");
                        String tpName = null;
                        String tpUid = null;
                        if (jsonExtraData != null) {
                            tpName = jsonExtraData.optString("tp_name", null);
                            tpUid = jsonExtraData.optString("tp_uid", null);

                            // Blank third-party values are passed on as null.
                            tpName = Validator.isNotBlank(tpName) ? tpName : null;
                            tpUid = Validator.isNotBlank(tpUid) ? tpUid : null;
                        }
                        // extra_data is read with getString, so a reply without it fails with
                        // PARSE_JSON_ERROR even though the lookup above treats it as optional.
                        String extraData = data.getString("extra_data");
                        onLoginWithTokenSuccess(userId, displayName, loginToken, tpName, tpUid, userType, extraData);
                    } catch (JSONException e) {
                        Logger.logException(e);
                        onLoginWithTokenFailed(NetworkCode.PARSE_JSON_ERROR, NetworkUtil.getErrorMessage(NetworkCode.PARSE_JSON_ERROR));
                    }
                } else {
                    onLoginWithTokenFailed(ret, NetworkUtil.getErrorMessage(ret));
                }
            }
        });

    }

    protected abstract void onLoginWithTokenSuccess(String userId, String displayName, String loginToken,
                                                    String tpName, String tpProfileId, String userType, String extraData);

    protected abstract void onLoginWithTokenFailed(int ret, String msg);
}
