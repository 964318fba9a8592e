package com.garnetix.event;

import com.garnetix.entity.User;

/**
 * Guest upgrade or account bind result: 0 success, 1 cancel, 2 failure.
 */
public final class UserUpgradeEvent implements Event {
    private int result;
    /**
     * Fields are set only in the constructor, so the result and user never change after creation.
     */
    private User user;

    public UserUpgradeEvent(int result, User user) {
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
