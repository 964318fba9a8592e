// Stand-in for the Cocos2d-x engine's Cocos2dxHelper: this stand-in has no GL thread, so the script's
// thread is the main looper and runOnGLThread posts there.
package org.cocos2dx.lib;

import android.os.Handler;
import android.os.Looper;

public class Cocos2dxHelper {
	public static void runOnGLThread(Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}
}
