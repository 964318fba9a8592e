/*
 * Marker interface with no members, extending NotProguard, that event handler types implement.
 */
package com.garnetix.event.handler;

import com.garnetix.utils.NotProguard;

public interface EventHandler extends NotProguard {

}
