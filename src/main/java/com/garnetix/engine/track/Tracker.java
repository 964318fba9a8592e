/*
 * Contract every tracker created by TrackManagerImpl implements to receive events.
 */
package com.garnetix.engine.track;

import com.garnetix.manager.TrackManager;
import com.garnetix.utils.NotProguard;

public interface Tracker extends NotProguard {
    void trackEvent(TrackManager.TrackEvent event);
}
