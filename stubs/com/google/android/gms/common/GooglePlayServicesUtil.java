// Stand-in for Google Play services' availability check (a sign-in service, not rebuilt).
// This host has no Play services, so it reports them missing and the code takes its no-Google path.
package com.google.android.gms.common;

import android.content.Context;

public class GooglePlayServicesUtil {
	/**
	 * The context is ignored, unlike the real check, which looks at the device's Play services
	 * install.
	 */
	public static int isGooglePlayServicesAvailable(Context context) {
		return ConnectionResult.SERVICE_MISSING;
	}
}
