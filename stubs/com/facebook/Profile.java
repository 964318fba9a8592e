// Stand-in for the Facebook SDK's Profile: the signed-in test user's profile, or null when no one is signed in.
package com.facebook;

/**
 * No getId or getName, unlike the SDK.
 */
public final class Profile {
	private final String id;
	private final String name;

	private Profile(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public static Profile getCurrentProfile() {
		AccessToken token = AccessToken.getCurrentAccessToken();
		if (token == null || !FacebookSdk.TEST_USER[0].equals(token.getUserId())) {
			return null;
		}
		return new Profile(FacebookSdk.TEST_USER[0], FacebookSdk.TEST_USER[1]);
	}

	@Override
	public String toString() {
		return "Profile{id=" + id + ", name=" + name + "}";
	}
}
