package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garnetix.engine.GarnetixRunConfig;
import com.garnetix.standin.ServerState;
import com.garnetix.standin.StandInServer;
import com.garnetix.ui.origin.OriginalLoginActivity;
import com.peltetra.framework.Wrapper;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** B3: platLogin through UserMovgaall, the SDK's login and the framework's login route of the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PlatLoginTest {

	/** Runs the main looper until the app sends the script a new string, and returns it. */
	private static String answer() throws InterruptedException {
		int seen = Cocos2dxJavascriptJavaBridge.SCRIPTS.size();
		for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(50)) {
			shadowOf(Looper.getMainLooper()).idle();
			if (Cocos2dxJavascriptJavaBridge.SCRIPTS.size() > seen) {
				return Cocos2dxJavascriptJavaBridge.SCRIPTS.get(seen);
			}
		}
		throw new AssertionError("no answer to the script");
	}

	private static View row(View view, String text) {
		if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
			return (View) view.getParent();
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = row(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void guestAndSavedAccountLogInWithTheServersSignAndARefusedLoginFails() throws Exception {
		ServerState server = StandInServer.start(GarnetixRunConfig.initFromXML(RuntimeEnvironment.getApplication()).getAppKey()).state();
		Robolectric.buildActivity(AppActivity.class).setup();
		SdkUtil.platSdkInit();
		assertEquals("AndroidIAPModule.initResult(\"0\");", answer());

		// no saved account: the choose-login screen, where the player picks the guest login
		SdkUtil.platLogin();
		shadowOf(Looper.getMainLooper()).idle();
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		OriginalLoginActivity screen = Robolectric.buildActivity(OriginalLoginActivity.class, next).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		row(screen.getWindow().getDecorView(), "Play as guest").performClick();
		JSONObject guest = loginResult(answer());
		assertEquals(server.frameworkSign(guest.getString("userId")), guest.getString("rsdk_sign"));
		assertEquals("garnetix", guest.getString("prefix"));
		assertTrue(guest.getString("rsdk_login_time").matches("[0-9]+"));

		// the saved account logs in by itself, with no screen
		SdkUtil.platLogin();
		JSONObject saved = loginResult(answer());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertEquals(guest.getString("userId"), saved.getString("userId"));
		assertEquals(server.frameworkSign(saved.getString("userId")), saved.getString("rsdk_sign"));

		// the framework's server refuses the token request (a route it doesn't serve)
		String url = Wrapper.getDeveloperInfo().put("garnetix_r_login_url", "https://api.garnetix.test/framework/none");
		try {
			SdkUtil.platLogin();
			assertEquals("AndroidIAPModule.loginResult(\"-1\");", answer());
		} finally {
			Wrapper.getDeveloperInfo().put("garnetix_r_login_url", url);
		}
	}

	/** The user object of loginResult("0", {...}). */
	private static JSONObject loginResult(String script) throws Exception {
		String head = "AndroidIAPModule.loginResult(\"0\", ";
		assertTrue(script, script.startsWith(head) && script.endsWith(");"));
		return new JSONObject(script.substring(head.length(), script.length() - 2));
	}
}
