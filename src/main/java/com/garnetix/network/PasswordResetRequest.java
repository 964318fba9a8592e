/*
 * Asks the user center to start a password reset for an email address and reports either success
 * or the code with its localized message to subclasses.
 */
package com.garnetix.network;

public abstract class PasswordResetRequest extends GarnetixRequest {

    public PasswordResetRequest(String email) {
        setRequestAddress(NetworkUtil.getApiUrl("user") + "/api/usercenter/password_reset");
        addParam("email", email);
        setResponse(new Response() {

            @Override
            public void onResponse(Result result) {

                int ret = result.getCode();

                // Only the code is checked; any data in the reply is ignored.
                if (ret == NetworkCode.NO_ERROR) {
                    onPasswordResetSuccess();
                } else {
                    onPasswordResetFailed(ret, NetworkUtil.getErrorMessage(ret));
                }
            }
        });

    }

    protected abstract void onPasswordResetSuccess();

    protected abstract void onPasswordResetFailed(int ret, String msg);
}
