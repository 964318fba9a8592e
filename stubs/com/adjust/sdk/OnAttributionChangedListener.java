// Stand-in for the Adjust SDK's OnAttributionChangedListener: told when an install's attribution becomes known.
package com.adjust.sdk;

public interface OnAttributionChangedListener {
	void onAttributionChanged(AdjustAttribution attribution);
}
