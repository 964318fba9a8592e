/*
 * Runs the game's onPay through the IAP plugin against the test server along four paths: the web
 * payment page, a product missing fields, Google Play billing, and the debug channel's pay dialog.
 * start() boots a new process, sets debug_mode, initialises the SDK, logs in a guest, and then
 * redirects System.out. payResult waits for the PayListener's printed result and clears the
 * buffer, so one test can check several payments in turn. Orders are read back from the server's
 * state by order id to check their type, amount, user fields and status.
 */
package org.cocos2dx.javascript;

import static com.garnetix.Screens.click;
import static com.garnetix.Screens.nextScreen;
import static com.garnetix.Screens.open;
import static com.garnetix.Screens.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.android.vending.billing.InAppBillingService;
import com.garnetix.R;
import com.garnetix.Screens;
import com.garnetix.WaitFor;
import com.garnetix.engine.GarnetixPlatform;
import com.garnetix.engine.GarnetixRunConfig;
import com.garnetix.engine.controller.EngineController;
import com.garnetix.standin.ServerState;
import com.garnetix.standin.StandInServer;
import com.peltetra.framework.Wrapper;
import com.peltetra.framework.controller.PayListener;
import com.peltetra.framework.controller.impl.RSDKPlatform;
import com.peltetra.framework.controller.info.ProductInfo;
import com.peltetra.framework.java.RSDKIAP;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The game's onPay through the IAP plugin against the server stand-in, after a guest login through the SDK. */
@RunWith(RobolectricTestRunner.class)
public class OnPayTest {
	/**
	 * Asks for two of gem_pack at a price of 1.5, which the server records as amount "3.00".
	 * serverId, gameUserId and gameUserName come back as the order's server_id, game_user_id and
	 * game_user_name.
	 */
	private static final String PAY = "{\"productId\":\"gem_pack\",\"productCount\":\"2\",\"price\":\"1.5\",\"productName\":\"Gems\","
			+ "\"coinNum\":\"100\",\"serverId\":\"s7\",\"gameUserId\":\"r42\",\"gameUserName\":\"Knight\",\"roleLevel\":\"3\","
			+ "\"roleVipLevel\":\"1\",\"currency\":\"USD\",\"privateData\":\"x\",\"balance\":\"0\"}";
	/**
	 * The three lines the game's PayListener prints, which all end with the same two characters
	 * that payResult waits for.
	 */
	private static final String SUCCESS = "onPay 支付成功回调", FAIL = "onPay 支付失败回调", CANCEL = "onPay 取消支付回调";
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private final PrintStream console = System.out;
	private ServerState server;
	private AppActivity game;

	/** Starts the game as a new process would (debug: the settings' debug_mode), then logs in as a guest. */
	private void start(boolean debug) throws Exception {
		server = StandInServer.start(GarnetixRunConfig.initFromXML(RuntimeEnvironment.getApplication()).getAppKey()).state();
		Screens.newProcess();
		// RSDKIAP is reached through getInstance, so its pay state is cleared here and not carried
		// over from an earlier test.
		RSDKIAP.getInstance().resetPayState();
		Cocos2dxJavascriptJavaBridge.SCRIPTS.clear();
		game = Robolectric.buildActivity(AppActivity.class).setup().get();
		// the settings are read through the game activity's context, so only now
		Wrapper.getDeveloperInfo().put("debug_mode", String.valueOf(debug));
		SdkUtil.platSdkInit();
		WaitFor.until("init", () -> Cocos2dxJavascriptJavaBridge.SCRIPTS.contains("AndroidIAPModule.initResult(\"0\");"));
		SdkUtil.platLogin();
		click(nextScreen(), "Play as guest");
		// The login is only waited for, not parsed, because the payments need just the logged-in
		// state.
		WaitFor.until("login", () -> Cocos2dxJavascriptJavaBridge.SCRIPTS.toString().contains("loginResult(\"0\""));
		System.setOut(new PrintStream(out, true));
	}

	@After
	public void restore() {
		System.setOut(console);
		// Puts debug_mode back to false in the developer info from Wrapper, so a later test does
		// not start with true.
		Wrapper.getDeveloperInfo().put("debug_mode", "false");
	}

	/** Waits for the game's PayListener to print its result, and clears the output. */
	private void payResult(String expected) throws Exception {
		// Waits for the ending all three results share and then checks which result arrived, so a
		// wrong result fails the assertion instead of timing out.
		WaitFor.until("the pay result", () -> out.toString().contains("回调"));
		assertTrue(out.toString(), out.toString().contains(expected));
		// Reset so that the next payment's wait does not match this result.
		out.reset();
	}

	@Test
	public void webPaymentOrderThenThePagesSuccessFailAndBackLinks() throws Exception {
		start(false);
		// Each pair holds a link text on the payment page and the result line that link must
		// produce.
		String[][] links = { { "Pay", SUCCESS }, { "Decline", FAIL }, { "Back to the game", CANCEL } };
		for (String[] link : links) {
			SdkUtil.onPay(PAY);
			Intent intent = started();
			// The started activity's order_id extra names the order the server created for this
			// payment.
			Map<String, String> order = server.order(intent.getStringExtra("order_id"));
			assertEquals("sdkpay", order.get("payment_type"));
			assertEquals("gem_pack", order.get("product_id"));
			// 2 × 1.5 gives 3.00.
			assertEquals("3.00", order.get("amount"));
			assertEquals("r42|Knight|s7", order.get("game_user_id") + "|" + order.get("game_user_name") + "|" + order.get("server_id"));

			WebView web = open(intent).findViewById(R.id.garnetix_payment_webview);
			// The page is fetched again over HTTP, because Robolectric's WebView only records the
			// URL it was asked to load.
			String page = new OkHttpClient().newCall(new Request.Builder().url(shadowOf(web).getLastLoadedUrl()).build())
					.execute().body().string();
			// Captures the href of the anchor whose text is exactly the link label, for example
			// "Pay".
			Matcher href = Pattern.compile("href=\"([^\"]+)\">" + link[0] + "<").matcher(page);
			assertTrue(page, href.find());
			// Handing the link to the screen's WebViewClient acts as the player following it.
			shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, href.group(1));
			payResult(link[1]);
		}
		// the success sent pay analytics to the analytics plugin
		boolean analytics = false;
		// Any "eventId = pay" entry under the analytics plugin's tag counts, and only the first,
		// successful payment can produce one.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AnalyticsMovgaall")) {
			analytics |= item.msg.equals("eventId = pay");
		}
		assertTrue(analytics);
	}

	@Test
	public void aMissingProductFieldFailsWithCode4BeforeAnyOrder() throws Exception {
		start(false);
		// The product leaves fields that PAY sets unset, such as the product name and currency, so
		// pay must fail before creating an order.
		ProductInfo product = new ProductInfo();
		product.setProductId("gem_pack");
		product.setPrice("1");
		product.setProductCount("1");
		product.setGameUserId("r42");
		product.setRoleUserName("Knight");
		product.setZoneId("s7");
		List<String> results = new ArrayList<String>();
		// Calls the framework's pay directly instead of SdkUtil.onPay, and records each callback
		// in the list.
		RSDKPlatform.getInstance().pay(product, new PayListener() {
			public void onPaySuccess(String msg) { results.add("success"); }
			public void onPayFail(String msg) { results.add("fail " + msg); }
			public void onPayCancel(String msg) { results.add("cancel"); }
		});
		WaitFor.until("the result", () -> !results.isEmpty());
		assertEquals("[fail something is null]", results.toString());
		// No activity was started, so no payment screen opened.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@SuppressWarnings("unchecked")
	@Test
	public void googlePlayWithTheTestsPurchaseVerifiesAndConsumesAndUnpaidFails() throws Exception {
		start(false);
		// Registers this InAppBillingService for the Play store's bind intent, so a bind from the
		// app reaches it.
		InAppBillingService billing = new InAppBillingService(RuntimeEnvironment.getApplication());
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
				new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
				new ComponentName("com.android.vending", "InAppBillingService"), billing);
		// the run config's billingModule="Google"
		Field attributes = EngineController.class.getDeclaredField("extraAttrMap");
		attributes.setAccessible(true);
		((Map<String, String>) attributes.get(EngineController.getInstance())).put("billingModule", "Google");
		// Invokes the private createManager on the platform after the change, then idles the main
		// looper so the work it posted runs.
		Method createManager = GarnetixPlatform.class.getDeclaredMethod("createManager");
		createManager.setAccessible(true);
		createManager.invoke(GarnetixPlatform.getInstance());
		shadowOf(Looper.getMainLooper()).idle();

		// The next buy of gem_pack returns this purchase token.
		billing.setPurchase("gem_pack", "token-1");
		SdkUtil.onPay(PAY);
		ShadowActivity.IntentSenderRequest[] buy = new ShadowActivity.IntentSenderRequest[1];
		// The buy is launched through an IntentSender, and the array lets the lambda hand the
		// request it found back out.
		WaitFor.until("the purchase", () -> (buy[0] = shadowOf(game).getLastIntentSenderRequest()) != null);
		buy[0].send();
		Intent screen = started();
		// Sending the request starts the purchase screen, whose intent is passed back to the game
		// activity as the result data under the same request code.
		shadowOf(game).callOnActivityResult(buy[0].requestCode, Activity.RESULT_OK, screen);
		payResult(SUCCESS);
		// The purchase data's developerPayload carries the server's order id.
		String orderId = new JSONObject(screen.getStringExtra("INAPP_PURCHASE_DATA")).getString("developerPayload");
		assertEquals("google", server.order(orderId).get("payment_type"));
		// Waits until the token is consumed, then checks that the order reached status "3".
		WaitFor.until("the consume", () -> billing.consumed().contains("token-1"));
		assertEquals("3", server.order(orderId).get("status"));

		// no purchase set: the Play store answers unpaid
		SdkUtil.onPay(PAY);
		// With no purchase set, the second buy reports failure.
		payResult(FAIL);
	}

	@Test
	public void debugChannelsPayScreenReportsSuccessAndCancel() throws Exception {
		start(true);
		// NEGATIVE pairs with SUCCESS and POSITIVE with CANCEL in the debug pay dialog.
		int[] buttons = { AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_POSITIVE };
		String[] results = { SUCCESS, CANCEL };
		for (int i = 0; i < buttons.length; i++) {
			SdkUtil.onPay(PAY);
			Activity screen = nextScreen();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			dialog.getButton(buttons[i]).performClick();
			payResult(results[i]);
			// Either button leaves the pay screen finishing.
			assertTrue(screen.isFinishing());
			// the confirmed payment's notify paid the framework's order at the stand-in; the cancelled one's is unpaid
			String orderId = SdkUtil.customCallStringFunction("iap", "getOrderId", "");
			assertEquals(i == 0 ? "3" : "0", server.order(orderId).get("status"));
		}

		// the notify server refuses with no list of reasons: the failure dialog, whose button gives the fail
		String notify = Wrapper.getDeveloperInfo().put("garnetix_r_notify_url", "https://api.garnetix.test/framework/none");
		try {
			SdkUtil.onPay(PAY);
			nextScreen();
			AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
			confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
			// A dialog other than confirm means the failure dialog has been shown.
			WaitFor.until("the failure dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != confirm);
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			payResult(FAIL);
		} finally {
			Wrapper.getDeveloperInfo().put("garnetix_r_notify_url", notify);
		}
	}
}
