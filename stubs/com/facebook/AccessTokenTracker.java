// Stand-in for the Facebook SDK's AccessTokenTracker. The code only declares a field of this type and never
// creates one, so there is nothing to track and stopTracking has nothing to stop.
package com.facebook;

public abstract class AccessTokenTracker {
	public void stopTracking() {
	}
}
