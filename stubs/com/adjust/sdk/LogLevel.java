// Stand-in for the Adjust SDK's LogLevel (only the value the code sets).
package com.adjust.sdk;

public enum LogLevel {
	VERBOSE
}
