// Stand-in for the Android support library's MultiDex (com.android.support:multidex), which no served package has.
// This build runs as a single dex, so install has nothing to load.
package android.support.multidex;

import android.content.Context;

public final class MultiDex {
	private MultiDex() {
	}

	public static void install(Context context) {
	}
}
