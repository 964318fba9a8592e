/*
 * Stores the player's account fields through its save methods and returns them through its
 * getters, alongside a current User that is set with setUser and read with getUser. Because it is
 * an EngineManager, EngineController's accountInfo field is inited and released by the
 * controller's reflective manager loop.
 */
package com.garnetix.engine.manager;

import com.garnetix.entity.User;

/**
 * The saved account and session of the player.
 */
public interface AccountInfo extends EngineManager {
    void saveUsername(String username);

    void savePassword(String password);

    void saveUserInfo(String userId, String displayName, String loginToken);

    void saveTouristLogin(String userId, String loginToken);

    void saveLastLoginTime(String time);

    void saveUserType(String userType);

    void saveLastStage(String stage);

    void saveEmail(String email);

    void saveFirstLogin(Boolean firstLogin);

    void saveClickNoneLogin(Boolean clickNoneLogin);

    String getUserType();

    String getUsername();

    String getPassword();

    String getUserId();

    String getLoginToken();

    String getTouristUserId();

    String getTouristLoginToken();

    Boolean isClickNoneLogin();

    User getUser();

    void setUser(User user);

    void logout();

    Boolean isLoggedIn();
}
