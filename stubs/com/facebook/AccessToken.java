// Stand-in for the Facebook SDK's AccessToken: the token the stand-in login issues for the test user, with the
// permissions asked for; the current token is set by a login and cleared by logOut.
package com.facebook;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class AccessToken {
	private static final long LIFETIME_MS = 60L * 24 * 60 * 60 * 1000;
	private static AccessToken current;

	private final String token;
	private final String userId;
	private final Set<String> permissions;
	private final long expires;

	public AccessToken(String token, String userId, Collection<String> permissions) {
		this.token = token;
		this.userId = userId;
		this.permissions = Collections.unmodifiableSet(new HashSet<String>(permissions));
		this.expires = System.currentTimeMillis() + LIFETIME_MS;
	}

	public static AccessToken getCurrentAccessToken() {
		return current;
	}

	/**
	 * The token is kept in memory only; the SDK also stores it and notifies trackers.
	 */
	public static void setCurrentAccessToken(AccessToken token) {
		current = token;
	}

	public String getToken() {
		return token;
	}

	public String getUserId() {
		return userId;
	}

	public Set<String> getPermissions() {
		return permissions;
	}

	public boolean isExpired() {
		return System.currentTimeMillis() >= expires;
	}
}
