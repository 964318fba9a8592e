package com.garnetix;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

import java.time.Duration;
import java.util.List;
import java.util.Queue;
import java.util.function.BooleanSupplier;

/** Runs the main looper (its clock included) until a condition holds, while the network threads answer. */
public final class WaitFor {
	private WaitFor() {
	}

	public static void until(String what, BooleanSupplier done) {
		long end = System.currentTimeMillis() + 30000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** Takes the first result a handler added, once there is one. */
	public static <T> T next(Queue<T> results) {
		until("a result", () -> !results.isEmpty());
		return results.remove();
	}

	/** Takes the script string at index at out of those the app sent the game, once it is sent. */
	public static String script(int at) {
		List<String> scripts = Cocos2dxJavascriptJavaBridge.SCRIPTS;
		until("script " + at, () -> scripts.size() > at);
		return scripts.remove(at);
	}
}
