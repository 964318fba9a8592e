/*
 * Runs a payment page in a WebView and turns its outcome into one PaymentEvent. onCreate marks the
 * payment pending and builds the view, which loads the pay-select page for the order id from the
 * launching Intent; the product id is read from the static currentRequest. Custom-scheme URLs,
 * page load errors, the close button and the back key each lead to one of three finish methods.
 * These share the paymentPending flag, so each activity instance dispatches at most one event, and
 * each of them clears currentRequest and closes the activity.
 */
package com.garnetix.ui.payment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garnetix.R;
import com.garnetix.engine.controller.EngineController;
import com.garnetix.engine.controller.SdkConfig;
import com.garnetix.event.PaymentEvent;
import com.garnetix.manager.PaymentManager;
import com.garnetix.utils.Logger;

@SuppressLint("SetJavaScriptEnabled")
public class PaymentActivity extends Activity {

	/**
	 * Shared static slot: setupWebView reads its product id, and each of the three finish methods
	 * resets it to null.
	 */
	public static PaymentManager.PaymentRequest currentRequest;

	private WebView webView;

	private String	orderNum;
	private String	productId;

	/**
	 * 返回域名，划分现网域名和测试域名
	 */
	private String getDomainName() {
		// 测试服
		String path;
		if (EngineController.testEnv) {
			path = "https://test." + SdkConfig.domain;
		} else {
			// 现网
			path = "https://pay." + SdkConfig.domain;
		}
		return path;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// Set before setupWebView, so a load error or scheme URL hit during the first load already
		// dispatches an event.
		paymentPending = true;
		setupWebView();
	}

	/**
	 * The first finish method to run clears this and dispatches; later calls on the same instance
	 * only finish.
	 */
	private boolean paymentPending = false;

	private void finishWithSuccess() {
		if (paymentPending) {
			paymentPending = false;
			// Only success carries the order number and product id; failure (code 3) and cancel
			// (code 1) send nulls.
			PaymentEvent event = new PaymentEvent(0, orderNum,productId);
			EngineController.getInstance().getEventManager().dispatch(event);
		}
		currentRequest = null;
		finish();
	}

	private void finishWithFailure() {
		if (paymentPending) {
			paymentPending = false;
			PaymentEvent event = new PaymentEvent(3, null,null);
			EngineController.getInstance().getEventManager().dispatch(event);
		}
		currentRequest = null;
		finish();
	}

	private void cancelPayment() {
		if (paymentPending) {
			paymentPending = false;
			PaymentEvent event = new PaymentEvent(1, null,null);
			EngineController.getInstance().getEventManager().dispatch(event);
		}
		currentRequest = null;
		finish();
	}

	private void setupWebView() {
		setContentView(R.layout.garnetix_payment_view);
		webView = (WebView) findViewById(R.id.garnetix_payment_webview);
		findViewById(R.id.garnetix_payment_closebtn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				cancelPayment();
			}
		});

		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setSaveFormData(false);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setSupportZoom(false);

		applyInitialScale();

		webView.setFocusable(true);
		webView.requestFocus();
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true always keeps navigation in this code: recognised scheme URLs end
				// the activity, and any other URL, including an empty one, is loaded explicitly
				// into the same view.
				if (!handleUrl(url)) {
					view.loadUrl(url);
				}

				return true;
			}

			private boolean handleUrl(String url) {
				if (TextUtils.isEmpty(url)) {
					return false;
				}

				// Prefix matching, so any path or query after these scheme prefixes is ignored.
				if (url.startsWith("movgasdk://back_to_app")) {
					cancelPayment();
					return true;
				}

				if (url.startsWith("movgasdk://pay_success")) {
					finishWithSuccess();
					return true;
				}

				if (url.startsWith("movgasdk://pay_fail")) {
					finishWithFailure();
					return true;
				}

				return false;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				Logger.warn("onReceivedError");
				Logger.warn("errorCode = " + errorCode);
				Logger.warn("description = " + description);
				Logger.warn("failingUrl = " + failingUrl);
				super.onReceivedError(view, errorCode, description, failingUrl);

				// Any reported load error ends the payment as a failure after logging its details.
				finishWithFailure();
			}

		});
		
		Intent intent = this.getIntent();
		orderNum = intent.getStringExtra("order_id");
		
		productId = currentRequest.getProductId();

		webView.setVisibility(View.VISIBLE);
		String url = getDomainName() + "/mobile/pay/select?sid=" + orderNum;
		webView.loadUrl(url);
	}

	@Override
	public void onBackPressed() {
		cancelPayment();
	}

	@SuppressWarnings("deprecation")
	private void applyInitialScale() {
		android.util.DisplayMetrics dm = this.getResources().getDisplayMetrics();
		// XHIGH (320 dpi) and above gives 150%, HIGH (240 dpi) up to XHIGH gives 100%, anything
		// lower gives 75%.
		if (dm.densityDpi >= android.util.DisplayMetrics.DENSITY_XHIGH) {
			webView.setInitialScale(150);
		} else if (dm.densityDpi >= android.util.DisplayMetrics.DENSITY_HIGH) {
			webView.setInitialScale(100);
		} else {
			webView.setInitialScale(75);
		}
	}
}
