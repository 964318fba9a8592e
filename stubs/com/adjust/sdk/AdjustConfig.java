// Stand-in for the Adjust SDK's AdjustConfig: the settings AdjustTracker passes to Adjust.onCreate; the Adjust
// stand-in reports nowhere, so none of them changes anything.
package com.adjust.sdk;

import android.content.Context;

public class AdjustConfig {
	public static final String ENVIRONMENT_SANDBOX = "sandbox";
	public static final String ENVIRONMENT_PRODUCTION = "production";

	public AdjustConfig(Context context, String appToken, String environment) {
	}

	public void setAppSecret(long secretId, long info1, long info2, long info3, long info4) {
	}

	public void setLogLevel(LogLevel logLevel) {
	}

	public void setSendInBackground(boolean sendInBackground) {
	}

	public void setOnAttributionChangedListener(OnAttributionChangedListener listener) {
	}
}
