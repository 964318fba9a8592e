// Stand-in for the Adjust SDK's Adjust (an ad and attribution service): nothing is sent anywhere; each tracked
// event is kept in TRACKED. Sessions (onResume, onPause) are not counted, and no attribution ever arrives.
package com.adjust.sdk;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Adjust {
	public static final List<AdjustEvent> TRACKED = Collections.synchronizedList(new ArrayList<AdjustEvent>());

	private Adjust() {
	}

	public static void onCreate(AdjustConfig config) {
	}

	public static void trackEvent(AdjustEvent event) {
		TRACKED.add(event);
	}

	public static void onResume() {
	}

	public static void onPause() {
	}
}
