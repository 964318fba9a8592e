/*
 * Carries a pre-login result code and its data string; both are set once in the constructor.
 */
package com.garnetix.event;

/**
 * Pre-login result: 0 success, 1 cancel, 2 failure.
 */
public final class PreLoginEvent implements Event {
    private int result;
    private String data;

    public PreLoginEvent(int result, String data) {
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
