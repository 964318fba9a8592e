// Stand-in for the Facebook SDK's Sharer: only its Result type (what a finished share reports) is used.
package com.facebook.share;

public interface Sharer {
	/**
	 * No getPostId here, unlike the SDK's Result.
	 */
	final class Result {
	}
}
