package com.garnetix.event;

/**
 * This Event indicates much on a buy/pay success or failure and all the potiential payment status in Payment manualy or
 * automaticly.
 */

public final class PaymentEvent implements Event {

    /**
     * Success for normal payment
     */
    public static final int SUCCESS = 0;

    /**
     * User canceled the payment
     */
    public static final int USER_CANCEL = 1;

    /**
     * The codes are distinct ints from 0 to 4; FAILED is 3 here, unlike the other event classes.
     */
    public static final int USER_TOKEN_UNAVAILABLE = 2;
    public static final int FAILED = 3;
    public static final int SERVER_ERROR = 4;

    private int result;
    private String productId;
    private String developerPayload;

    /**
     * orderId is stored as the developer payload and payId as the product id; the argument order
     * matters.
     */
    public PaymentEvent(int res , String orderId,String payId){
        this.result = res;
        this.developerPayload = orderId;
        this.productId = payId;
    }

    public String getOrderId(){
        return developerPayload;
    }

    public String getProductId(){
        return productId;
    }

    public int getResult(){
        return result;
    }

}
