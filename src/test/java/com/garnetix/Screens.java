package com.garnetix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garnetix.ui.origin.OriginalLoginActivity;
import com.peltetra.framework.MovgaallWrapper;

import org.cocos2dx.javascript.SdkUtil;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;

/** The screens the app starts, their rows and buttons by label, and the static state a new process starts without. */
public final class Screens {
	private Screens() {
	}

	/** The next activity the app started. */
	public static Intent started() {
		Intent[] next = new Intent[1];
		WaitFor.until("a screen", () -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		return next[0];
	}

	/** The intent's activity, set up as Android would, its posted work and stage flips run. */
	@SuppressWarnings("unchecked")
	public static <A extends Activity> A open(Intent intent) {
		try {
			Class<A> type = (Class<A>) Class.forName(intent.getComponent().getClassName());
			A screen = Robolectric.buildActivity(type, intent).setup().get();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			return screen;
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	public static <A extends Activity> A nextScreen() {
		return open(started());
	}

	/** The SDK's login screen, started at the given stage. */
	public static OriginalLoginActivity loginScreen(String stage) {
		return open(new Intent(RuntimeEnvironment.getApplication(), OriginalLoginActivity.class).putExtra("IK_REQUEST_STAGE", stage));
	}

	/** The shown view whose label reads text: the label if it is clickable, else the row holding it. */
	public static View find(View view, String text) {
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

	/** Clicks the row or button of the screen whose label reads text, and runs the stage flip. */
	public static void click(Activity screen, String text) {
		View[] found = new View[1];
		WaitFor.until(text, () -> (found[0] = find(screen.getWindow().getDecorView(), text)) != null);
		found[0].performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	/** Robolectric keeps static fields between tests; a new process starts without the plugins' and SdkUtil's. */
	public static void newProcess() throws ReflectiveOperationException {
		for (Field field : new Field[] {MovgaallWrapper.class.getDeclaredField("mInstance"), MovgaallWrapper.class.getDeclaredField("isInited"),
				MovgaallWrapper.class.getDeclaredField("isLogined"), SdkUtil.class.getDeclaredField("_initSucces")}) {
			field.setAccessible(true);
			field.set(null, field.getType() == boolean.class ? false : null);
		}
	}
}
