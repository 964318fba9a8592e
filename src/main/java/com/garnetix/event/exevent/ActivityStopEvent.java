/*
 * Event without fields; handlers tell it apart by its type alone.
 */
package com.garnetix.event.exevent;

import com.garnetix.event.Event;

public class ActivityStopEvent implements Event {
}
