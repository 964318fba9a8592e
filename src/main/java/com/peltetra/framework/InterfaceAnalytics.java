/*
 * Declares the calls made on an analytics plugin: plain and parameterised events, errors, timed
 * events begun and ended by id, session start, stop and timeout, debug and crash-capture switches,
 * and three identity strings.
 */
package com.peltetra.framework;

import java.util.Hashtable;

/**
 * An analytics plugin.
 */
public interface InterfaceAnalytics {
	void logEvent(String eventId);

	void logEvent(String eventId, Hashtable<String, String> paramMap);

	void logError(String errorId, String message);

	void logTimedEventBegin(String eventId);

	void logTimedEventEnd(String eventId);

	void setCaptureUncaughtException(boolean enabled);

	void setDebugMode(boolean debug);

	void setSessionContinueMillis(int interval);

	void startSession();

	void stopSession();

	String getSDKVersion();

	String getPluginId();

	String getPluginVersion();
}
