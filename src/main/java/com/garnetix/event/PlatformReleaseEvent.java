/*
 * Event without fields; handlers tell it apart by its type alone.
 */
package com.garnetix.event;

public final class PlatformReleaseEvent implements Event {
}
