package org.cocos2dx.javascript;

import static com.garnetix.Screens.click;
import static com.garnetix.Screens.nextScreen;
import static com.garnetix.WaitFor.script;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.garnetix.Screens;
import com.garnetix.engine.GarnetixRunConfig;
import com.garnetix.standin.ServerState;
import com.garnetix.standin.StandInServer;
import com.peltetra.framework.Wrapper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** B3: platLogin through UserMovgaall, the SDK's login and the framework's login route of the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PlatLoginTest {
	@Test
	public void guestAndSavedAccountLogInWithTheServersSignAndARefusedLoginFails() throws Exception {
		ServerState server = StandInServer.start(GarnetixRunConfig.initFromXML(RuntimeEnvironment.getApplication()).getAppKey()).state();
		Robolectric.buildActivity(AppActivity.class).setup();
		SdkUtil.platSdkInit();
		assertEquals("AndroidIAPModule.initResult(\"0\");", script(0));

		// no saved account: the choose-login screen, where the player picks the guest login
		SdkUtil.platLogin();
		click(nextScreen(), "Play as guest");
		JSONObject guest = loginResult(script(0));
		assertEquals(server.frameworkSign(guest.getString("userId")), guest.getString("rsdk_sign"));
		assertEquals("garnetix", guest.getString("prefix"));
		// The login time is digits only.
		assertTrue(guest.getString("rsdk_login_time").matches("[0-9]+"));

		// the saved account logs in by itself, with no screen
		SdkUtil.platLogin();
		JSONObject saved = loginResult(script(0));
		// Nothing was started, so the saved account took the route without any screen.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertEquals(guest.getString("userId"), saved.getString("userId"));
		assertEquals(server.frameworkSign(saved.getString("userId")), saved.getString("rsdk_sign"));

		// the framework's server refuses the token request (a route it doesn't serve)
		String url = Wrapper.getDeveloperInfo().put("garnetix_r_login_url", "https://api.garnetix.test/framework/none");
		try {
			SdkUtil.platLogin();
			// A refused login sends "-1" with no user object, so loginResult's head does not match
			// it.
			assertEquals("AndroidIAPModule.loginResult(\"-1\");", script(0));
		} finally {
			Wrapper.getDeveloperInfo().put("garnetix_r_login_url", url);
		}
	}

	/** The game activity is destroyed, which releases the platform, and a new one starts in the same process. */
	@Test
	public void aNewGameActivityInitsThePlatformAgain() throws Exception {
		StandInServer.start(GarnetixRunConfig.initFromXML(RuntimeEnvironment.getApplication()).getAppKey());
		Screens.newProcess();
		ActivityController<AppActivity> first = Robolectric.buildActivity(AppActivity.class).setup();
		SdkUtil.platSdkInit();
		assertEquals("AndroidIAPModule.initResult(\"0\");", script(0));
		// Destroying the first activity releases the platform. The init below has to succeed again
		// in the same process.
		first.pause().stop().destroy();

		Robolectric.buildActivity(AppActivity.class).setup();
		SdkUtil.platSdkInit();
		assertEquals("AndroidIAPModule.initResult(\"0\");", script(0));
		SdkUtil.platLogin();
		click(nextScreen(), "Play as guest");
		loginResult(script(0));
	}

	/** The user object of loginResult("0", {...}). */
	private static JSONObject loginResult(String script) throws Exception {
		String head = "AndroidIAPModule.loginResult(\"0\", ";
		// The endsWith check guarantees that the substring strips exactly the two characters ");".
		assertTrue(script, script.startsWith(head) && script.endsWith(");"));
		return new JSONObject(script.substring(head.length(), script.length() - 2));
	}
}
