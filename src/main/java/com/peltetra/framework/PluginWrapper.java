package com.peltetra.framework;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/**
 * The plugins' link to the host activity: its context, the main thread, and its lifecycle, which the
 * activity hands on here and the registered IActivityCallback gets.
 */
public class PluginWrapper {
	/**
	 * Set by init from the activity's onCreate and null until then. While it is null, Wrapper
	 * cannot read the settings file and returns empty developer info.
	 */
	private static Context mContext = null;
	/**
	 * Only one callback is held, and a later setActivityCallback replaces the earlier one. Every
	 * lifecycle method below does nothing while none is set.
	 */
	private static IActivityCallback mActivityCallback = null;

	public static void init(Context context) {
		mContext = context;
	}

	public static Context getContext() {
		return mContext;
	}

	/**
	 * Every plugin class of this framework belongs to the one channel of the developer info.
	 */
	public static String getSuportPluginId(String className) {
		// This is null when the key is absent or the settings file could not be read.
		return Wrapper.getDeveloperInfo().get("plugin_id");
	}

	public static String getSuportPluginname(String className) {
		return Wrapper.getDeveloperInfo().get("plugin_name");
	}

	/** Runs at once on the main thread, else posts there. */
	public static void runOnMainThread(Runnable runnable) {
		// Comparing loopers identifies the main thread. A background thread that has its own
		// looper still posts.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			runnable.run();
		} else {
			postOnMainThread(runnable);
		}
	}

	/** Always posts, so the runnable runs after the current main-thread task. */
	public static void postOnMainThread(Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}

	public static void setActivityCallback(IActivityCallback callback) {
		mActivityCallback = callback;
	}

	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (mActivityCallback != null) mActivityCallback.onActivityResult(requestCode, resultCode, data);
	}

	public static void onBackPressed() {
		if (mActivityCallback != null) mActivityCallback.onBackPressed();
	}

	public static void onConfigurationChanged(Configuration newConfig) {
		if (mActivityCallback != null) mActivityCallback.onConfigurationChanged(newConfig);
	}

	public static void onDestroy() {
		if (mActivityCallback != null) mActivityCallback.onDestroy();
	}

	public static void onNewIntent(Intent intent) {
		if (mActivityCallback != null) mActivityCallback.onNewIntent(intent);
	}

	public static void onPause() {
		if (mActivityCallback != null) mActivityCallback.onPause();
	}

	public static void onRestart() {
		if (mActivityCallback != null) mActivityCallback.onRestart();
	}

	public static void onResume() {
		if (mActivityCallback != null) mActivityCallback.onResume();
	}

	public static void onSaveInstanceState(Bundle outState) {
		if (mActivityCallback != null) mActivityCallback.onSaveInstanceState(outState);
	}

	public static void onStart() {
		if (mActivityCallback != null) mActivityCallback.onStart();
	}

	public static void onStop() {
		if (mActivityCallback != null) mActivityCallback.onStop();
	}

	public static void onWindowFocusChanged(boolean hasFocus) {
		if (mActivityCallback != null) mActivityCallback.onWindowFocusChanged(hasFocus);
	}
}
