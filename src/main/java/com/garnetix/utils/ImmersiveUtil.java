/*
 * Puts a dialog's window into a mode with hidden navigation and keeps it there by re-applying
 * full-screen system UI flags each time the system bar visibility changes.
 */
package com.garnetix.utils;

import android.app.Dialog;
import android.os.Build;
import android.view.View;

/**
 * 沉浸模式相关代码.
 *
 */

public class ImmersiveUtil {

    /**
     * 让Dialog支持沉浸模式
     * @param dialog 对话框.
     */
	public static void enableImmersive(final Dialog dialog) {
		dialog.getWindow().getDecorView()
				.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		// The listener reasserts the flags because a touch can bring the system bars back and
		// clear the hide-navigation flag that was set just above.
		dialog.getWindow()
				.getDecorView()
				.setOnSystemUiVisibilityChangeListener(
						new View.OnSystemUiVisibilityChangeListener() {
							@Override
							public void onSystemUiVisibilityChange(
									int visibility) {
								int uiOptions;

								// From KitKat on, the sticky immersive flag lets the bars reappear
								// only briefly. Older versions get the low-profile flag instead,
								// which only dims the bars.
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
									uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
											| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
											| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
											| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
											| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
											| View.SYSTEM_UI_FLAG_FULLSCREEN;
								} else {
									uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
											| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
											| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
											| View.SYSTEM_UI_FLAG_LOW_PROFILE
											| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
											| View.SYSTEM_UI_FLAG_FULLSCREEN;// 隐藏
																				// Status
																				// Bar
								}
								dialog.getWindow().getDecorView()
										.setSystemUiVisibility(uiOptions);
							}
						});
	}
}
