/*
 * The game's Android activity. On creation it records itself as the static instance, starts
 * SdkUtil and the plugin wrapper, and covers the game view with a full-screen launch image until
 * removeLaunchImage takes it down. Each lifecycle and window callback calls the base class first
 * and then PluginWrapper's method of the same name, so plugins see every event after the engine
 * has. isWiFi and isMobile report whether the active network is connected and of that type.
 */
package org.cocos2dx.javascript;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.garnetix.R;
import com.peltetra.framework.PluginWrapper;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game's activity: hands itself to SdkUtil and the plugins, shows the launch image until the
 * script starts the SDK, and hands its lifecycle on to the plugins.
 */
public class AppActivity extends Cocos2dxActivity {
	private static AppActivity mInstance = null;
	private ImageView mLaunchImage = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// removeLaunchImage reaches the activity only through this static field, so it is set
		// before the script can call that method.
		mInstance = this;
		SdkUtil.initSDK(this);
		PluginWrapper.init(this);
		mLaunchImage = new ImageView(this);
		mLaunchImage.setImageResource(R.drawable.launch_image);
		mLaunchImage.setScaleType(ImageView.ScaleType.FIT_XY);
		// Added after super.onCreate has built mFrameLayout. As the last child added, it fills the
		// layout and sits on top of the game view.
		mFrameLayout.addView(mLaunchImage, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/** The script calls this from the GL thread, so the view is removed on the UI thread. */
	public static void removeLaunchImage() {
		// Precondition: onCreate has run; before that mInstance is null.
		final AppActivity activity = mInstance;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The null check makes a second call harmless: the first call clears the field,
				// and a later one finds nothing to remove.
				if (activity.mLaunchImage != null) {
					activity.mFrameLayout.removeView(activity.mLaunchImage);
					activity.mLaunchImage = null;
				}
			}
		});
	}

	public static boolean isWiFi(Context context) {
		return isConnected(context, ConnectivityManager.TYPE_WIFI);
	}

	public static boolean isMobile(Context context) {
		return isConnected(context, ConnectivityManager.TYPE_MOBILE);
	}

	private static boolean isConnected(Context context, int type) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// For example, with Wi-Fi connected, isWiFi gives true and isMobile false; with no active
		// network, both give false.
		return info != null && info.isConnected() && info.getType() == type;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results from screens the plugins started reach them here, after the base class has
		// handled them.
		PluginWrapper.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onStart() {
		super.onStart();
		PluginWrapper.onStart();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		PluginWrapper.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		PluginWrapper.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		PluginWrapper.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		PluginWrapper.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		PluginWrapper.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		PluginWrapper.onNewIntent(intent);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		PluginWrapper.onSaveInstanceState(outState);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		PluginWrapper.onConfigurationChanged(newConfig);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		PluginWrapper.onBackPressed();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		PluginWrapper.onWindowFocusChanged(hasFocus);
	}
}
