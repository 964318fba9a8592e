/*
 * Starts a payment by creating a server order and then opening PaymentActivity to complete it. If
 * the order cannot be created, the failure is reported through the base class's notifyPayFailed.
 */
package com.garnetix.engine.manager.impl;

import android.content.Intent;

import com.garnetix.engine.manager.AbstractPaymentManager;
import com.garnetix.manager.PaymentManager;
import com.garnetix.network.CreateOrderRequest;
import com.garnetix.ui.payment.PaymentActivity;

import java.util.ArrayList;

import org.json.JSONObject;

public class GarnetixPaymentManagerImpl extends AbstractPaymentManager {

    @Override
    protected void doPay(final PaymentManager.PaymentRequest request) {
        new CreateOrderRequest("sdkpay", request) {

            @Override
            protected void onCreateOrderSuccess(String orderId, JSONObject extraData) {
                // the request is handed over through a static field rather than the intent, and it
                // is set before startActivity so the new activity can read it together with the
                // order_id extra.
                PaymentActivity.currentRequest = request;
                Intent intent = new Intent(GarnetixPaymentManagerImpl.this.getActivityContext(), PaymentActivity.class);
                intent.putExtra("order_id", orderId);
                GarnetixPaymentManagerImpl.this.getActivityContext().startActivity(intent);
            }

            @Override
            protected void onCreateOrderFailed(int errCode, String msg) {
                GarnetixPaymentManagerImpl.this.notifyPayFailed();
            }
        }.connect();
    }

    @Override
    public ArrayList<JSONObject> getSkuDetails(ArrayList<String> products) {
        return null;
    }

}
