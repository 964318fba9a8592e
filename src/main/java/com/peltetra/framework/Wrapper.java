/*
 * Loads the key/value pairs of the developer settings file from the app's assets, through the
 * context PluginWrapper holds, and answers lookups from that table. getDeveloperInfo reads and
 * caches the table. get turns a missing key into an empty string, and the per-plugin URL getters
 * and isDebugMode build their keys on top of it.
 */
package com.peltetra.framework;

import android.content.Context;
import android.util.Log;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.Properties;

/**
 * The developer info of the framework, read from the settings file in the assets.
 */
public class Wrapper {
	private static final String LOG_TAG = "Wrapper";
	private static final String DEVELOPER_INFO_FILE = "rsdk_developer_info.properties";
	/**
	 * Stays null until a read succeeds; getDeveloperInfo hands out this table itself, so a caller
	 * that changes it changes what every later caller sees.
	 */
	private static Hashtable<String, String> mDeveloperInfo = null;

	/**
	 * Never null: empty while the settings file can't be read (no context yet, or no file).
	 */
	public static synchronized Hashtable<String, String> getDeveloperInfo() {
		if (mDeveloperInfo != null) {
			return mDeveloperInfo;
		}
		Hashtable<String, String> info = new Hashtable<String, String>();
		Context context = PluginWrapper.getContext();
		if (context == null) {
			Log.e(LOG_TAG, "no context to read " + DEVELOPER_INFO_FILE);
			return info;
		}
		try (InputStream in = context.getAssets().open(DEVELOPER_INFO_FILE)) {
			Properties properties = new Properties();
			properties.load(new InputStreamReader(in, "UTF-8"));
			for (String key : properties.stringPropertyNames()) {
				info.put(key, properties.getProperty(key));
			}
			// Cached only once the whole file has loaded; after an exception the partly filled
			// table is returned but not kept, so the next call reads the file again.
			mDeveloperInfo = info;
		} catch (Exception e) {
			Log.e(LOG_TAG, "can't read " + DEVELOPER_INFO_FILE, e);
		}
		return info;
	}

	private static String get(String key) {
		String value = getDeveloperInfo().get(key);
		// A key absent from the file, or the empty table of a failed read, gives "" rather than
		// null.
		return value == null ? "" : value;
	}

	public static String getSDKParm_r_login_url(String pluginName) {
		return get(pluginName + "_r_login_url");
	}

	public static String getSDKParm_r_order_url(String pluginName) {
		return get(pluginName + "_r_order_url");
	}

	public static String getSDKParm_r_nofify_url(String pluginName) {
		// The key is the plugin name plus "_r_notify_url", e.g. "UserMovgaall" gives
		// "UserMovgaall_r_notify_url".
		return get(pluginName + "_r_notify_url");
	}

	public static boolean isDebugMode() {
		// Only the exact lowercase text "true" turns debug on; an absent key gives "" and so
		// false.
		return "true".equals(get("debug_mode"));
	}
}
