/*
 * Posts the active user's game account id, server id and a share token to the share endpoint, with
 * no progress dialog and an empty reply handler.
 */
package com.garnetix.network;

import android.content.Context;

import com.garnetix.engine.controller.EngineController;
import com.garnetix.entity.User;
import com.garnetix.manager.UserManager;
import com.garnetix.utils.Logger;

public class ShareTokenRequest extends GarnetixRequest {
    public ShareTokenRequest (Context context, UserManager.GameUserInfo info, String shareToken) {

        enableProgressDialog(false);

        // Without an active user the constructor returns before any address, parameter or handler
        // is set.
        User user = EngineController.getInstance().getUserManager().getActiveUser();
        if (user == null) {
            Logger.info("AbstractUserManager", "call bindGameUserInfo without ActiveUser.");
            return;
        }

        setRequestAddress(NetworkUtil.getApiUrl("user") + "/api/share/put_token_info");

        addParam("user_id", user.getUserId());
        addParam("game_user_id", info.getUserId());
        addParam("game_server_id", info.getServerId());
        addParam("share_token", shareToken);

        // Replies are discarded, whether success or error.
        setResponse(new com.garnetix.network.Response() {
            @Override
            public void onResponse(Result result) {
            }
        });
    }
}
