// Stand-in for the Facebook SDK's FacebookSdk settings. There is no Facebook here: this stand-in signs in one test
// user (TEST_USER), whose friends are TEST_FRIENDS; the app id and the debug and logging settings change nothing.
package com.facebook;

public final class FacebookSdk {
	/** The test user's Graph id and name. */
	public static final String[] TEST_USER = {"100000000000001", "Test User"};
	/** The test user's friends (id, name). */
	public static final String[][] TEST_FRIENDS = {{"100000000000002", "Friend One"}, {"100000000000003", "Friend Two"}};

	private FacebookSdk() {
	}

	public static void setApplicationId(String id) {
	}

	public static void setIsDebugEnabled(boolean enabled) {
	}

	public static void addLoggingBehavior(LoggingBehavior behavior) {
	}
}
