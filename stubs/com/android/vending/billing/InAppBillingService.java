// Stand-in for the Play store's in-app billing service (a billing service, what the bind intent
// com.android.vending.billing.InAppBillingService.BIND reaches). It answers unpaid: no purchases, no products, and
// getBuyIntent answers BILLING_UNAVAILABLE (3). Only a test's own call setPurchase(sku, purchaseToken) lets the
// account buy one in-app item: the next getBuyIntent for that sku makes the purchase (its developer payload is the
// one getBuyIntent is given, the signed data is signed with this service's own RSA key) and answers a BUY_INTENT
// whose intent carries what the purchase screen returns (RESPONSE_CODE 0, INAPP_PURCHASE_DATA,
// INAPP_DATA_SIGNATURE). The purchase is then owned (getPurchases lists it) until consumePurchase consumes it;
// consumed() lists the consumed tokens.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class InAppBillingService extends IInAppBillingService.Stub {
	private static final int RESULT_OK = 0;
	private static final int RESULT_BILLING_UNAVAILABLE = 3;
	private static final int RESULT_ITEM_ALREADY_OWNED = 7;
	private static final int RESULT_ITEM_NOT_OWNED = 8;
	private static final String INAPP = "inapp";

	private final Context context;
	private final List<String> consumed = new ArrayList<String>();
	private PrivateKey key;
	private int purchases;
	private String sku;
	private String token;
	private String data;
	private String signature;

	public InAppBillingService(Context context) {
		this.context = context;
	}

	/** Tests only: the account buys this in-app item at the next getBuyIntent for it. */
	public synchronized void setPurchase(String sku, String purchaseToken) {
		this.sku = sku;
		this.token = purchaseToken;
		this.data = null;
		this.signature = null;
	}

	/** The purchase tokens consumed so far. */
	public synchronized List<String> consumed() {
		return new ArrayList<String>(consumed);
	}

	@Override
	public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
			String developerPayload) {
		Bundle answer = new Bundle();
		if (this.sku == null || !this.sku.equals(sku) || !INAPP.equals(type)) {
			answer.putInt("RESPONSE_CODE", RESULT_BILLING_UNAVAILABLE);
			return answer;
		}
		if (data != null) {
			answer.putInt("RESPONSE_CODE", RESULT_ITEM_ALREADY_OWNED);
			return answer;
		}
		try {
			JSONObject purchase = new JSONObject();
			purchase.put("orderId", "GPA.0000-" + (++purchases));
			purchase.put("packageName", packageName);
			purchase.put("productId", sku);
			purchase.put("purchaseTime", System.currentTimeMillis());
			purchase.put("purchaseState", 0);
			purchase.put("developerPayload", developerPayload);
			purchase.put("purchaseToken", token);
			data = purchase.toString();
			signature = sign(data);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		Intent screen = new Intent("com.android.vending.billing.PURCHASE").setPackage("com.android.vending");
		screen.putExtra("RESPONSE_CODE", RESULT_OK);
		screen.putExtra("INAPP_PURCHASE_DATA", data);
		screen.putExtra("INAPP_DATA_SIGNATURE", signature);
		answer.putInt("RESPONSE_CODE", RESULT_OK);
		answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, purchases, screen,
				PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
		return answer;
	}

	@Override
	public Bundle getBuyIntentExtraParams(int apiVersion, String packageName, String sku, String type,
			String developerPayload, Bundle extraParams) {
		// extraParams are dropped here, while the Play store reads them.
		return getBuyIntent(apiVersion, packageName, sku, type, developerPayload);
	}

	@Override
	public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		ArrayList<String> skus = new ArrayList<String>();
		ArrayList<String> dataList = new ArrayList<String>();
		ArrayList<String> signatures = new ArrayList<String>();
		if (data != null && INAPP.equals(type)) {
			skus.add(sku);
			dataList.add(data);
			signatures.add(signature);
		}
		Bundle answer = new Bundle();
		answer.putInt("RESPONSE_CODE", RESULT_OK);
		answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
		answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", dataList);
		answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
		return answer;
	}

	@Override
	public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		if (data == null || !token.equals(purchaseToken)) {
			return RESULT_ITEM_NOT_OWNED;
		}
		consumed.add(purchaseToken);
		sku = null;
		token = null;
		data = null;
		signature = null;
		return RESULT_OK;
	}

	@Override
	public synchronized Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
		ArrayList<String> details = new ArrayList<String>();
		ArrayList<String> asked = skusBundle.getStringArrayList("ITEM_ID_LIST");
		if (sku != null && INAPP.equals(type) && asked != null && asked.contains(sku)) {
			// Details carry only productId and type; the Play store also sends price, title and
			// description.
			details.add("{\"productId\":" + JSONObject.quote(sku) + ",\"type\":\"inapp\"}");
		}
		Bundle answer = new Bundle();
		answer.putInt("RESPONSE_CODE", RESULT_OK);
		answer.putStringArrayList("DETAILS_LIST", details);
		return answer;
	}

	private String sign(String text) throws Exception {
		// The data is signed with a key made per service object, not the Play store's key, so no
		// app's Play public key verifies it.
		if (key == null) {
			KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
			generator.initialize(2048);
			key = generator.generateKeyPair().getPrivate();
		}
		Signature signer = Signature.getInstance("SHA1withRSA");
		signer.initSign(key);
		signer.update(text.getBytes("UTF-8"));
		return Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
	}
}
