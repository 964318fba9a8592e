/*
 * Event value that holds an invite result code and a data string; neither can change after
 * construction.
 */
package com.garnetix.event;

/**
 * Invite result: 0 success, 1 cancel, 2 failure.
 */
public final class InviteEvent implements Event {
    private int result;
    private String data;

    public InviteEvent(int result, String data) {
        this.result = result;
        this.data = data;
    }

    public int getResult() {
        return result;
    }

    public String getData() {
        return data;
    }
}
