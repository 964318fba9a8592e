/*
 * Routes events to handler objects by reflection. Registering a handler walks its class and each
 * superclass for methods carrying @Handle, and files the handler under the fully qualified name of
 * the event class that each annotation names. Dispatch looks up the collection for the event's own
 * class name and invokes every annotated method on each filed handler whose annotation names that
 * same class. A handler that is an OnceEventHandler is removed after each matching call. After
 * release the map is null and dispatch returns without doing anything.
 */
package com.garnetix.engine.manager.impl;

import com.garnetix.engine.GarnetixRunConfig;
import com.garnetix.engine.manager.EventManager;
import com.garnetix.event.Event;
import com.garnetix.event.Handle;
import com.garnetix.event.handler.EventHandler;
import com.garnetix.event.handler.OnceEventHandler;
import com.garnetix.utils.Logger;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

public class EventBus implements EventManager {
    /**
     * Registration and dispatch run on different threads: the map is concurrent, and adding a
     * handler is synchronized so that two registrations never make two collections for one event.
     * Each per-event collection is synchronized too.
     */
    private Map<String, Collection<EventHandler>> handlersByEvent = new ConcurrentHashMap<String, Collection<EventHandler>>();

    @Override
    public void release() {
        if (null != handlersByEvent) {
            handlersByEvent.clear();
            handlersByEvent = null;
        }
    }

    @Override
    public void register(EventHandler handler) {
        // A handler with two @Handle methods for one event is added once per method, so it sits
        // twice in that event's queue.
        Method[] methodArray = getHandleMethods(handler.getClass());

        for (Method method : methodArray) {
            Handle handle = method.getAnnotation(Handle.class);
            if (null != handle) {
                // The key is the event class's binary name. Dispatch matches the event's exact
                // runtime class, so an event subclass never reaches handlers filed under its
                // parent class.
                addHandler(handle.value().getName(), handler);
            }
        }

    }

    @Override
    public void unregister(EventHandler handler) {
        Method[] methodArray = getHandleMethods(handler.getClass());
        for (Method method : methodArray) {
            Handle handle = method.getAnnotation(Handle.class);
            if (null != handle)
                removeHandler(handle.value().getName(), handler);
        }

    }

    @Override
    public <T extends Event> void dispatch(T event) {
        // Matching uses the runtime class of the event, not the declared type T.
        String eventName = event.getClass().getName();
        if (null == handlersByEvent)
            return;
        Collection<EventHandler> tempHandlers = handlersByEvent.get(eventName);
        if (null != tempHandlers) {
            // The lock blocks adds and removes for this event from other threads while it is held.
            // removeHandler on this thread re-enters the same lock.
            synchronized (tempHandlers) {
                for (EventHandler handler : tempHandlers) {
                    // Methods are collected again for each handler on every dispatch, by the same
                    // class walk that register used.
                    Method[] methodArray = getHandleMethods(handler.getClass());
                    for (Method method : methodArray) {
                        Handle handle = method.getAnnotation(Handle.class);
                        // A handler filed under several events carries all of its annotated
                        // methods, so only the ones for this event are called.
                        if (null != handle && eventName.equals(handle.value().getName())) {
                            try {
                                // This lets private or package-private handler methods be called.
                                method.setAccessible(true);
                                // Failures are caught per method, whether from a wrong parameter
                                // list or from an exception thrown inside the handler. One failing
                                // handler is logged and the loop goes on.
                                method.invoke(handler, event);
                            } catch (Exception e) {
                                Logger.error("EventManager", "Cannot invoke this method : " + method.getName());
                                Logger.logException(e);
                            }
                            // The check comes after the try, so a once handler is removed even
                            // when its call failed.
                            if (handler instanceof OnceEventHandler) {
                                // Removing inside the loop does not throw, because
                                // ConcurrentLinkedQueue iterators are weakly consistent.
                                removeHandler(handle.value().getName(), handler);
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void init(GarnetixRunConfig garnetixRunConfig) {

    }

    /**
     * The queue for an event is created on its first registration and stays in the map even after
     * it empties.
     */
    private synchronized void addHandler(String eventName, EventHandler handler) {
        Collection<EventHandler> tempHandlers = handlersByEvent.get(eventName);
        if (tempHandlers == null) {
            tempHandlers = new ConcurrentLinkedQueue<EventHandler>();
            handlersByEvent.put(eventName, tempHandlers);
        }
        synchronized (tempHandlers) {
            tempHandlers.add(handler);
        }
    }

    private void removeHandler(String eventName, EventHandler handler) {
        Collection<EventHandler> tempHandlers = handlersByEvent.get(eventName);
        if (tempHandlers == null) {
            return;
        }
        synchronized (tempHandlers) {
            // remove takes out one occurrence only, so a handler added twice needs two removals.
            if (tempHandlers.contains(handler)) {
                tempHandlers.remove(handler);
            }
        }
    }

    /**
     * getDeclaredMethods returns private methods but not inherited ones, so the loop climbs
     * superclasses until Object's null parent. A method overridden in a subclass is collected once
     * from each class that declares it.
     */
    private Method[] getHandleMethods(Class<?> handlerClass) {
        List<Method> result = new ArrayList<Method>();
        while (handlerClass != null) {
            for (Method method : handlerClass.getDeclaredMethods()) {
                result.add(method);
            }
            handlerClass = handlerClass.getSuperclass();
        }
        return result.toArray(new Method[result.size()]);
    }
}
