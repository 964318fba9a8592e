/*
 * Formats the current time as month-day hours:minutes:seconds, with no year, using a fresh
 * formatter per call.
 */
package com.garnetix.logging;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;

public class DateUtil {
	@SuppressLint("SimpleDateFormat")
	public static String formatNow(){
		long currentTimeMillis = System.currentTimeMillis();
		return new SimpleDateFormat("MM-dd HH:mm:ss").format(currentTimeMillis);
	}
}
