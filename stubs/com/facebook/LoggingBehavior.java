// Stand-in for the Facebook SDK's LoggingBehavior (only the value the code turns on).
package com.facebook;

/**
 * Only APP_EVENTS here; the SDK defines more values.
 */
public enum LoggingBehavior {
	APP_EVENTS
}
