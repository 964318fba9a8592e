// Stand-in for the Adjust SDK's AdjustAttribution: the tracker and click label an install is attributed to.
package com.adjust.sdk;

public class AdjustAttribution {
	public String trackerToken;
	public String clickLabel;
}
