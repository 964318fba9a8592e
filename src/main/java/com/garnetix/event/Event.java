package com.garnetix.event;

import com.garnetix.utils.NotProguard;

/**
 * Base type of the events handled by methods annotated with {@link Handle}.
 */
public interface Event extends NotProguard {

}
