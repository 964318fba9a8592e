package com.garnetix.event;

/**
 * Permission request result, using the same 0 to 2 codes as AdditionalEvent.
 */
public final class PermissionEvent implements Event {

    /**
     * Success event
     */
    public static final int SUCCESS = 0;

    /**
     * User cancel event
     */
    public static final int USER_CANCEL = 1;

    /**
     * Failed event
     */
    public static final int FAILED = 2;

    private int result;
    private String additional;

    /**
     * additional is returned unchanged by getAdditional.
     */
    public PermissionEvent(int res, String additional){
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
