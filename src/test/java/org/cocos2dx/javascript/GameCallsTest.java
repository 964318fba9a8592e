package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.appevents.AppEventsLogger;
import com.garnetix.R;
import com.garnetix.WaitFor;
import com.garnetix.engine.GarnetixRunConfig;
import com.garnetix.standin.ServerState;
import com.garnetix.standin.StandInServer;
import com.garnetix.ui.origin.OriginalLoginActivity;
import com.peltetra.framework.MovgaallWrapper;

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
import java.lang.reflect.Field;
import java.util.Arrays;

/** B7 analytics and B9 custom calls, as the game script makes them after platSdkInit and a guest's platLogin. */
@RunWith(RobolectricTestRunner.class)
public class GameCallsTest {
	private static final String ROLE = "{\"gameUserId\":42,\"serverId\":7,\"registerTime\":1700000000,\"roleVipLevel\":\"1\","
			+ "\"roleLevel\":%d,\"gameUserName\":\"%s\",\"serverName\":\"S7\",\"balance\":\"10\"}";
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private final PrintStream console = System.out;
	private ServerState server;
	private JSONObject user;

	/** A new process's start: SDK init, then a guest picked on the choose-login screen. */
	@Before
	public void start() throws Exception {
		server = StandInServer.start(GarnetixRunConfig.initFromXML(RuntimeEnvironment.getApplication()).getAppKey()).state();
		// Robolectric keeps static fields between tests; a new process starts without them
		for (String name : new String[] {"mInstance", "isInited", "isLogined"}) {
			Field field = MovgaallWrapper.class.getDeclaredField(name);
			field.setAccessible(true);
			field.set(null, name.equals("mInstance") ? null : false);
		}
		Field init = SdkUtil.class.getDeclaredField("_initSucces");
		init.setAccessible(true);
		init.set(null, null);
		Cocos2dxJavascriptJavaBridge.SCRIPTS.clear();
		Robolectric.buildActivity(AppActivity.class).setup();
		SdkUtil.platSdkInit();
		WaitFor.until("init", () -> Cocos2dxJavascriptJavaBridge.SCRIPTS.contains("AndroidIAPModule.initResult(\"0\");"));
		SdkUtil.platLogin();
		click(next(), "Play as guest");
		String head = "AndroidIAPModule.loginResult(\"0\", ";
		WaitFor.until("login", () -> Cocos2dxJavascriptJavaBridge.SCRIPTS.size() > 1);
		String login = Cocos2dxJavascriptJavaBridge.SCRIPTS.remove(1);
		assertTrue(login, login.startsWith(head));
		user = new JSONObject(login.substring(head.length(), login.length() - 2));
		System.setOut(new PrintStream(out, true));
	}

	@After
	public void restore() {
		System.setOut(console);
	}

	/** The screen the SDK started last, set up as Android would. */
	private static Activity next() throws Exception {
		Intent[] intent = new Intent[1];
		WaitFor.until("a screen", () -> (intent[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		return Robolectric.buildActivity(OriginalLoginActivity.class, intent[0]).setup().get();
	}

	/** Clicks the row or button whose label reads text. */
	private static void click(Activity screen, String text) {
		View[] found = new View[1];
		WaitFor.until(text, () -> (found[0] = find(screen.getWindow().getDecorView(), text)) != null);
		found[0].performClick();
	}

	private static View find(View view, String text) {
		if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().equals(text)) {
			return view.isClickable() ? view : (View) view.getParent();
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static View view(Activity screen, int id) {
		WaitFor.until("view " + id, () -> screen.findViewById(id) != null && screen.findViewById(id).isShown());
		return screen.findViewById(id);
	}

	/** B7: login and register bind the role at the server; level-up and guide reach Facebook's app events. */
	@Test
	public void analyticsBindTheRoleAndTrackLevelAndTutorial() throws Exception {
		String userId = user.getString("userId");
		SdkUtil.onLoginAnalytics(String.format(ROLE, 3, "Knight"));
		WaitFor.until("the role", () -> server.roles(userId).length() == 1);
		assertEquals("Knight", server.roles(userId).getJSONObject(0).getString("game_user_name"));
		assertEquals("7", server.roles(userId).getJSONObject(0).getString("game_server_id"));
		assertEquals("7", SdkUtil.customCallStringFunction("analytics", "getServerCode", ""));
		SdkUtil.onRegisterAnalytics(String.format(ROLE, 1, "Paladin").replace("42", "43"));
		WaitFor.until("the second role", () -> server.roles(userId).length() == 2);

		AppEventsLogger.EVENTS.clear();
		SdkUtil.onUpLevelAnalytics(String.format(ROLE, 4, "Knight"));
		SdkUtil.onGuideAnalytics("{\"gameUserId\":42,\"serverId\":7,\"step\":\"9\",\"balance\":\"10\"}");
		WaitFor.until("app events", () -> AppEventsLogger.EVENTS.size() == 2);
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
		assertEquals("0", SdkUtil.customCallStringFunction("user", "getLoginUserType", ""));

		assertEquals("false", SdkUtil.customCallStringFunction("user", "garnetixIsUserBindEmail", ""));
		SdkUtil.customCallFunction("user", "garnetixBindEmail", "");
		Activity screen = next();
		((EditText) view(screen, R.id.bindemail_edittext)).setText("calls@jobs.test");
		view(screen, R.id.bindemail_sure_btn).performClick();
		view(screen, R.id.bindemailsuccess_sure_btn).performClick();
		WaitFor.until("the bound email", () -> "true".equals(SdkUtil.customCallStringFunction("user", "garnetixIsUserBindEmail", "")));

		SdkUtil.customCallFunction("user", "bindAccount", "");
		screen = next();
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
