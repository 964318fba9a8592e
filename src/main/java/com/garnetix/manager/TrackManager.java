/*
 * Contract for a tracker that is also an EngineManager and Tracker. It holds string constants for
 * tracked event keys and parameter names, and TrackEvent, which pairs a key with string extra
 * parameters.
 */
package com.garnetix.manager;

import com.garnetix.engine.manager.EngineManager;
import com.garnetix.engine.track.Tracker;
import com.garnetix.utils.NotProguard;

import java.util.HashMap;
import java.util.Map;

public interface TrackManager extends EngineManager, Tracker, NotProguard {
	/**
	 * Interface fields are implicitly public static final. These event keys mix upper and lower
	 * case, so match against the exact string.
	 */
	String OPEN = "OPEN";
	String REGISTER = "REGISTER";
	String LOGIN = "LOGIN";
	String LOGIN_TP = "LOGIN_TP";
	String CREATE_ORDER = "CREATE_ORDER";
	String VERIFIED_ORDER = "VERIFIED_ORDER";
	String CANCLE_ORDER = "CANCLE_ORDER";
	String FINISH_ORDER = "FINISH_ORDER";
	String COMMAND_LEVEL_EIGHT = "COMMAND_LEVEL_EIGHT";
	String USER_LEVEL_SEVEN = "USER_LEVEL_SEVEN";
	String USER_LEVEL_ELEVEN = "USER_LEVEL_ELEVEN";
	String FIRST_PURCHASE_TIME = "FIRST_PURCHASE_TIME";
	String FIRST_PURCHASE_USERINFO = "FIRST_PURCHASE_USERINFO";
	String USER_LEVEL_TAG = "user_level_tag";
	String COMPLETED_TUTORIAL = "COMPLETED_TUTORIAL";
	String USER_LEVEL_FIFTEEN = "user_level_fifteen";
	String ACHIEVED_LEVEL_EIGHTY = "ACHIEVED_LEVEL_EIGHTY";
	String USER_GROUP_MISSION_TIMES_TAG = "user_group_mission_times_tag";
	String USER_FIRST_GROUP_MISSION_TAG = "user_first_group_mission_tag";
	String USER_LEVEL_TEN = "user_level_ten";
	String USER_LEVEL_THREE = "user_level_three";
	String COMPLETED_STORY_TAG = "completed_story_tag";

	/**
	 * The key comes from the constructor; extras come from setExtraParams or from chained
	 * putExtraParam calls.
	 */
	final class TrackEvent {
		private String key;
		private String name;
		private double amount;
		private Map<String, String> extraParams = new HashMap<String, String>();

		public TrackEvent() {

		}

		/**
		 * A null argument is ignored, so the current map stays; by default that is an empty
		 * HashMap. Otherwise the given map is used as is, and later puts go into it.
		 */
		public void setExtraParams(Map<String, String> extraParams) {
			if (extraParams != null) {
				this.extraParams = extraParams;
			}
		}

		public TrackEvent(String key) {
			this();
			this.key = key;
		}
		/**
		 * Returns this so calls can chain, e.g. new
		 * TrackEvent(k).putExtraParam("a","1").putExtraParam("b","2") leaves two extras.
		 */
		public TrackEvent putExtraParam(String key, String value) {
			extraParams.put(key, value);
			return this;
		}
		public Map<String, String> getExtraParams() {
			return extraParams;
		}
		public String getKey() {
			return key;
		}
		public String getName() {
			return name;
		}
		public double getAmount() {
			return amount;
		}
	}
	/**
	 * Names for tracked values. A field's name does not always match its string, e.g. current
	 * holds "currency" and teamCount holds "count".
	 */
	String legion_state = "legion_state";
	String epidemicState = "epidemicState";
	String petriDishLevel = "petriDishLevel";
	String power = "power";
	String user_level = "user_level";
	String command_level = "command_level";
	String achieved_level = "achieved_level";
	String current = "currency";
	String amount_money = "amount_money";
	String isPaid = "isPaid";
	String time = "time";
	String teamCount = "count";
}
