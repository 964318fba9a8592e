// Stand-in for the Facebook SDK's CallbackManager. The stand-in's screens answer by posting to the main looper
// (see Outcome), not through activity results, so onActivityResult handles nothing.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
	boolean onActivityResult(int requestCode, int resultCode, Intent data);

	class Factory {
		public static CallbackManager create() {
			return new CallbackManager() {
				@Override
				public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
					return false;
				}
			};
		}
	}
}
