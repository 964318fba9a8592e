/*
 * Supplies the login, logout and user-switch steps for the AbstractUserManager base, each
 * delegating to the engine singleton's login manager or account info. It also builds a per-player
 * share link. getShareUrl hashes the game, channel, platform user, server and game user ids into a
 * token and hands the link to the listener. It then uploads the token only when it differs from
 * the one stored locally, and the upload stores the token after a successful response.
 */
package com.garnetix.engine.manager.impl;

import android.app.Activity;
import android.text.TextUtils;

import com.garnetix.callback.StringListener;
import com.garnetix.engine.controller.EngineController;
import com.garnetix.engine.manager.AbstractUserManager;
import com.garnetix.entity.User;
import com.garnetix.event.handler.SwitchUserHandler;
import com.garnetix.manager.UserManager;
import com.garnetix.network.NetworkCode;
import com.garnetix.network.Response;
import com.garnetix.network.ShareTokenRequest;
import com.garnetix.utils.Logger;
import com.garnetix.utils.Md5Util;

public class UserManagerImpl extends AbstractUserManager {

    /**
     * recreated from the engine context before each read or write rather than kept from
     * construction.
     */
    UserInfoStore sharedPreferencesUserInfoCache;

    @Override
    public void requestSwitchUser(final Activity activity, SwitchUserHandler handler,final boolean isCloseWindow) {
       // while the login screen is already open, the base request is skipped entirely and the
       // handler is not passed on.
       if(EngineController.getInstance().getLoginManager().isLoginActivityAlive()) {
            return;
        }
        super.requestSwitchUser(activity, handler,isCloseWindow);
    }

    @Override
    public void getShareUrl(Activity activity, UserManager.GameUserInfo info, StringListener listener) {
        // share token: md5 of gameId_channel_garnetixUserId_serverId_gameUserId
        String gameId = EngineController.getInstance().getAppId();
        String channelId = EngineController.getInstance().getChannelId();
        User user = EngineController.getInstance().getAccountInfo().getUser();
        // with no logged-in user, the user part is empty; for example, game g, channel c, server s
        // and game user u hash the string g_c__s_u.
        String generateShareToken = Md5Util.md5(gameId + "_" + channelId + "_" + (user == null ? "" : user.getUserId())
                + "_" + info.getServerId() + "_" + info.getUserId());
        // the listener gets the link synchronously, before and regardless of the upload below.
        listener.onMessage("https://app.adjust.com/TRACKER_TOKEN?label="+generateShareToken);

        //取本地值与当前token值作比较，如果一致，则不保存，否则重新上报保存
        sharedPreferencesUserInfoCache = new UserInfoStore(EngineController.getInstance().getContext());
        String shareTokenSelf = sharedPreferencesUserInfoCache.getShareTokenSelf(EngineController.getInstance().getContext());
        if(!generateShareToken.equals(shareTokenSelf)){

            // a failed upload leaves the stored token unchanged, so the next call with the same
            // ids tries again.
            uploadShareTokenToServer(activity,generateShareToken,info);
        }

        Logger.debug("selfToken  ===>"+shareTokenSelf+"  generateShareToken===>"+generateShareToken);
    }

    private void uploadShareTokenToServer(Activity activity,final String shareToken, UserManager.GameUserInfo info) {

        User user = EngineController.getInstance().getAccountInfo().getUser();
        // without a logged-in user, nothing is sent and nothing is stored, so later calls keep
        // finding a mismatch.
        if(user !=null){
            final ShareTokenRequest uploadData = new ShareTokenRequest(activity,info,shareToken);
            uploadData.setResponse(new Response() {
                @Override
                public void onResponse(Result result) {
                    int resultCode = result.getCode();
                    Logger.debug("uploadShareTokenToServer  ===> sucess!!" + resultCode+"====>"+shareToken);
                    if(resultCode == NetworkCode.NO_ERROR){//上传上去成功，就保存新的到本地
                        sharedPreferencesUserInfoCache = new UserInfoStore(EngineController.getInstance().getContext());
                        sharedPreferencesUserInfoCache.setShareTokenSelf(shareToken,activity);
                    }
                }
            });

            uploadData.connect();
        }

    }

    @Override
    protected void doLogin() {
        EngineController.getInstance().getLoginManager().showLogin(getActivityContext());
    }

    @Override
    protected void doLogout() {
        EngineController.getInstance().getAccountInfo().logout();
    }

    @Override
    protected void doSwitchUser(boolean isCloseWindow) {
        // the last stage is saved before the switch screen opens; doLoginSwitchUser does the same.
        EngineController.getInstance().getAccountInfo().saveLastStage("playgame");
        EngineController.getInstance().getLoginManager().showSwitch(getActivityContext(),isCloseWindow);
    }

    @Override
    protected void doLoginSwitchUser() {
        EngineController.getInstance().getAccountInfo().saveLastStage("playgame");
        EngineController.getInstance().getLoginManager().showLoginSwitch(getActivityContext());
    }

    @Override
    protected void doFastLogin() {
        // the fast-login flag is saved before a route is chosen: a non-empty user type leads to
        // requestAutoLogin, while an empty or null one marks a first login and starts
        // loginWithGoogle.
        EngineController.getInstance().getAccountInfo().saveClickNoneLogin(true);

        String usertype = EngineController.getInstance().getAccountInfo().getUserType();
        Logger.debug("usertype---->"+usertype);
        if(!TextUtils.isEmpty(usertype)){
            requestAutoLogin();
        }else{
            EngineController.getInstance().getAccountInfo().saveFirstLogin(true);
            EngineController.getInstance().getLoginManager().loginWithGoogle();
        }
    }

}
