package com.peltetra.framework;

import android.app.Application;

/**
 * Base application of the plugin framework; GarnetixApplication builds on it.
 */
public class BuglyApplication extends Application {
}
