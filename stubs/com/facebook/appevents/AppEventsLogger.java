// Stand-in for the Facebook SDK's AppEventsLogger: nothing is sent anywhere; each logged event is kept in EVENTS
// as "name key=value ..." (parameters in key order), e.g. "fb_mobile_level_achieved fb_level=5".
package com.facebook.appevents;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;

public class AppEventsLogger {
	public static final List<String> EVENTS = Collections.synchronizedList(new ArrayList<String>());

	private AppEventsLogger() {
	}

	/**
	 * Does nothing here, unlike the SDK, which logs app activations.
	 */
	public static void activateApp(Application application) {
	}

	public static AppEventsLogger newLogger(Context context) {
		return new AppEventsLogger();
	}

	public void logEvent(String eventName, Bundle parameters) {
		StringBuilder event = new StringBuilder(eventName);
		if (parameters != null) {
			for (String key : new TreeSet<String>(parameters.keySet())) {
				event.append(' ').append(key).append('=').append(parameters.get(key));
			}
		}
		EVENTS.add(event.toString());
	}
}
