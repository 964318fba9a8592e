package com.garnetix.event;

import com.garnetix.entity.User;

/**
 * Logout result: 0 logged out (with the user), 1 no user was logged in.
 */
public final class UserLogoutEvent implements Event {
    private int result;
    /**
     * UserLogoutHandler treats every result other than 0, not only 1, as no user logged in.
     */
    private User user;

    public UserLogoutEvent(int result, User user) {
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
