package com.garnetix.event;

/**
 * Result of an additional operation; the result is SUCCESS, USER_CANCEL or FAILED.
 */
public final class AdditionalEvent implements Event{
    /**
     * Additional event success
     */
    public static final int SUCCESS = 0;
    /**
     * Additional event user cancel
     */
    public static final int USER_CANCEL = 1;
    /**
     * Additional event failed
     */
    public static final int FAILED = 2;

    private int result;
    private String additional;

    /**
     * additional is returned unchanged by getAdditional.
     */
    public AdditionalEvent(int res, String additional){
        this.result = res;
        this.additional = additional;
    }

    public String getAdditional(){
        return additional;
    }

    public int getResult(){
        return result;
    }

}
