// Stand-in for the Adjust SDK's AdjustEvent: an event token with its revenue and partner parameters, readable by a
// test from Adjust.TRACKED.
package com.adjust.sdk;

import java.util.LinkedHashMap;
import java.util.Map;

public class AdjustEvent {
	public final String eventToken;
	public Double revenue;
	public String currency;
	public final Map<String, String> partnerParameters = new LinkedHashMap<String, String>();

	public AdjustEvent(String eventToken) {
		this.eventToken = eventToken;
	}

	public void setRevenue(double revenue, String currency) {
		this.revenue = revenue;
		this.currency = currency;
	}

	public void addPartnerParameter(String key, String value) {
		partnerParameters.put(key, value);
	}
}
