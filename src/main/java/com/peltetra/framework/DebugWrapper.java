package com.peltetra.framework;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * The debug channel's wrapper (IAPDebug): the channel's state comes from MovgaallWrapper, and it opens
 * the debug screens, of which there is one, "pay" (DebugPayActivity).
 */
public class DebugWrapper {
	/**
	 * Lazy singleton. getInstance is synchronized so concurrent first calls share one instance.
	 */
	private static DebugWrapper mInstance = null;

	public static synchronized DebugWrapper getInstance() {
		if (mInstance == null) {
			mInstance = new DebugWrapper();
		}
		return mInstance;
	}

	/**
	 * Everything except startActivity and setResut delegates to MovgaallWrapper.
	 */
	public String getUserID() {
		return MovgaallWrapper.getInstance().getUserID();
	}

	/** The server channel name (r_sdkserver_name): the plugin name. */
	public String getSDKServerName() {
		return MovgaallWrapper.getInstance().getPluginName();
	}

	public void startActivity(String name) {
		// Names other than "pay" are ignored without any result.
		if ("pay".equals(name)) {
			Context context = PluginWrapper.getContext();
			context.startActivity(new Intent(context, DebugPayActivity.class));
		}
	}

	/** Closes the debug screen the result came from. */
	public void setResut(Context context) {
		((Activity) context).finish();
	}

	public String getSDKVersion() {
		return MovgaallWrapper.getSDKVersion();
	}

	public String getPluginId() {
		return MovgaallWrapper.getPluginId();
	}

	public String getPluginVersion() {
		return MovgaallWrapper.getPluginVersion();
	}

	public boolean isInited() {
		return MovgaallWrapper.isInited();
	}

	public boolean networkReachable(Context context) {
		return MovgaallWrapper.getInstance().networkReachable(context);
	}

	public boolean isLogined() {
		return MovgaallWrapper.getInstance().isLogined();
	}

	public void userLogin(ILoginCallback listener) {
		MovgaallWrapper.getInstance().userLogin(listener);
	}
}
