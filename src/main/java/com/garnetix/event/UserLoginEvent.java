/*
 * Holds a login result code and the user; EngineController sends 0 with the current user, while a
 * failed token login sends 2 with null.
 */
package com.garnetix.event;

import com.garnetix.entity.User;

/**
 * Login result: 0 success, 1 cancel, 2 failure.
 */
public final class UserLoginEvent implements Event {
    private int result;
    private User user;

    public UserLoginEvent(int result, User user) {
        this.result = result;
        this.user = user;
    }

    public int getResult() {
        return result;
    }

    public User getUser() {
        return user;
    }
}
