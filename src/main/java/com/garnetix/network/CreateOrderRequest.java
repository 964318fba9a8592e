/*
 * Creates a payment order on the server for one product purchase and reports the returned order
 * id. The constructor copies the product, amount, game-account and payment-type fields from the
 * PaymentRequest into parameters and adds the current user and login token. It then installs a
 * handler that parses the order id and the optional extra data.
 */
package com.garnetix.network;

import com.garnetix.engine.controller.EngineController;
import com.garnetix.entity.User;
import com.garnetix.manager.PaymentManager;
import com.garnetix.utils.Logger;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class CreateOrderRequest extends GarnetixRequest {

	protected String paymentType;
	protected PaymentManager.PaymentRequest paymentRequest;

	public CreateOrderRequest(String paymentType, PaymentManager.PaymentRequest paymentRequest) {
		this.paymentType = paymentType;
		this.paymentRequest = paymentRequest;
		setRequestAddress(NetworkUtil.getApiUrl("pay")+"/api/pay/create_order");

		addParam("product_id", paymentRequest.getProductId());
		addParam("product_name", paymentRequest.getProductName());
		addParam("product_description", paymentRequest.getProductDescription());
		addParam("currency", paymentRequest.getCurrency());
		addParam("amount", formatFloat(paymentRequest.getAmount()));
		addParam("game_coin_amount", formatFloat(paymentRequest.getGameCoinAmount()));
		addParam("count", paymentRequest.getCount() + "");

		addParam("server_id", paymentRequest.getServerId());
		addParam("game_user_id", paymentRequest.getGameUserId());
		addParam("game_user_name", paymentRequest.getGameUsername());
		try {
			// extraMap is read by reflection from the PaymentRequest; when it is set it is sent as
			// one JSON object string. Any failure here, including a map of another type failing
			// the cast, is only logged, so the order is still sent without extra_data.
			Field extraField = PaymentManager.PaymentRequest.class
					.getDeclaredField("extraMap");
			extraField.setAccessible(true);
			HashMap<String, String> extraParams = (HashMap<String, String>) extraField
					.get(paymentRequest);
			if (extraParams != null) {
				addParam("extra_data", new JSONObject(extraParams).toString());
			}
		} catch (Exception e) {
			Logger.warn("CreateOrderRequest", "Cannot get extraMap field.");
			Logger.logException(e);
		}
		if (paymentRequest.getGameExtra() != null) {
			addParam("game_extra", paymentRequest.getGameExtra());
		}
		addParam("payment_type", paymentType);

		User user = EngineController.getInstance().getAccountInfo().getUser();
		// With no logged-in user the id "-1" is sent.
		addParam("user_id", user == null ? "-1" : user.getUserId());
		addParam("login_token", EngineController.getInstance().getAccountInfo()
				.getLoginToken());

		setResponse(new Response() {

			@Override
			public void onResponse(Result result) {
				if (result.getCode() == 0) {
					JSONObject data = result.getData();
					try {
						// garnetix_order_id is required, so a missing key throws and is reported
						// as PARSE_JSON_ERROR, while a missing extra_data just gives null.
						String orderId = data.getString("garnetix_order_id");
						JSONObject jsonObject = data.optJSONObject("extra_data");
						CreateOrderRequest.this.onCreateOrderSuccess(orderId,jsonObject);
					} catch (JSONException e) {
						Logger.logException(e);
						CreateOrderRequest.this.onCreateOrderFailed(NetworkCode.PARSE_JSON_ERROR, NetworkUtil.getErrorMessage(NetworkCode.PARSE_JSON_ERROR));
					}
				} else {
					CreateOrderRequest.this.onCreateOrderFailed(result.getCode(), NetworkUtil.getErrorMessage(result.getCode()));
				}
			}
		});
	}

	/**
	 * Locale.US keeps a dot as the decimal separator whatever the device locale, and the amount is
	 * rounded to two places: 4.999f becomes "5.00" and 0.5f becomes "0.50".
	 */
	private String formatFloat(float amount) {
		return String.format(Locale.US, "%.2f", amount);
	}

	protected abstract void onCreateOrderSuccess(String orderId, JSONObject extraData);

	protected abstract void onCreateOrderFailed(int error, String errorMsg);

}
