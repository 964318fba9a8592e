package com.garnetix.engine.manager;

import com.garnetix.engine.GarnetixRunConfig;

/**
 * A part of the engine that EngineController inits and releases with the run config.
 */
public interface EngineManager {
    /**
     * EngineController logs anything thrown here, and the other managers still initialise.
     */
    void init(GarnetixRunConfig config);

    void release();
}
