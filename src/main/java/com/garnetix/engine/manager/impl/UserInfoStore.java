/*
 * Stores account fields in a private SharedPreferences file named GARNETIX_USERINFO, one key per
 * value, and keeps the current User object only in memory. Each save opens an editor, puts its
 * values and commits synchronously. Getters return "" or false when a key is absent. Logged-in
 * state depends only on whether an account login token is stored. Either the constructor or init
 * opens the file, and release drops it, so the accessors need init before they are used again.
 */
package com.garnetix.engine.manager.impl;

import android.content.Context;
import android.content.SharedPreferences;

import com.garnetix.engine.GarnetixRunConfig;
import com.garnetix.engine.manager.AccountInfo;
import com.garnetix.entity.User;
import com.garnetix.utils.Logger;

/**
 * User info store. Uses SharedPreferences.
 */
public final class UserInfoStore implements AccountInfo {

    /**
     * These key strings name data already stored on devices. Changing one leaves the old value
     * unreadable.
     */
    private static final String GARNETIX_USERNAME_KEY = "GARNETIX_USERNAME_";
    private static final String GARNETIX_USERID_KEY = "GARNETIX_USER_ID";
    private static final String GARNETIX_PASSWORD_KEY = "GARNETIX_PASSWORD_";
    private static final String GARNETIX_LOGIN_TOKEN_KEY = "GARNETIX_LOGIN_TOKEN";
    private static final String GARNETIX_DISPLAY_NAME_KEY = "GARNETIX_DISPLAY_NAME";
    private static final String GARNETIX_EMAIL_KEY = "GARNETIX_EMAIL";
    //游客登录
    private static final String GARNETIX_TOURIST_LOGIN_TOKEN_KEY = "GARNETIX_TOURIST_LOGIN_TOKEN_KEY";
    /**
     * Guest id and token use their own keys, so saveTouristLogin never overwrites the account
     * token that isLoggedIn checks.
     */
    private static final String GARNETIX_TOURIST_USERID_KEY = "GARNETIX_TOURIST_USERID_KEY";
    private static final String GARNETIX_USERTYPE_KEY = "GARNETIX_USERTYPE";
    //最后一次登录时间
    private static final String LAST_TIME_LOGIN_KEY = "LAST_TIME_LOGIN_KEY";
    //最后一次登录逻辑阶段
    private static final String LAST_STAGE = "LAST_STAGE";
    private SharedPreferences preferences;
    //是否第一次登录
    public static final String FIRST_LOGIN = "FIRST_LOGIN";
    //是否点击游客登录
    public static final String CLICKNONELOGIN = "CLICKNONELOGIN";
    private static final String PRIVACEAGREE = "PRIVACEAGREE";

    /**
     * This is the same file name that init and the constructor open, so the share-token methods
     * write the same store through their own context.
     */
    private static final String USERINFOKEY = "GARNETIX_USERINFO";

    // 当前登录用户，仅在内存中
    private User user;

    @Override
    public void init(GarnetixRunConfig config) {
        // Running init again reopens the same file, for example after release.
        preferences = config.getContext().getSharedPreferences("GARNETIX_USERINFO", Context.MODE_PRIVATE);
    }

    public UserInfoStore(Context ctx) {
        preferences = ctx.getSharedPreferences("GARNETIX_USERINFO", Context.MODE_PRIVATE);
    }

    @Override
    public void release() {
        if (null != preferences) {
            preferences = null;
        }
    }

    @Override
    public void saveUsername(String username) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(GARNETIX_USERNAME_KEY, username);
        // commit writes synchronously and returns whether it succeeded. Of the save methods, only
        // saveUserInfo checks that result.
        editor.commit();
    }

    @Override
    public void savePassword(String password) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(GARNETIX_PASSWORD_KEY, password);
        editor.commit();
    }

    @Override
    public void saveUserInfo(String userId, String displayName, String loginToken) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(GARNETIX_USERID_KEY, userId);
        editor.putString(GARNETIX_DISPLAY_NAME_KEY, displayName);
        editor.putString(GARNETIX_LOGIN_TOKEN_KEY, loginToken);
        if (editor.commit()) {
            Logger.debug("from sp  logintoken save sucess");
        } else {
            Logger.debug("from sp  logintoken save Error");
        }

    }

    @Override
    public void saveTouristLogin(String userId, String loginToken) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(GARNETIX_TOURIST_USERID_KEY, userId);
        editor.putString(GARNETIX_TOURIST_LOGIN_TOKEN_KEY, loginToken);
        editor.commit();
    }

    @Override
    public void saveLastLoginTime(String time) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(LAST_TIME_LOGIN_KEY, time);
        editor.commit();
    }

    @Override
    public void saveUserType(String userType) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(GARNETIX_USERTYPE_KEY, userType);
        editor.commit();
    }

    @Override
    public void saveLastStage(String stage) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(LAST_STAGE, stage);
        editor.commit();
    }

    @Override
    public void saveEmail(String email) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(GARNETIX_EMAIL_KEY,email);
        editor.commit();
    }
    @Override
    public void saveFirstLogin(Boolean firstLogin) {
        SharedPreferences.Editor editor = preferences.edit();
        // putBoolean takes a primitive, so passing a null Boolean throws a NullPointerException
        // during unboxing.
        editor.putBoolean(FIRST_LOGIN,firstLogin);
        editor.commit();
    }
    @Override
    public  void saveClickNoneLogin(Boolean clickNoneLogin){
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(CLICKNONELOGIN,clickNoneLogin);
        editor.commit();
    }
    public void savePrivacyAgreed() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(PRIVACEAGREE, true);
        editor.commit();
    }
    public String getShareTokenSelf(Context mContext){
        // The preferences are read through the given context, not the field, so this keeps working
        // after release. A missing token reads as "".
        return mContext.getSharedPreferences(USERINFOKEY,Context.MODE_PRIVATE).getString("SHEARETOKEN_SELF","");
    }

    public void setShareTokenSelf(String shareTokenSelf,Context mContext){
        // A null token is ignored and the earlier value stays. Any non-null string, including an
        // empty one, is stored.
        if(shareTokenSelf != null){
            SharedPreferences.Editor editor = mContext.getSharedPreferences(USERINFOKEY, Context.MODE_PRIVATE).edit();
            editor.putString("SHEARETOKEN_SELF", shareTokenSelf);
            editor.commit();
        }
    }
    public String getShareTokenInviter(Context mContext){
        return mContext.getSharedPreferences(USERINFOKEY,Context.MODE_PRIVATE).getString("SHEARETOKEN_INVITER","");
    }

    public void setShareTokenInviter(String shareTokenInviter,Context mContext){
        if(shareTokenInviter != null){
            SharedPreferences.Editor editor = mContext.getSharedPreferences(USERINFOKEY, Context.MODE_PRIVATE).edit();
            editor.putString("SHEARETOKEN_INVITER", shareTokenInviter);
            editor.commit();
        }
    }
    @Override
    public String getUserType() {
        return preferences.getString(GARNETIX_USERTYPE_KEY, "");
    }
    @Override
    public String getUsername() {
        return preferences.getString(GARNETIX_USERNAME_KEY, "");
    }

    @Override
    public String getPassword() {
        return preferences.getString(GARNETIX_PASSWORD_KEY, "");
    }

    @Override
    public String getUserId() {
        return preferences.getString(GARNETIX_USERID_KEY, "");
    }

    @Override
    public String getLoginToken() {
        return preferences.getString(GARNETIX_LOGIN_TOKEN_KEY, "");
    }

    @Override
    public String getTouristUserId() {
        return preferences.getString(GARNETIX_TOURIST_USERID_KEY, "");
    }

    @Override
    public String getTouristLoginToken() {
        return preferences.getString(GARNETIX_TOURIST_LOGIN_TOKEN_KEY, "");
    }

    @Override
    public  Boolean isClickNoneLogin(){
        return preferences.getBoolean(CLICKNONELOGIN,false);
    }

    public Boolean isPrivacyAgreed() {
        return preferences.getBoolean(PRIVACEAGREE, false);
    }

    @Override
    public User getUser() {
        return user;
    }

    @Override
    public void setUser(User user) {
        this.user = user;
    }

    @Override
    public void logout() {
        // Only the in-memory user and the account token are cleared. Username, password, user id
        // and guest values stay, so autoLogin can still read the saved account.
        user = null;
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove(GARNETIX_LOGIN_TOKEN_KEY);
        editor.commit();
    }

    @Override
    public Boolean isLoggedIn() {
        // The result is true once any token other than the empty default is stored. After logout
        // removes the key, the default makes it false.
        return !"".equals(getLoginToken());
    }
}
