package com.garnetix.event;

/**
 * Marker event, raised when a new account has been registered.
 */
public final class UserRegisterEvent implements Event {
}
