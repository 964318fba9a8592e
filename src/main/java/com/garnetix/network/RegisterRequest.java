/*
 * Registers a username and password at the user center, plus an email when one is given. On
 * success the credentials and the new user id are handed back to subclasses.
 */
package com.garnetix.network;

import org.json.JSONException;
import org.json.JSONObject;

import com.garnetix.utils.Logger;
import com.garnetix.utils.Validator;

public abstract class RegisterRequest extends GarnetixRequest {
    public RegisterRequest (final String username, final String password, String email) {
        setRequestAddress( NetworkUtil.getApiUrl("user") + "/api/usercenter/register");

        addParam("username", username);
        addParam("password", password);
        // Blank emails are not sent at all.
        if (Validator.isNotBlank(email)) {
            addParam("email", email);
        }

        setResponse(new com.garnetix.network.Response() {
            @Override
            public void onResponse(Result result) {
                int ret = result.getCode();
                JSONObject data = result.getData();

                if (ret == NetworkCode.NO_ERROR) {
                    try {
                        // Only user_id is read from the reply, and a missing one turns a server
                        // success into PARSE_JSON_ERROR.
                        String userId = data.getString("user_id");
                        // The username is passed twice, once as the username and once as the
                        // display name.
                        onRegisterSuccess(username, password, userId, username);
                    } catch (JSONException e) {
                        Logger.logException(e);
                        onRegisterFailed(NetworkCode.PARSE_JSON_ERROR, NetworkUtil.getErrorMessage(NetworkCode.PARSE_JSON_ERROR));
                    }
                } else {
                    onRegisterFailed(ret, NetworkUtil.getErrorMessage(ret));
                }
            }

        });
    }

    protected abstract void onRegisterSuccess(String username, String password,
                                              String UserId, String diaplayName);

    protected abstract void onRegisterFailed(int ret, String msg);
}
