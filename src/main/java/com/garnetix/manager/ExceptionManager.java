/*
 * Contract for turning on automatic exception catching and for reporting a throwable, optionally
 * with its thread.
 */
package com.garnetix.manager;

import com.garnetix.utils.NotProguard;

public interface ExceptionManager extends NotProguard {
	void enableAutoCatchException() ;
	void notifyException(Throwable throwable);
	void notifyException(Thread thread,Throwable throwable);
}
