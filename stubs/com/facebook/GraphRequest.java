// Stand-in for the Facebook SDK's GraphRequest: "me" and "my friends" answered from the test user
// (FacebookSdk.TEST_USER, TEST_FRIENDS), only for the current, unexpired token; otherwise the answer is an error
// with a null object. The requested "fields" pick which of id, name, first_name, last_name come back.
// executeAsync answers later on the main looper.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers "me" and friends requests from fixed test data instead of calling the Graph API; the
 * token is checked against the current token, so a token that is unexpired but no longer current
 * gets the code 190 error here, unlike the real SDK, where the server judges the token that was
 * passed.
 */
public class GraphRequest {
	public interface GraphJSONObjectCallback {
		void onCompleted(JSONObject object, GraphResponse response);
	}

	public interface GraphJSONArrayCallback {
		void onCompleted(JSONArray objects, GraphResponse response);
	}

	private AccessToken accessToken;
	private GraphJSONObjectCallback meCallback;
	private GraphJSONArrayCallback friendsCallback;
	private Bundle parameters = new Bundle();

	public GraphRequest() {
	}

	public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
		GraphRequest request = new GraphRequest();
		request.accessToken = accessToken;
		request.meCallback = callback;
		return request;
	}

	public static GraphRequest newMyFriendsRequest(AccessToken accessToken, GraphJSONArrayCallback callback) {
		GraphRequest request = new GraphRequest();
		request.accessToken = accessToken;
		request.friendsCallback = callback;
		return request;
	}

	public void setParameters(Bundle parameters) {
		this.parameters = parameters;
	}

	public void executeAsync() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				execute();
			}
		});
	}

	private void execute() {
		AccessToken current = AccessToken.getCurrentAccessToken();
		boolean valid = accessToken != null && current != null && accessToken.getToken().equals(current.getToken())
				&& !current.isExpired();
		try {
			if (meCallback != null) {
				JSONObject me = valid ? user(FacebookSdk.TEST_USER[0], FacebookSdk.TEST_USER[1]) : null;
				meCallback.onCompleted(me, response(me == null ? null : me.toString()));
			}
			if (friendsCallback != null) {
				JSONArray friends = null;
				if (valid) {
					friends = new JSONArray();
					for (String[] friend : FacebookSdk.TEST_FRIENDS) {
						friends.put(user(friend[0], friend[1]));
					}
				}
				friendsCallback.onCompleted(friends, response(friends == null ? null : friends.toString()));
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private static GraphResponse response(String body) {
		return new GraphResponse(body != null ? body : "{\"error\":{\"message\":\"Invalid OAuth access token.\",\"code\":190}}");
	}

	private JSONObject user(String id, String name) throws JSONException {
		String fields = parameters == null ? null : parameters.getString("fields");
		List<String> wanted = fields == null ? Arrays.asList("id", "name") : Arrays.asList(fields.split(","));
		String[] parts = name.split(" ", 2);
		JSONObject user = new JSONObject();
		user.put("id", id);
		if (wanted.contains("name")) {
			user.put("name", name);
		}
		if (wanted.contains("first_name")) {
			user.put("first_name", parts[0]);
		}
		if (wanted.contains("last_name") && parts.length > 1) {
			user.put("last_name", parts[1]);
		}
		return user;
	}
}
