/*
 * Collects one analytics event's values in a string table under fixed keys. Each setter stores its
 * value under one key and skips null. getParams hands out the live table.
 */
package com.peltetra.framework.controller.info;

import java.util.Hashtable;

/**
 * One analytics event; the values are kept under the keys the analytics plugin reads.
 */
public class AnalyticsInfo {
	/**
	 * Returned by getParams without copying, so setter calls made later show up in a table already
	 * handed out.
	 */
	private final Hashtable<String, String> mParams = new Hashtable<String, String>();

	public Hashtable<String, String> getParams() {
		return mParams;
	}

	/**
	 * A second call with the same key replaces the earlier value; a null leaves any earlier value
	 * in place.
	 */
	private void put(String key, String value) {
		// Hashtable takes no null; an unset value stays absent
		if (value != null) {
			mParams.put(key, value);
		}
	}

	public void setCustomEventName(String value) { put("custom_event_name", value); }
	public void setOther(String value) { put("other", value); }
	public void setGameUserID(String value) { put("game_user_id", value); }
	public void setGameUserName(String value) { put("game_user_name", value); }
	/**
	 * Stored under "level", the key updateAnalytics reads back for the SDK's level tracking.
	 */
	public void setRoleLevel(String value) { put("level", value); }
	public void setRoleVipLevel(String value) { put("vip_level", value); }
	/**
	 * Zone values go under server keys: the zone ID as "server_id" and the zone name as
	 * "server_name".
	 */
	public void setZoneID(String value) { put("server_id", value); }
	public void setZoneName(String value) { put("server_name", value); }
	public void setStep(String value) { put("step", value); }
	public void setRegistTimestamp(String value) { put("regist_timestamp", value); }
	public void setOrderID(String value) { put("order_id", value); }
	public void setPrice(String value) { put("price", value); }
	public void setCoinNum(String value) { put("coin_num", value); }
	public void setProductCount(String value) { put("product_count", value); }
	public void setProductType(String value) { put("product_type", value); }
	public void setCurrency(String value) { put("currency", value); }
}
