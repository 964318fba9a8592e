package org.cocos2dx.javascript;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garnetix.engine.GarnetixRunConfig;
import com.garnetix.standin.StandInServer;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * The start (mvn -q -Pstart test): starts the server stand-in, launches AppActivity under Robolectric, plays the game script's boot
 * (platSdkInit, then platLogin), and prints what the app sends to the game ([script], from the engine
 * stand-in), the texts of each screen and dialog it opens ([screen], [dialog]) and the errors it logs ([log]).
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	/**
	 * The activities opened so far, with the AppActivity first; showNew prints each one's texts.
	 */
	private final List<Activity> screens = new ArrayList<Activity>();
	/**
	 * The last line printed for each screen or dialog, keyed by identity; a line is printed again
	 * only when it changes.
	 */
	private final Map<Object, String> printed = new IdentityHashMap<Object, String>();
	/**
	 * How many ShadowLog items were already handled, so each one is printed once.
	 */
	private int logged = 0;

	@Test
	public void boot() throws Exception {
		// the app's server: the stand-in, at the run config's app key
		StandInServer.start(GarnetixRunConfig.initFromXML(RuntimeEnvironment.getApplication()).getAppKey());
		screens.add(Robolectric.buildActivity(AppActivity.class).setup().get());
		showNew();
		System.out.println("[boot] platSdkInit");
		SdkUtil.platSdkInit();
		settle();
		System.out.println("[boot] platLogin");
		SdkUtil.platLogin();
		settle();
	}

	/** Runs the main looper until the app answers the script; a screen waiting for the player ends it after 5 s. */
	private void settle() throws InterruptedException {
		// Any script sent after this point counts as the answer.
		int answers = Cocos2dxJavascriptJavaBridge.SCRIPTS.size();
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (showNew()) {
				// A new or changed text may mean a screen is waiting for the player, so this
				// allows at most 5 s more and never goes past the 20 s cap. For example, a change
				// at 3 s moves the end to 8 s.
				end = Math.min(end, System.currentTimeMillis() + 5000);
			}
			if (Cocos2dxJavascriptJavaBridge.SCRIPTS.size() > answers) {
				logs();
				return;
			}
			Thread.sleep(50);
		}
		logs();
		System.out.println("[boot] no answer to the script");
	}

	private void logs() {
		List<ShadowLog.LogItem> items = ShadowLog.getLogs();
		for (ShadowLog.LogItem item : items.subList(logged, items.size())) {
			// Log.ERROR and above, so ASSERT is printed too.
			if (item.type >= Log.ERROR) {
				System.out.println("[log] " + item.tag + ": " + item.msg + (item.throwable == null ? "" : " (" + item.throwable + ")"));
			}
		}
		logged = items.size();
	}

	/** Opens the activities the app started and prints each screen and dialog whose texts changed. */
	private boolean showNew() {
		Intent next;
		while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			// An implicit intent, such as a view intent for a URL, is printed but not opened.
			if (next.getComponent() == null) {
				System.out.println("[intent] " + next.getAction() + " " + next.getDataString());
				continue;
			}
			try {
				// A class that isn't an Activity fails asSubclass and is printed as one that can't
				// open.
				Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
				screens.add(Robolectric.buildActivity(type, next).setup().get());
			} catch (Exception e) {
				System.out.println("[screen] " + next.getComponent().getClassName() + " can't open: " + e);
			}
		}
		boolean changed = false;
		for (Activity screen : screens) {
			changed |= show("[screen] " + screen.getClass().getName(), screen, screen.getWindow().getDecorView());
		}
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			// A dismissed dialog is skipped without calling show, so printed keeps its old line.
			changed |= dialog.isShowing() && show("[dialog]", dialog, dialog.getWindow().getDecorView());
		}
		return changed;
	}

	private boolean show(String label, Object shown, View root) {
		StringBuilder texts = new StringBuilder();
		collect(root, texts);
		// For example "[dialog]: | Leave the game? | Leave | Stay".
		String line = label + ":" + (texts.length() == 0 ? " (no text)" : texts);
		if (line.equals(printed.get(shown))) {
			return false;
		}
		printed.put(shown, line);
		System.out.println(line);
		return true;
	}

	private static void collect(View view, StringBuilder texts) {
		// Invisible or gone views, and everything under them, add no text.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.append(" | ").append(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
