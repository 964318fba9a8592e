/*
 * Mirrors the host activity's callbacks one for one, with the same parameters, so an implementer
 * can react to each lifecycle step, activity result, new intent, back press, configuration change
 * and focus change. Every method returns nothing.
 */
package com.peltetra.framework;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

/**
 * The host activity's lifecycle, as PluginWrapper hands it on to a plugin.
 */
public interface IActivityCallback {
	void onActivityResult(int requestCode, int resultCode, Intent data);

	void onBackPressed();

	void onConfigurationChanged(Configuration newConfig);

	void onCreate(Bundle savedInstanceState);

	void onDestroy();

	void onNewIntent(Intent intent);

	void onPause();

	void onRestart();

	void onResume();

	void onSaveInstanceState(Bundle outState);

	void onStop();

	void onStart();

	void onWindowFocusChanged(boolean hasFocus);
}
