package com.peltetra.framework;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The login server's answer to a token request. toString is the login payload of action code 2,
 * which RSDKPlatform reads back into a UserInfo.
 */
public class LoginCallbackDataInfo {
	public String pid;
	public String pid_prefix;
	public String user_type;
	public String sign;
	public String login_time;
	public String custom_data;

	@Override
	public String toString() {
		JSONObject json = new JSONObject();
		try {
			// A null field is left out rather than written as null, so RSDKPlatform.userInfo falls
			// back to the plugin's id and prefix for pid and pid_prefix.
			json.put("pid", pid);
			json.put("pid_prefix", pid_prefix);
			json.put("user_type", user_type);
			json.put("sign", sign);
			json.put("login_time", login_time);
			json.put("custom_data", custom_data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}
}
