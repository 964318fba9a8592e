/*
 * Logs in at the user center with a third-party platform name and access token, optionally tied to
 * the current account or the guest account. Subclasses receive the reply's user id, display name,
 * login token, third-party name and id, and raw extra data. The reply's binding list is stored in
 * the engine controller, and the share token is cleared after every reply, success or failure.
 */
package com.garnetix.network;

import android.text.TextUtils;

import com.garnetix.engine.controller.EngineController;
import com.garnetix.utils.GarnetixString;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class ThirdPartyLoginRequest extends GarnetixRequest {

    public ThirdPartyLoginRequest (String tpName, String accessToken, Map<String, String> extraData, boolean useUserId) {
        setRequestAddress(NetworkUtil.getApiUrl("user") + "/api/usercenter/logintp");

        addParam("share_token", getShareToken());
        addParam("tp_name", tpName);
        addParam("app_id", EngineController.getInstance().getAppId());
        addParam("lang", EngineController.getInstance().getLang());
        addParam("access_token", accessToken);
        // The extra map is sent as one JSON string parameter, so {k: "v"} becomes
        // extra_data={"k":"v"}.
        if (extraData != null) {
            addParam("extra_data", new JSONObject(extraData).toString());
        }
        if (useUserId) {
            String loginToken = EngineController.getInstance().getAccountInfo().getLoginToken();
            String userId = EngineController.getInstance().getAccountInfo().getUserId();
            // Tourist credentials are used only when both the token and the id are empty; if just
            // one is empty, the account values are sent unchanged.
            if (TextUtils.isEmpty(loginToken) && TextUtils.isEmpty(userId)) {
                loginToken = EngineController.getInstance().getAccountInfo().getTouristLoginToken();
                userId = EngineController.getInstance().getAccountInfo().getTouristUserId();
            }

            addParam("user_id", userId);
            addParam("login_token", loginToken);
        }

        addParam("channel_id", EngineController.getInstance().getChannelId());

        // As in LoginWithTokenRequest, the second check wins, so non-guest types always get the
        // login dialog.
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
                    // optString returns "" for missing fields, so unlike LoginWithTokenRequest, a
                    // reply that lacks them still counts as success.
                    String userId = data.optString("user_id");
                    String displayName = data.optString("display_name");
                    String loginToken = data.optString("login_token");
                    JSONArray bindingArray = data.optJSONArray("binding_arr");
                    EngineController.getInstance().setBindingList(bindingArray);

                    JSONObject jsonExtraData = data.optJSONObject("extra_data");
                    String tpName = null;
                    String tpUid = null;
                    if (jsonExtraData != null) {
                        // Third-party values are not filtered for blanks here, so an empty string
                        // is passed on as empty.
                        tpName = jsonExtraData.optString("tp_name", null);
                        tpUid = jsonExtraData.optString("tp_uid", null);
                    }

                    String extra_data = data.optString("extra_data");

                    onLoginSuccess(userId, displayName, loginToken, tpName, tpUid, extra_data);
                } else {
                    onLoginFailed(ret, NetworkUtil.getErrorMessage(ret));
                }

                // This runs after either callback returns, so the share token is cleared only once
                // the callback has finished.
                setShareTokenEmpty();
            }

        });
    }

    protected abstract void onLoginSuccess(String userId, String displayName, String loginToken, String tpName, String tpProfileId, String extraData);

    protected abstract void onLoginFailed(int ret, String msg);
}
