/*
 * Registers handlers and dispatches events; as an EngineManager it is inited and released together
 * with the controller.
 */
package com.garnetix.engine.manager;

import com.garnetix.event.Event;
import com.garnetix.event.handler.EventHandler;

public interface EventManager extends EngineManager {
    void register(EventHandler handler);

    void unregister(EventHandler handler);

    <T extends Event> void dispatch(T event);
}
