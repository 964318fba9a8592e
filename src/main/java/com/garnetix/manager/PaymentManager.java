/*
 * Declares the payment service the game calls. requestPay takes the current activity, a filled
 * PaymentRequest and a PaymentHandler for the result. getSkuDetails maps product ids to JSON
 * detail objects and returns them directly as a list, not through a handler. PaymentRequest holds
 * the product, price and game-role fields, and the caller fills it before passing it in.
 */
package com.garnetix.manager;

import android.app.Activity;

import com.garnetix.event.handler.PaymentHandler;
import com.garnetix.utils.NotProguard;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 支付管理类。
 */
public interface PaymentManager extends NotProguard {
	void requestPay(Activity activity, PaymentRequest request, PaymentHandler handler);

	/**
	 * Takes the product ids to look up; the answer comes back as the return value, so the call
	 * does not go through an event handler.
	 */
	ArrayList<JSONObject> getSkuDetails(ArrayList<String> products);

	/**
	 * 一次支付的商品与游戏角色信息
	 */
	class PaymentRequest {
		/**
		 * Any field left unset stays null for strings and 0 for the two float amounts. The getters
		 * return values as stored, with no defaults or checks.
		 */
		private String productId;
		private String productName;
		private String productDescription;
		private String currency;
		private float amount;
		private float gameCoinAmount;
		/**
		 * Starts at 1, so a fresh request is for a single item.
		 */
		private int count = 1;
		private String serverId;
		private String gameUserId;
		private String gameUsername;
		private String gameExtra;
		private boolean toReplaceSkus;
		// 额外参数，CreateOrderRequest以反射读取
		private HashMap<String, String> extraMap;

		public void setProductId(String productId) {
			this.productId = productId;
		}

		public void setProductName(String productName) {
			this.productName = productName;
		}

		public void setAmount(float amount) {
			this.amount = amount;
		}

		public void setCurrency(String currency) {
			this.currency = currency;
		}

		public void setGameUsername(String gameUsername) {
			this.gameUsername = gameUsername;
		}

		public void setGameUserId(String gameUserId) {
			this.gameUserId = gameUserId;
		}

		public void setServerId(String serverId) {
			this.serverId = serverId;
		}

		public void setGameExtra(String gameExtra) {
			this.gameExtra = gameExtra;
		}

		public String getProductId() {
			return productId;
		}

		public String getProductName() {
			return productName;
		}

		public String getProductDescription() {
			return productDescription;
		}

		public String getCurrency() {
			return currency;
		}

		public float getAmount() {
			return amount;
		}

		public float getGameCoinAmount() {
			return gameCoinAmount;
		}

		public int getCount() {
			return count;
		}

		public String getServerId() {
			return serverId;
		}

		public String getGameUserId() {
			return gameUserId;
		}

		public String getGameUsername() {
			return gameUsername;
		}

		public String getGameExtra() {
			return gameExtra;
		}

		public boolean isToReplaceSkus() {
			return toReplaceSkus;
		}
	}
}
