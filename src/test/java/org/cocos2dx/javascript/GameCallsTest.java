/*
 * Exercises the analytics and custom calls a game script makes, after each test has started a new
 * process, initialised the SDK and logged in a guest. start() keeps the test server's state and
 * the login's user object, and the tests compare the roles and user fields held there with what
 * SdkUtil returns or sends. System.out is redirected to a buffer after login so a listener's
 * printed result can be awaited, and restore() puts the console back.
 */
package org.cocos2dx.javascript;

import static com.garnetix.Screens.click;
import static com.garnetix.Screens.nextScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.facebook.appevents.AppEventsLogger;
import com.garnetix.R;
import com.garnetix.Screens;
import com.garnetix.WaitFor;
import com.garnetix.engine.GarnetixRunConfig;
import com.garnetix.standin.ServerState;
import com.garnetix.standin.StandInServer;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;

/** B7 analytics and B9 custom calls, as the game script makes them after platSdkInit and a guest's platLogin. */
@RunWith(RobolectricTestRunner.class)
public class GameCallsTest {
	/**
	 * Role JSON template, where %d fills roleLevel and %s fills gameUserName. No field other than
	 * gameUserId contains 42, so replacing "42" changes only the role id.
	 */
	private static final String ROLE = "{\"gameUserId\":42,\"serverId\":7,\"registerTime\":1700000000,\"roleVipLevel\":\"1\","
			+ "\"roleLevel\":%d,\"gameUserName\":\"%s\",\"serverName\":\"S7\",\"balance\":\"10\"}";
	/**
	 * Collects what the game's listeners print once start() redirects System.out here.
	 */
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private final PrintStream console = System.out;
	private ServerState server;
	private JSONObject user;

	/** A new process's start: SDK init, then a guest picked on the choose-login screen. */
	@Before
	public void start() throws Exception {
		// Starts the server with the app key from the run config and keeps its state for the role
		// assertions.
		server = StandInServer.start(GarnetixRunConfig.initFromXML(RuntimeEnvironment.getApplication()).getAppKey()).state();
		Screens.newProcess();
		// Clearing the recorded scripts before the activity is built keeps earlier tests' scripts
		// out of this test's counts.
		Cocos2dxJavascriptJavaBridge.SCRIPTS.clear();
		Robolectric.buildActivity(AppActivity.class).setup();
		SdkUtil.platSdkInit();
		WaitFor.until("init", () -> Cocos2dxJavascriptJavaBridge.SCRIPTS.contains("AndroidIAPModule.initResult(\"0\");"));
		SdkUtil.platLogin();
		click(nextScreen(), "Play as guest");
		String head = "AndroidIAPModule.loginResult(\"0\", ";
		String login = WaitFor.script(1);
		assertTrue(login, login.startsWith(head));
		// Strips the fixed head and the last two characters to leave the user JSON. For example,
		// loginResult("0", {"userId":"5"}); yields {"userId":"5"}.
		user = new JSONObject(login.substring(head.length(), login.length() - 2));
		// Redirected only after login, so the buffer starts with the test body's output.
		System.setOut(new PrintStream(out, true));
	}

	@After
	public void restore() {
		System.setOut(console);
	}

	private static View view(Activity screen, int id) {
		// Polls until the view exists and is shown, so text and clicks go to a displayed view.
		WaitFor.until("view " + id, () -> screen.findViewById(id) != null && screen.findViewById(id).isShown());
		return screen.findViewById(id);
	}

	/** B7: login and register bind the role at the server; level-up and guide reach Facebook's app events. */
	@Test
	public void analyticsBindTheRoleAndTrackLevelAndTutorial() throws Exception {
		String userId = user.getString("userId");
		SdkUtil.onLoginAnalytics(String.format(ROLE, 3, "Knight"));
		// Role binding reaches the server asynchronously, so the test waits on the role count.
		WaitFor.until("the role", () -> server.roles(userId).length() == 1);
		assertEquals("Knight", server.roles(userId).getJSONObject(0).getString("game_user_name"));
		assertEquals("7", server.roles(userId).getJSONObject(0).getString("game_server_id"));
		// getServerCode gives back the serverId of the role just logged in, which is 7.
		assertEquals("7", SdkUtil.customCallStringFunction("analytics", "getServerCode", ""));
		// The replace turns gameUserId into 43, so the server records a second role for the same
		// user.
		SdkUtil.onRegisterAnalytics(String.format(ROLE, 1, "Paladin").replace("42", "43"));
		WaitFor.until("the second role", () -> server.roles(userId).length() == 2);

		// Cleared so that only the two events sent below are counted.
		AppEventsLogger.EVENTS.clear();
		SdkUtil.onUpLevelAnalytics(String.format(ROLE, 4, "Knight"));
		SdkUtil.onGuideAnalytics("{\"gameUserId\":42,\"serverId\":7,\"step\":\"9\",\"balance\":\"10\"}");
		WaitFor.until("app events", () -> AppEventsLogger.EVENTS.size() == 2);
		// The level comes from roleLevel 4, and the guide call reports the tutorial as completed.
		assertEquals(Arrays.asList("fb_mobile_level_achieved fb_level=4", "fb_mobile_tutorial_completion fb_success=1"),
				AppEventsLogger.EVENTS);
		assertEquals(1, Cocos2dxJavascriptJavaBridge.SCRIPTS.size());
	}

	/** B9: the game's own user id and prefix; bind email and bind account through the SDK's screens. */
	@Test
	public void customCallsReachThePluginsMethodsByName() throws Exception {
		assertEquals(user.getString("userId"), SdkUtil.customCallStringFunction("user", "getUserID", ""));
		assertEquals(user.getString("prefix"), SdkUtil.customCallStringFunction("user", "getUserIDPrefix", ""));
		assertEquals(user.getString("prefix") + user.getString("userId"),
				SdkUtil.customCallStringFunction("user", "getUserIDWithPrefix", ""));
		// "0" is the login type reported for the guest.
		assertEquals("0", SdkUtil.customCallStringFunction("user", "getLoginUserType", ""));

		// A new guest has no email bound yet.
		assertEquals("false", SdkUtil.customCallStringFunction("user", "garnetixIsUserBindEmail", ""));
		SdkUtil.customCallFunction("user", "garnetixBindEmail", "");
		Activity screen = nextScreen();
		((EditText) view(screen, R.id.bindemail_edittext)).setText("calls@jobs.test");
		view(screen, R.id.bindemail_sure_btn).performClick();
		view(screen, R.id.bindemailsuccess_sure_btn).performClick();
		// The bound state is read back through the same call until it turns true.
		WaitFor.until("the bound email", () -> "true".equals(SdkUtil.customCallStringFunction("user", "garnetixIsUserBindEmail", "")));

		SdkUtil.customCallFunction("user", "bindAccount", "");
		screen = nextScreen();
		// bindAccount opens the upgrade choice, and its account row leads to the upgrade form.
		click(screen, "Garnetix account");
		((EditText) view(screen, R.id.guest_upgrade_username_edittext)).setText("calls01");
		((EditText) view(screen, R.id.guest_upgrade_password_edittext)).setText("secret1");
		((EditText) view(screen, R.id.guest_upgrade_email_edittext)).setText("calls01@jobs.test");
		view(screen, R.id.guest_upgrade_sure_btn).performClick();
		// bind results reach the game's listener, which only prints them
		WaitFor.until("the bind result", () -> out.toString().contains("账号绑定成功"));
		assertEquals(1, Cocos2dxJavascriptJavaBridge.SCRIPTS.size());
	}
}
