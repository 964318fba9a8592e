/*
 * Serializable pair that TrackManagerImpl uses: the name selects the tracker class and the map
 * becomes its constructor argument.
 */
package com.garnetix.engine.track;

import java.io.Serializable;
import java.util.Map;

public class TrackerConfig implements Serializable {
    private static final long serialVersionUID = 1L;

    private String trackerName;
    private Map<String,String> paramMap;

    public TrackerConfig(String trackerName, Map<String,String> paramMap) {
       this.trackerName = trackerName;
       // The map is kept by reference, so later changes by the caller are visible through
       // getParamMap.
       this.paramMap = paramMap;
    }

    public String getTrackerName() {
        return trackerName;
    }

    public Map<String,String> getParamMap() {
        return paramMap;
    }
}
