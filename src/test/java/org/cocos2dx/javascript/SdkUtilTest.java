/*
 * Checks SdkUtil's static entry points against an AppActivity built fresh before each test:
 * opening URLs, SDK init offline, online and with an update offered, the quit and download
 * dialogs, the version and app ids, and the clipboard. Each test clears the recorded scripts after
 * launch so it sees only what its own calls send to the game. idle() runs the main looper wherever
 * a call posts a dialog or an intent.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;

import com.garnetix.R;
import com.garnetix.Screens;
import com.garnetix.WaitFor;
import com.garnetix.engine.GarnetixPlatform;
import com.garnetix.engine.GarnetixRunConfig;
import com.garnetix.standin.ServerState;
import com.garnetix.standin.StandInServer;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;
import java.util.Properties;

@RunWith(RobolectricTestRunner.class)
public class SdkUtilTest {
	private AppActivity activity;

	@Before
	public void launch() {
		// Building the activity hands it to SdkUtil, which the static calls below use for their
		// dialogs and intents.
		activity = Robolectric.buildActivity(AppActivity.class).setup().get();
		// Cleared after setup so scripts sent during the launch are not counted.
		Cocos2dxJavascriptJavaBridge.SCRIPTS.clear();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void launchHandsTheActivityToSdkUtil() {
		// openURL starts an ACTION_VIEW intent for the URL from the activity.
		SdkUtil.openURL("https://example.test/news");
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("https://example.test/news", view.getDataString());
	}

	@Test
	public void offlineInitShowsTheNetworkDialogAndSendsNothing() {
		ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the device reports itself offline.
		shadowOf(manager).setActiveNetworkInfo(null);
		SdkUtil.platSdkInit();
		idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您当前的网络不可用，请打开网络重新登录游戏",
				((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
		// Offline init sends no initResult at all.
		assertTrue(Cocos2dxJavascriptJavaBridge.SCRIPTS.isEmpty());
	}

	@Test
	public void initSendsInitResultOnceThePlatformIsUp() throws Exception {
		ServerState server = StandInServer.start(GarnetixRunConfig.initFromXML(activity).getAppKey()).state();
		SdkUtil.platSdkInit();
		WaitFor.until("init", () -> !Cocos2dxJavascriptJavaBridge.SCRIPTS.isEmpty());
		// Exactly one script must be recorded: the init result with code "0".
		assertEquals("[AndroidIAPModule.initResult(\"0\");]", Cocos2dxJavascriptJavaBridge.SCRIPTS.toString());
		assertNotNull(GarnetixPlatform.getInstance().getUserManager());
		// the platform's init opened its session at the server
		for (long end = System.currentTimeMillis() + 20000; server.pings("open").isEmpty()
				&& System.currentTimeMillis() < end; Thread.sleep(50)) {
		}
		assertTrue(!server.pings("open").isEmpty());
	}

	@Test
	public void initChecksTheVersionAndAnUpdateAtTheServerShowsTheUpdateDialog() throws Exception {
		ServerState server = StandInServer.start(GarnetixRunConfig.initFromXML(activity).getAppKey()).state();
		// A non-null update makes the server's version check offer version 2.0.
		server.update = new JSONObject().put("download_url", "https://api.garnetix.test/download/game-2.0.apk").put("version_name", "2.0");
		try {
			Screens.newProcess();
			SdkUtil.platSdkInit();
			WaitFor.until("the update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(activity.getString(R.string.garnetix_checkverison_check_message), shadowOf(dialog).getMessage());
			// Dismissing the update with the negative button lets init finish and send "0".
			dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
			assertEquals("AndroidIAPModule.initResult(\"0\");", WaitFor.script(0));
		} finally {
			// Reset in finally so that later tests get no update offer.
			server.update = null;
		}
	}

	@Test
	public void quitDialogShowsTheTextsOfSetQuitText() {
		// The arguments are the title, then the positive button text, then the negative button
		// text, as the assertions show.
		SdkUtil.setQuitText("Leave the game?", "Leave", "Stay");
		SdkUtil.exitGame();
		idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Leave the game?", shadowOf(dialog).getTitle().toString());
		assertEquals("Leave", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		assertEquals("Stay", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
	}

	@Test
	public void versionIsTheManifestsAndAppIdsComeFromTheSettings() throws Exception {
		Properties settings = new Properties();
		// Reads the same properties asset that holds the app ids SdkUtil reports.
		try (InputStream in = activity.getAssets().open("rsdk_developer_info.properties")) {
			settings.load(in);
		}
		assertEquals("1.0.0", SdkUtil.getBigVersion());
		assertEquals(settings.getProperty("channel_app_id"), SdkUtil.getBaseAppId());
		assertEquals(settings.getProperty("sub_app_id"), SdkUtil.getSubAppId());
	}

	@Test
	public void clipboardAndDownloadDialog() throws Exception {
		// copyToClipboard takes a JSON object and copies only its msg field.
		SdkUtil.copyToClipboard("{\"msg\":\"invite code 42\"}");
		idle();
		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("invite code 42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

		SdkUtil.setDownLoadNewPackageText("New version", "Please update");
		SdkUtil.downloadNewPackage("https://example.test/game.apk");
		idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("New version", shadowOf(dialog).getTitle().toString());
		// The positive button opens the download URL with an ACTION_VIEW intent.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("https://example.test/game.apk", view.getDataString());

		try {
			// JSON without a msg field must throw JSONException, and reaching the next line fails
			// the test.
			SdkUtil.copyToClipboard("{\"text\":\"no msg\"}");
			throw new AssertionError("a JSON without msg must throw");
		} catch (JSONException expected) {
		}
	}
}
