/*
 * Outcome of a third-party platform call, given as one of the result codes below plus a free-form
 * data string.
 */
package com.garnetix.event;

/**
 * These codes are not the same as PaymentEvent's; USER_CANCEL is 4 here.
 */
public final class ThiredPlatFormEvent implements Event {

    /**
     * Success
     */
    public static final int SUCCESS = 0;

    /**
     * Failed
     */
    public static final int FAILED = 1;

    /**
     * disabled
     */
    public static final int PLATFORM_DISABLED = 2;

    /**
     * not supported
     */
    public static final int PLATFORM_NOT_SUPPORT = 3;

    /**
     *User Cancel.
     */
    public static final int USER_CANCEL = 4;

    private int result;
    /**
     * Returned unchanged by getData and may be null.
     */
    private String data;

    public ThiredPlatFormEvent(int res , String data){
        this.result = res;
        this.data = data;
    }

    public String getData(){
        return data;
    }

    public int getResult(){
        return result;
    }

}
