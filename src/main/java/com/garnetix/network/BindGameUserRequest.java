/*
 * Sends the active user's game account name, id and server id to the user center's set-game-info
 * endpoint with no progress dialog, and ignores whatever the server replies.
 */
package com.garnetix.network;

import android.content.Context;

import com.garnetix.engine.controller.EngineController;
import com.garnetix.entity.User;
import com.garnetix.manager.UserManager;
import com.garnetix.utils.Logger;

public class BindGameUserRequest extends GarnetixRequest {
    private Context context;

    public BindGameUserRequest (Context context, UserManager.GameUserInfo info) {
        this.context = context;
        enableProgressDialog(false);

        // Without an active user the constructor returns here, so the request is left with no
        // address, no parameters and no response handler.
        User user = EngineController.getInstance().getUserManager().getActiveUser();
        if (user == null) {
            Logger.info("AbstractUserManager", "call bindGameUserInfo without ActiveUser.");
            return;
        }

        setRequestAddress(NetworkUtil.getApiUrl("user") + "/api/usercenter/set_game_info");

        addParam("user_id", user.getUserId());
        addParam("game_user_name", info.getUsername());
        addParam("game_user_id", info.getUserId());
        addParam("game_server_id", info.getServerId());

        // The handler is empty, so success and error codes alike are dropped.
        setResponse(new com.garnetix.network.Response() {
            @Override
            public void onResponse(Result result) {
            }
        });
    }
}
