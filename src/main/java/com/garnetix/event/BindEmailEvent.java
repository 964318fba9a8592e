/*
 * Passed through event dispatch with a bind email result code and a data string, both fixed at
 * construction.
 */
package com.garnetix.event;

/**
 * Bind email result: 0 success, 1 cancel, 2 failure.
 */
public final class BindEmailEvent implements Event {
    private int result;
    private String data;

    public BindEmailEvent(int result, String data) {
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
