/*
 * Contract for a request whose outcome goes to an AdditionalHandler, plus tracking calls. Tutorial
 * and story completion take only an Activity; the first-purchase, level and group-mission calls
 * each also take a map of string extras.
 */
package com.garnetix.manager;

import android.app.Activity;

import com.garnetix.event.handler.AdditionalHandler;
import com.garnetix.utils.NotProguard;

import java.util.Map;

public interface AdditionalManager extends NotProguard {
    void requestAdditional(Activity activity, AdditionalHandler handler);
    void completedTutorial(Activity activity);
    void completedStory(Activity activity);
    void firstPurchaseTime(Activity activity, Map<String, String> extra);
    void firstPurchaseUserInfo(Activity activity, Map<String, String> extra);
    void userLevelTrack(Activity activity, Map<String, String> extra);
    void commandLevelTrack(Activity activity, Map<String, String> extra);
    void achievedLevelTrack(Activity activity, Map<String, String> extra);
    void userGroupMissionTimesTrack(Activity activity, Map<String, String> extra);
    void userFirstGroupMissionTrack(Activity activity, Map<String,String> extra);
}
