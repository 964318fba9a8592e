package com.garnetix.event.handler;

/**
 * <p>只注册一次的{@link EventHandler}</p>
 *
 */
public interface OnceEventHandler extends EventHandler {

}
