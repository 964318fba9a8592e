/*
 * Copies the player's role data from login, registration and user-update analytics events into
 * public static fields. For login and registration it also binds the server id, role name and role
 * id to the platform user manager on the main thread. The fields are shared by every instance and
 * read through getServerCode and getPersonalId. They start as empty strings and hold whatever the
 * last such event carried. Every other interface method is empty or returns null.
 */
package com.peltetra.framework;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.garnetix.engine.GarnetixPlatform;
import com.garnetix.manager.UserManager;

import java.util.HashMap;
import java.util.Hashtable;

public class AnalyticsMovgaall implements InterfaceAnalytics {
	private static final String TAG = "AnalyticsMovgaall";
    private static Activity mActivity = null;
	/**
	 * The constructor points this at the newest instance, replacing any earlier one.
	 */
	private static InterfaceAnalytics mAnalyticsInterface = null;
	private static Context mContext;
	private static String roleLevel;
    public static String Role_Name = "";
    public static String Server_Name ="";
    public static String Role_Level ="";
    public static String Vip_Lv ="";
    public static String Server_Id=""; //服务器ID
    public static String Role_Id="";
    public static String deal_Role_Level;
	/**
	 * Returns the server id from the last qualifying event. It is empty before any such event and
	 * null if that event had no "server_id".
	 */
	public static String getServerCode() {
		Log.d(TAG,"getServerCode---"+Server_Id);
		return Server_Id;
	}

	public static String getPersonalId() {
		return Role_Id;//个人游戏id
	}

	/**
	 * Each construction overwrites the static context and interface reference, so the last
	 * instance created is the one they refer to.
	 */
	public AnalyticsMovgaall(Context context) {
		mContext = context;
		mAnalyticsInterface = this;
		
		configDeveloperInfo(Wrapper.getDeveloperInfo());
	}

	private void LogE(String msg, Exception e) {
		Log.e(TAG, msg, e);
		e.printStackTrace();
	}

	private void configDeveloperInfo(Hashtable<String, String> developerInfo) {
	}

	@Override
	public void logEvent(String eventId) {
	}

	@Override
	public void logEvent(String eventId, Hashtable<String, String> paramMap) {
		Log.d(TAG, "logEvent(String, Hashtable) invoked!");
		Log.d(TAG, "eventId = " + eventId);
        Log.d(TAG, "events = " + paramMap);
		
        // eventId must be non-null, and for these three ids paramMap must be non-null too. Any
        // other event id is only logged.
        if (eventId.equals("completed_login") || eventId.equals("completed_registration") || eventId.equals("user_update")) {


            // A key missing from paramMap stores null, replacing the earlier value of that field.
            Role_Name = paramMap.get("game_user_name");
            Server_Name = paramMap.get("server_name");
            Role_Level = paramMap.get("level");
            Vip_Lv = paramMap.get("vip_level");
            Server_Id = paramMap.get("server_id");

            Role_Id = paramMap.get("game_user_id");

            Log.d(TAG, "setGameUserInfo_ready");
            Log.d(TAG, "Role_Name---->" + Role_Name);
            Log.d(TAG, "Server_Name---->" + Server_Name);
            Log.d(TAG, "Role_Level---->" + Role_Level);
            Log.d(TAG, "Vip_Lv---->" + Vip_Lv);
            Log.d(TAG, "Server_Id---->" + Server_Id);
            Log.d(TAG, "Role_Id---->" + Role_Id);

            // The runnable reads the static fields when it runs rather than copying them now, so
            // it binds whatever they hold at that moment.
            PluginWrapper.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    // Registration and login bind the same three values and differ only in the log
                    // line. "user_update" updates the fields but binds nothing, since the runnable
                    // has no branch for it.
                    if(eventId.equals("completed_registration")){
                        GarnetixPlatform.getInstance().getUserManager()
                                .bindGameUserInfo(new UserManager.GameUserInfo().setServerId(Server_Id)
                                        .setUsername(Role_Name).setUserId(Role_Id));
                        Log.d(TAG, "----->\u521b\u5efa\u89d2\u8272_end");
                    }else if(eventId.equals("completed_login")) {
                        GarnetixPlatform.getInstance().getUserManager()
                                .bindGameUserInfo(new UserManager.GameUserInfo().setServerId(Server_Id)
                                        .setUsername(Role_Name).setUserId(Role_Id));
                        Log.d(TAG, "----->\u89d2\u8272\u767b\u5f55\u6216\u5207\u6362_end");
                    }else if ( "custom".equals(eventId) ) {

                        Log.d(TAG, "EVENT_NAME_CUSTOM start! ==== EVENT_PARAM_CUSTOM_EVENT_NAME:---"
                                + paramMap.get("custom_event_name"));

                        Log.d(TAG, "adjust custom analytics invoke!");
                        paramMap.get("custom_event_name");
                        String customParams = paramMap.get("other");
                        Log.d(TAG, "customParams:" + customParams);
                        new HashMap<>();
                        Log.d(TAG, "adjust custom analytics success!");

                    }
                }
            });

        }
	}

	@Override
	public void logError(String errorId, String message) {
	}

	@Override
	public void logTimedEventBegin(String eventId) {
	}

	@Override
	public void logTimedEventEnd(String eventId) {
	}

	@Override
	public void setCaptureUncaughtException(boolean enabled) {
	}

	@Override
	public void setDebugMode(boolean debug) {
	}

	@Override
	public void setSessionContinueMillis(int interval) {
	}

	@Override
	public void startSession() {
	}

	@Override
	public void stopSession() {
	}

	/**
	 * The version and id getters all return null.
	 */
	@Override
	public String getSDKVersion() {
		return null;
	}

	@Override
	public String getPluginId() {
		return null;
	}

	@Override
	public String getPluginVersion() {
		return null;
	}

}
