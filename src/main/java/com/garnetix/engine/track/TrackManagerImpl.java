/*
 * Builds one Tracker per configured entry by reflection and sends each tracking event to every one
 * of them in turn. init walks the config's tracker list and creates the trackers in that order;
 * trackEvent then calls each in the same order.
 */
package com.garnetix.engine.track;

import com.garnetix.engine.GarnetixRunConfig;
import com.garnetix.manager.TrackManager;
import com.garnetix.utils.Logger;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TrackManagerImpl implements TrackManager {

    /**
     * Keeps configuration order, which is also the order in which trackers receive events.
     */
    private List<Tracker> trackerList = new ArrayList<>();

    @Override
    public void init(GarnetixRunConfig config) {
        // If one entry fails, the RuntimeException stops the loop; trackers created before it stay
        // in the list and later entries are never built.
        for (TrackerConfig item : config.getTrackerList()) {
            initThirdPlatform(item);
        }
    }

    /**
     * The tracker name becomes com.garnetix.engine.track.<name>Tracker and needs a constructor taking
     * a Map. Any failure aborts init with a RuntimeException.
     */
    public void initThirdPlatform(TrackerConfig item) {
        try {
            Class<?> cls = Class.forName("com.garnetix.engine.track." + item.getTrackerName() + "Tracker");
            Constructor<?> constructor = cls.getDeclaredConstructor(Map.class);
            trackerList.add((Tracker) constructor.newInstance(item.getParamMap()));
        } catch (Exception e) {
            Logger.logException(e);
            throw new RuntimeException("Cannot init this Tracker : " + item.getTrackerName());
        }
    }

    /**
     * Calls are synchronous; an exception thrown by one tracker prevents the trackers after it
     * from seeing the event.
     */
    @Override
    public void trackEvent(TrackManager.TrackEvent event) {
        for (Tracker tracker : trackerList) {
            tracker.trackEvent(event);
        }
    }

    @Override
    public void release() {

    }

}
