/*
 * Runs the SDK's Facebook flows from the game's AppActivity: guest login and bind, login from the
 * choose screen, share, invite, the friend list, the share and authorize screens, lifecycle
 * events, the currency call, app-event tracks and the channel app id. The platform method starts
 * the StandInServer, clears the recorded bridge scripts and waits for init to report 0. Every
 * handler then adds a short text to results, which next takes in order; calls made through SdkUtil
 * are checked by the script they send back to the game. Outcome.LOGIN, Outcome.SHARE and
 * Outcome.GAME_REQUEST decide whether the next Facebook login, share or game request is cancelled
 * or fails.
 */
package com.garnetix.engine.thirdplatform;

import static com.garnetix.Screens.click;
import static com.garnetix.Screens.nextScreen;
import static com.garnetix.Screens.loginScreen;
import static com.garnetix.WaitFor.next;
import static com.garnetix.WaitFor.script;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.Outcome;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.share.ShareApi;
import com.facebook.share.model.ShareLinkContent;
import com.garnetix.R;
import com.garnetix.engine.GarnetixPlatform;
import com.garnetix.engine.GarnetixRunConfig;
import com.garnetix.engine.controller.EngineController;
import com.garnetix.engine.track.TrackerConfig;
import com.garnetix.entity.User;
import com.garnetix.event.Handle;
import com.garnetix.event.exevent.ActivityStartEvent;
import com.garnetix.event.exevent.ActivityStopEvent;
import com.garnetix.event.exevent.AuthorizeEvent;
import com.garnetix.event.handler.EventHandler;
import com.garnetix.event.handler.InviteHandler;
import com.garnetix.event.handler.OnceEventHandler;
import com.garnetix.event.handler.ThiredPlatFormHandler;
import com.garnetix.event.handler.UserLoginHandler;
import com.garnetix.event.handler.UserUpgradeHandler;
import com.garnetix.manager.InviteManager;
import com.garnetix.manager.ShareManager;
import com.garnetix.standin.ServerState;
import com.garnetix.standin.StandInServer;
import com.garnetix.ui.authorize.AuthorizeActivity;
import com.garnetix.ui.origin.OriginalLoginActivity;
import com.garnetix.ui.share.ShareActivity;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.SdkUtil;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/** Facebook login, bind, share, invite and friends, app events; additional info; the channel app id. */
@RunWith(RobolectricTestRunner.class)
public class FacebookTest {
	/**
	 * Every handler in this class writes its outcome here as text, such as "login <id> facebook".
	 * next takes the oldest, so the asserts follow the order of events.
	 */
	private final BlockingQueue<String> results = new LinkedBlockingQueue<>();
	private ActivityController<AppActivity> gameController;
	private AppActivity game;
	private ServerState server;

	@Before
	public void platform() throws Exception {
		gameController = Robolectric.buildActivity(AppActivity.class).setup();
		game = gameController.get();
		server = StandInServer.start(GarnetixRunConfig.initFromXML(game).getAppKey()).state();
		// Cleared so only scripts sent during this test are recorded.
		Cocos2dxJavascriptJavaBridge.SCRIPTS.clear();
		GarnetixPlatform.init(game, new GarnetixPlatform.PlatformInitCompleteCallback() {
			@Override
			public void onPlatformInitComplete(int resultCode) {
				results.add("init " + resultCode);
			}
		});
		assertEquals("init 0", next(results));
	}

	private UserLoginHandler loginHandler() {
		return new UserLoginHandler() {
			@Override
			protected void onLoginSuccess(User user) {
				// A user with no third platform gives "null" here through string concatenation,
				// which guestLogin relies on.
				results.add("login " + user.getUserId() + " " + user.getThirdPlatformName());
			}

			@Override
			protected void onUserCancel() {
				results.add("login cancelled");
			}

			@Override
			protected void onLoginFailed() {
				results.add("login failed");
			}
		};
	}

	/** Guest login from the choose-login screen that the fast login opens; gives the guest's user id. */
	private String guestLogin() throws InterruptedException {
		GarnetixPlatform.getInstance().getUserManager().requestFast(game, loginHandler());
		click(nextScreen(), "Play as guest");
		String login = next(results);
		// The " null" ending marks a guest with no third platform. The user id is the second
		// space-separated word.
		assertTrue(login, login.endsWith(" null"));
		// the guest screen closes after the success it reported (and reports that as a cancel)
		Thread.sleep(1000);
		// The second of sleep and the idle let that close run before the caller goes on.
		shadowOf(Looper.getMainLooper()).idle();
		return login.split(" ")[1];
	}

	@Test
	public void bindUpgradesTheGuestAndTheChooseScreenLogsInWithFacebook() throws Exception {
		String guest = guestLogin();
		UserUpgradeHandler upgradeHandler = new UserUpgradeHandler() {
			@Override
			protected void onUpgradeSuccess(User user) {
				results.add("upgraded " + user.getUserId() + " " + user.getThirdPlatformName());
			}

			@Override
			protected void onUserCancel() {
				results.add("upgrade cancelled");
			}

			@Override
			protected void onUpgradeFailed() {
				results.add("upgrade failed");
			}
		};
		GarnetixPlatform.getInstance().getUserManager().requestUpgrade(game, upgradeHandler);
		OriginalLoginActivity upgrade = nextScreen();
		click(upgrade, "Facebook");
		// The first Bind goes through a Facebook login that fails, and the handler reports the
		// upgrade as failed.
		Outcome.LOGIN.failNext("network error");
		click(upgrade, "Bind");
		assertEquals("upgrade failed", next(results));
		// The same handler is registered with the platform before the retry. The second Bind then
		// upgrades the guest, keeping its user id and adding facebook.
		GarnetixPlatform.getInstance().registerEventHandler(upgradeHandler);
		click(upgrade, "Bind");
		assertEquals("upgraded " + guest + " facebook", next(results));

		OriginalLoginActivity choose = loginScreen("CHOOSW_LOGIN_STATE");
		// A fresh handler is registered before each attempt on the choose screen. A cancelled
		// Facebook login reports a cancel, and a failed one reports a failure.
		Outcome.LOGIN.cancelNext();
		GarnetixPlatform.getInstance().registerEventHandler(loginHandler());
		click(choose, "Facebook");
		assertEquals("login cancelled", next(results));
		Outcome.LOGIN.failNext("network error");
		GarnetixPlatform.getInstance().registerEventHandler(loginHandler());
		click(choose, "Facebook");
		assertEquals("login failed", next(results));

		// the login screen's Facebook icon asks first (switch reminding), then logs in
		OriginalLoginActivity login = loginScreen("CHOOSW_LOGIN_STATE");
		click(login, "Garnetix account");
		((ViewGroup) login.findViewById(R.id.login_tplogin_layout)).getChildAt(0).performClick();
		// idleFor runs the main-looper work due within two seconds, so the prompt is up before
		// Continue is clicked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		GarnetixPlatform.getInstance().registerEventHandler(loginHandler());
		click(login, "Continue");
		// The Facebook login resolves to the guest's user id, because that account was bound to
		// Facebook above.
		assertEquals("login " + guest + " facebook", next(results));
	}

	private ThiredPlatFormHandler shareHandler() {
		return new ThiredPlatFormHandler() {
			@Override
			protected void onSuccess(String data) {
				results.add("shared");
			}

			@Override
			protected void onFailed() {
				results.add("share failed");
			}

			@Override
			protected void onCancel() {
				results.add("share cancelled");
			}

			@Override
			protected void onPlatformDisabled() {
				results.add("share disabled");
			}

			@Override
			protected void onPlatformNotSupport() {
				results.add("share not supported");
			}
		};
	}

	private void invite(InviteManager.InviteRequest request) {
		GarnetixPlatform.getInstance().getInviteManager().requestInvite(game, "Facebook", request, new InviteHandler() {
			@Override
			protected void onSuccess(String data) {
				results.add("invited");
			}

			@Override
			protected void onCancel() {
				results.add("invite cancelled");
			}

			@Override
			protected void onFailed() {
				results.add("invite failed");
			}
		});
	}

	/** Each request that finds no Facebook login logs in first and then goes on. */
	@Test
	public void shareInviteAndFriendListReachTheirHandlers() throws Exception {
		// The first invite finds no Facebook login, and cancelling that login cancels the invite.
		// The second logs in and succeeds. In the third only the game request is cancelled.
		InviteManager.InviteRequest request = new InviteManager.InviteRequest();
		request.setMessage("Come and play");
		Outcome.LOGIN.cancelNext();
		invite(request);
		assertEquals("invite cancelled", next(results));
		invite(request);
		assertEquals("invited", next(results));
		Outcome.GAME_REQUEST.cancelNext();
		invite(request);
		assertEquals("invite cancelled", next(results));

		// Logging out makes the share log in first. The JSON gives the title, image, link and text
		// that faceBookShare reads.
		LoginManager.getInstance().logOut();
		String share = "{\"title\":\"Billionaire\",\"imageUrl\":\"https://example.test/i.png\","
				+ "\"link\":\"https://example.test/play\",\"content\":\"Come and play\"}";
		SdkUtil.faceBookShare(share);
		assertEquals("AndroidIAPModule.shareCallBackResult(\"share success\");", script(0));
		// The last content shared carries the JSON's link as its content URL.
		ShareLinkContent link = (ShareLinkContent) ShareApi.SHARED.get(ShareApi.SHARED.size() - 1);
		assertEquals(Uri.parse("https://example.test/play"), link.getContentUrl());
		Outcome.SHARE.failNext("network error");
		SdkUtil.faceBookShare(share);
		assertEquals("AndroidIAPModule.shareCallBackResult(\"share failed\");", script(0));
		// the Facebook sign-in that the share waits on is cancelled, or fails
		LoginManager.getInstance().logOut();
		Outcome.LOGIN.cancelNext();
		SdkUtil.faceBookShare(share);
		assertEquals("AndroidIAPModule.shareCallBackResult(\"share cancelled\");", script(0));
		Outcome.LOGIN.failNext("network error");
		SdkUtil.faceBookShare(share);
		assertEquals("AndroidIAPModule.shareCallBackResult(\"share failed\");", script(0));
		// Asking for a platform other than Facebook by name ends in the disabled branch of the
		// same handler type.
		GarnetixPlatform.getInstance().getShareManager().requestShare(game, "Twitter", new ShareManager.ShareRequest(), shareHandler());
		assertEquals("share disabled", next(results));

		LoginManager.getInstance().logOut();
		// Logged out again, so the friend list request logs in first. The listener gets a JSON
		// array, with two entries here.
		Facebook facebook = (Facebook) EngineController.getInstance().getThirdPlatformManager().getThirdPlatformByName("Facebook");
		facebook.requestFBUserFriendlist(new Facebook.FBUserFriendListListener() {
			@Override
			public void onCompleted(JSONArray friends, com.facebook.GraphResponse response) {
				results.add(friends.length() + " friends");
			}
		});
		assertEquals("2 friends", next(results));
	}

	@Test
	public void shareAndAuthorizeScreensWorkWhenStartedByIntent() throws Exception {
		// The share screen takes its request from this static holder, since its intent carries
		// only platform_name, so the holder must be set before the screen is built.
		ShareManager.ShareRequest.ShareRequestHolder.instance = new ShareManager.ShareRequest().setAppName("Billionaire")
				.setMessage("Come and play").setTargetLink("https://example.test/play");
		GarnetixPlatform.getInstance().registerEventHandler(shareHandler());
		// the window is recreated (its orientation request, a configuration change) and still shows the share
		ShareActivity share = Robolectric.buildActivity(ShareActivity.class,
				new Intent(game, ShareActivity.class).putExtra("platform_name", "Facebook")).setup().recreate().get();
		// The app name and message are still shown after the recreate.
		assertEquals("Billionaire", ((TextView) share.findViewById(R.id.garnetix_share_appname)).getText().toString());
		assertEquals("Come and play", ((EditText) share.findViewById(R.id.garnetix_share_edittext)).getText().toString());
		// Pressing share reports success to the registered handler and finishes the screen.
		share.findViewById(R.id.garnetix_share_sharebtn).performClick();
		assertEquals("shared", next(results));
		assertTrue(share.isFinishing());

		GarnetixPlatform.getInstance().registerEventHandler(new EventHandler() {
			@Handle(AuthorizeEvent.class)
			private void onAuthorize(AuthorizeEvent event) {
				results.add(event.getType() + " " + event.getPlatformName() + " " + event.getAccessToken());
			}
		});
		// the token before another parameter, and as the last one
		for (String callback : new String[] {"fbconnect://success#access_token=T0K3N&expires_in=60", "fbconnect://success#access_token=T0K3N"}) {
			// Each callback URL is fed straight to the page's WebViewClient as a redirect. The
			// token after access_token= is read whether or not more parameters follow, and the
			// event text is type, platform and token: "0 Facebook T0K3N".
			AuthorizeActivity authorize = Robolectric.buildActivity(AuthorizeActivity.class, new Intent(game, AuthorizeActivity.class)
					.putExtra("PlatformName", "Facebook").putExtra("AuthorizeURL", "https://example.test/oauth")).setup().get();
			// The WebView is the first child of the screen's root view inside
			// android.R.id.content.
			ViewGroup root = (ViewGroup) ((ViewGroup) authorize.findViewById(android.R.id.content)).getChildAt(0);
			WebView web = (WebView) root.getChildAt(0);
			shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, callback);
			assertEquals("0 Facebook T0K3N", next(results));
			assertTrue(authorize.isFinishing());
		}
	}

	/**
	 * After the game's SDK init: the game activity's stop and start reach the SDK's handlers; the currency call
	 * answers at once from what the last request to the server brought; tracks reach Facebook's app events.
	 */
	@Test
	public void lifecycleCurrencyAndTracksAfterTheGamesInit() throws Exception {
		// The game-side init answers through the bridge with initResult("0").
		SdkUtil.platSdkInit();
		assertEquals("AndroidIAPModule.initResult(\"0\");", script(0));
		// One handler object takes both events through its two annotated methods.
		GarnetixPlatform.getInstance().registerEventHandler(new OnceEventHandler() {
			@Handle(ActivityStopEvent.class)
			private void onStop(ActivityStopEvent event) {
				results.add("stop");
			}

			@Handle(ActivityStartEvent.class)
			private void onStart(ActivityStartEvent event) {
				results.add("start");
			}
		});
		// Pausing then stopping sends the stop event, and restarting then starting sends the start
		// event, in that order.
		gameController.pause().stop().restart().start();
		assertEquals("stop", next(results));
		assertEquals("start", next(results));
		guestLogin();
		server.currency = "EUR";
		server.region = "DE";
		// The call returns currency and region joined by an underscore: EUR and DE give "EUR_DE".
		// It answers from the last reply received, so it is retried every 100 ms, up to 100 times,
		// until a later request brings the new values.
		String currency = SdkUtil.customCallStringFunction("user", "customAction", "");
		for (int i = 0; i < 100 && !"EUR_DE".equals(currency); i++) {
			Thread.sleep(100);
			currency = SdkUtil.customCallStringFunction("user", "customAction", "");
		}
		// The server is set back to USD and US before the assert, so even a failing assert leaves
		// it as other tests expect.
		server.currency = "USD";
		server.region = "US";
		assertEquals("EUR_DE", currency);

		// Cleared so the list holds only the two events below, each written as its name then its
		// parameter.
		AppEventsLogger.EVENTS.clear();
		GarnetixPlatform.getInstance().trackLevelFinished(game, "5");
		GarnetixPlatform.getInstance().trackCompletedTutorial(game);
		assertEquals(Arrays.asList("fb_mobile_level_achieved fb_level=5", "fb_mobile_tutorial_completion fb_success=1"),
				AppEventsLogger.EVENTS);
	}

	/** A channel build names its channel in the manifest; the KKKwan tracker then takes that channel's app id. */
	@Test
	public void kkkwanTrackerTakesTheChannelsAppId() {
		// Each case gives a manifest meta-data key, its int value and the app id expected.
		// GOWAN_Platform_ChanleId with 12 selects platform_channel_id_12, so 5012, and
		// 3KWAN_Platform_ChanleId with 13 gives 5013. OTHER_ChanleId, even with 12, leaves 1001,
		// so the key name decides, not the value.
		String[][] cases = {{"GOWAN_Platform_ChanleId", "12", "5012"}, {"3KWAN_Platform_ChanleId", "13", "5013"},
				{"OTHER_ChanleId", "12", "1001"}};
		for (String[] channel : cases) {
			Bundle meta = new Bundle();
			meta.putInt(channel[0], Integer.parseInt(channel[1]));
			// The meta-data is replaced on the package's application info before the config is
			// read again, so each case sees only its own key.
			shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName()).applicationInfo.metaData = meta;
			GarnetixRunConfig config = GarnetixRunConfig.initFromXML(game);
			Map<String, String> params = new HashMap<>();
			params.put("platform_channel_id_12", "5012");
			params.put("platform_channel_id_13", "5013");
			// The tracker params map a channel number to an app id under the name
			// platform_channel_id_ followed by that number.
			config.getTrackerList().add(new TrackerConfig("KKKwan", params));
			EngineController.init(config);
			assertEquals(channel[0], channel[2], EngineController.getInstance().getAppId());
		}
	}
}
