/*
 * Requests one page of the user's friends on a third-party platform from the user center, with no
 * progress dialog. Subclasses receive either the reply's data object as a JSON string or the error
 * code with its localized message.
 */
package com.garnetix.network;

import com.garnetix.engine.controller.EngineController;
import com.garnetix.entity.User;

import org.json.JSONObject;

public abstract class FriendListRequest extends GarnetixRequest {

    public FriendListRequest(String tpName, String accessToken, int maxFriendsNumbers, int wantedFriendsOffset,
                             String tpUserId, String tpUserName) {
        setRequestAddress(NetworkUtil.getApiUrl("user") + "/api/thirdpart/friend_list");

        enableProgressDialog(false);

        // The offset argument is sent as "page" and the maximum as "page_size", so (tp, token, 20,
        // 2, ...) sends page=2 and page_size=20.
        addFriendListParams(tpName, accessToken, maxFriendsNumbers, wantedFriendsOffset, tpUserId, tpUserName);

        setResponse(new com.garnetix.network.Response() {
            @Override
            public void onResponse(Result result) {
                int ret = result.getCode();
                JSONObject data = result.getData();
                if (ret == NetworkCode.NO_ERROR) {
                    onFriendListSuccess(data.toString());
                } else {
                    // Every code other than NO_ERROR ends up here with its localized message,
                    // including the executor's network and parse errors.
                    onFriendListFailed(ret, NetworkUtil.getErrorMessage(ret));
                }
            }
        });
    }

    private void addFriendListParams(String tpName, String accessToken, int maxFriendsNumbers,
                                     int friendIndex, String tpUserId, String tpUserName) {

        addParam("type", tpName);
        addParam("access_token", accessToken);
        addParam("page", String.valueOf(friendIndex));
        addParam("page_size", String.valueOf(maxFriendsNumbers));

        User activeUser = EngineController.getInstance().getUserManager().getActiveUser();
        // With no active user the id sent is "-1", not the empty string that the common parameters
        // use.
        addParam("user_id", activeUser == null ? "-1" : activeUser.getUserId());
        addParam("tp_user_id", tpUserId);
        addParam("tp_user_name", tpUserName);
    }

    protected abstract void onFriendListSuccess (String data);

    protected abstract void onFriendListFailed (int ret, String msg);
}
