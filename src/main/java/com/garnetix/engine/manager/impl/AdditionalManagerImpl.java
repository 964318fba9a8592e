/*
 * Fetches extra user info on a background thread and reports the result as an AdditionalEvent
 * through the engine event manager. It also forwards game milestones to the engine's track manager
 * as named events. Every call goes through the EngineController singleton. Methods that take a map
 * send nothing when the map is null. The level methods parse one numeric map entry to decide which
 * event names to send.
 */
package com.garnetix.engine.manager.impl;

import android.app.Activity;
import android.util.Log;

import com.garnetix.engine.controller.EngineController;
import com.garnetix.event.AdditionalEvent;
import com.garnetix.event.handler.AdditionalHandler;
import com.garnetix.manager.AdditionalManager;
import com.garnetix.manager.TrackManager;
import com.garnetix.network.AdditionalUserInfoRequest;

import java.util.Map;

public class AdditionalManagerImpl implements AdditionalManager {

	@Override
	public void requestAdditional(final Activity activity, AdditionalHandler handler) {
		// registered before the request starts, so an early answer still finds the handler
		if (handler != null) {
			EngineController.getInstance().getEventManager()
					.register(handler);
		}
		// the id lookup and the request run on a new thread, so the call returns at once; callers
		// see the outcome only as an AdditionalEvent.
		new Thread() {
			@Override
			public void run() {
				String userId;
				// the id is resolved in order: the logged-in user's id, then account info's own id
				// when that is "0", then "0" if that is empty; with no user object and an account
				// id of 42, the request uses 42.
				if (null == EngineController.getInstance() || null == EngineController.getInstance().getAccountInfo() || null == EngineController.getInstance().getAccountInfo().getUser()) {
					userId = "0";
				} else {
					userId = EngineController.getInstance().getAccountInfo().getUser().getUserId();
				}

				if (userId.equals("0")) {
					userId = EngineController.getInstance().getAccountInfo().getUserId();
				}

				if (userId.equals("")) {
					userId = "0";
				}

				new AdditionalUserInfoRequest() {

					@Override
					protected void onSuccess(String data) {
						EngineController.getInstance().getEventManager()
								.dispatch(new AdditionalEvent(AdditionalEvent.SUCCESS, data));
					}

					@Override
					protected void onFailure(int errCode, String msg) {
						EngineController.getInstance().getEventManager()
								.dispatch(new AdditionalEvent(AdditionalEvent.FAILED, msg));
					}
				}.requestUserInfo(userId);

			}
		}.start();

	}

	@Override
	public void completedTutorial(Activity activity) {
        EngineController.getInstance().getTrackManager().trackEvent(new TrackManager.TrackEvent("COMPLETED_TUTORIAL"));
	}

	@Override
	public void firstPurchaseTime(Activity activity, Map<String, String> map) {
		track(map,"FIRST_PURCHASE_TIME");
	}

	private void track(Map<String, String> map, String eventName) {
		// a null map sends nothing; otherwise the whole map is attached as extra params, so every
		// entry travels with the event.
		if (map != null) {
            TrackManager.TrackEvent event = new TrackManager.TrackEvent(eventName);
            event.setExtraParams(map);
            EngineController.getInstance().getTrackManager().trackEvent(event);
        }
	}

	@Override
	public void firstPurchaseUserInfo(Activity activity, Map<String, String> map) {
		track(map,"FIRST_PURCHASE_USERINFO");
	}

	@Override
	public void userLevelTrack(Activity activity, Map<String, String> map) {
		if (map != null){
			String userLevel = map.get("user_level");
			if (userLevel != null){
				// parseInt throws NumberFormatException on a non-numeric value, which reaches the
				// caller before anything is tracked.
				int level = Integer.parseInt(userLevel);
				Log.e("tag"," Garnetix userLevelTrack===> "+level);
				// every parsed level sends user_level_tag first; "7" also sends USER_LEVEL_SEVEN,
				// while "8" sends only the tag.
				track(map,"user_level_tag");
				switchUserLevelTrack(map,level);
			}
		}
	}

	private void switchUserLevelTrack(Map<String, String> map, int level) {
		// only 3, 7, 10, 11 and 15 add a second event; any other level falls through with none.
		switch (level) {
			case 3:
				track(map,"user_level_three");
				break;
            case 7:
				track(map,"USER_LEVEL_SEVEN");
				break;
            case 10:
				track(map,"user_level_ten");
				break;
            case 11:
				track(map,"USER_LEVEL_ELEVEN");
				break;
            case 15:
				track(map,"user_level_fifteen");
				break;
		}
	}

	@Override
	public void commandLevelTrack(Activity activity, Map<String, String> map) {
		if (map != null) {
			String commandLevel = map.get("command_level");
			if (commandLevel != null){
				int	level = Integer.parseInt(commandLevel);
				Log.e("tag", " Garnetix commandLevelTrack===> "+level);
				// a level other than 7 is logged but not tracked.
				if (level == 7) {
					track(map,"COMMAND_LEVEL_EIGHT");
				}
			}
		}
	}

	@Override
	public void achievedLevelTrack(Activity activity, Map<String, String> map) {
		if (map != null) {
			String achievedLevel = map.get("achieved_level");
			if (achievedLevel != null) {
				int level = Integer.parseInt(achievedLevel);
				Log.e("tag", " Garnetix achievedLevelTrack===> "+level);
				// only exactly 80 is tracked; 79 or 81 are only logged.
				if (level == 80) {
					track(map, "ACHIEVED_LEVEL_EIGHTY");
				}
			}
		}
	}

	@Override
	public void completedStory(Activity activity) {
		// sent with no extra params, like completedTutorial.
		EngineController.getInstance().getTrackManager().trackEvent(new TrackManager.TrackEvent("completed_story_tag"));
	}

	@Override
	public void userGroupMissionTimesTrack(Activity activity, Map<String, String> map) {
		track(map,"user_group_mission_times_tag");
	}

	@Override
	public void userFirstGroupMissionTrack(Activity activity, Map<String, String> map) {
		track(map,"user_first_group_mission_tag");
	}

}
