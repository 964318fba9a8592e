/*
 * Decrypts Adjust credentials and event tokens from a parameter map, starts the Adjust SDK, and
 * forwards engine tracking events to Adjust. The constructor fills the credential fields and the
 * key-to-token map, then calls initAdjust. initAdjust reads the context and activity from
 * EngineController, so that controller must be set up before this tracker is built. trackEvent
 * maps each event's key to an Adjust event token, adds revenue when the amount is non-zero, and
 * copies extra parameters as partner parameters. Attribution callbacks go to saveShareToken, and
 * activity resume and pause are relayed to the SDK.
 */
package com.garnetix.engine.track;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.LogLevel;
import com.adjust.sdk.OnAttributionChangedListener;
import com.garnetix.engine.GarnetixApplication;
import com.garnetix.engine.controller.EngineController;
import com.garnetix.engine.manager.impl.UserInfoStore;
import com.garnetix.manager.TrackManager;
import com.garnetix.utils.AesUtil;
import com.garnetix.utils.Logger;
import com.garnetix.utils.Validator;

import java.util.HashMap;
import java.util.Map;

public class AdjustTracker implements Tracker {

    /**
     * Holds the event most recently built by the branch of trackEvent that runs when the name is
     * not blank; it is replaced on each such call.
     */
    private AdjustEvent mEvent;
    private String pushNotificationsToken;
    /**
     * The five numbers passed together to AdjustConfig.setAppSecret in initAdjust, all parsed from
     * decrypted strings.
     */
    private long secretId;
    private long info1;
    private long info2;
    private long info3;
    private long info4;
    private String appToken;
    private Map<String, String> adjustList = new HashMap<>();
    /**
     * Maps event keys to Adjust event tokens; trackEvent looks up every event by getKey(), so keys
     * must match exactly, including the mixed upper and lower case used below.
     */
    private Map<String, String> adjustTagMap;

    /**
     * Each value is passed through AesUtil.decrypt before use; a decrypted numeric field that does
     * not parse makes Long.parseLong throw NumberFormatException and aborts construction. Because
     * initAdjust runs last, building the tracker also starts the SDK.
     */
    public AdjustTracker(Map<String, String> paramMap) {
        adjustList.clear();
        appToken = AesUtil.decrypt(paramMap.get("appToken"));
        secretId = Long.parseLong(AesUtil.decrypt(paramMap.get("secretId")));
        info1 = Long.parseLong(AesUtil.decrypt(paramMap.get("info1")));
        info2 = Long.parseLong(AesUtil.decrypt(paramMap.get("info2")));
        info3 = Long.parseLong(AesUtil.decrypt(paramMap.get("info3")));
        info4 = Long.parseLong(AesUtil.decrypt(paramMap.get("info4")));

        // One map entry per event kind; any key missing from paramMap is still entered, holding
        // whatever AesUtil.decrypt returns for null.
        adjustTagMap = new HashMap<>();
        adjustTagMap.put("OPEN", AesUtil.decrypt(paramMap.get("open_tag")));
        adjustTagMap.put("LOGIN", AesUtil.decrypt(paramMap.get("login_tag")));
        adjustTagMap.put("LOGIN_TP", AesUtil.decrypt(paramMap.get("tp_login_tag")));
        adjustTagMap.put("REGISTER", AesUtil.decrypt(paramMap.get("register_tag")));
        adjustTagMap.put("CREATE_ORDER", AesUtil.decrypt(paramMap.get("create_order_tag")));
        adjustTagMap.put("COMPLETED_TUTORIAL", AesUtil.decrypt(paramMap.get("completed_tutorial_tag")));
        adjustTagMap.put("FIRST_PURCHASE_USERINFO", AesUtil.decrypt(paramMap.get("first_purchase_userInfo_tag")));
        adjustTagMap.put("FIRST_PURCHASE_TIME", AesUtil.decrypt(paramMap.get("first_purchase_time_tag")));

        adjustTagMap.put("USER_LEVEL_SEVEN", AesUtil.decrypt(paramMap.get("user_level_seven")));
        adjustTagMap.put("USER_LEVEL_ELEVEN", AesUtil.decrypt(paramMap.get("user_level_eleven")));
        adjustTagMap.put("COMMAND_LEVEL_EIGHT", AesUtil.decrypt(paramMap.get("command_level_eight")));
        adjustTagMap.put("ACHIEVED_LEVEL_EIGHTY", AesUtil.decrypt(paramMap.get("achieved_level_eighty")));
        adjustTagMap.put("user_level_tag", AesUtil.decrypt(paramMap.get("user_level_tag")));
        adjustTagMap.put("completed_story_tag", AesUtil.decrypt(paramMap.get("completed_story_tag")));
        adjustTagMap.put("user_level_three", AesUtil.decrypt(paramMap.get("user_level_three")));
        adjustTagMap.put("user_level_ten", AesUtil.decrypt(paramMap.get("user_level_ten")));
        adjustTagMap.put("user_level_fifteen", AesUtil.decrypt(paramMap.get("user_level_fifteen")));
        adjustTagMap.put("user_group_mission_times_tag", AesUtil.decrypt(paramMap.get("user_group_mission_times_tag")));
        adjustTagMap.put("user_first_group_mission_tag", AesUtil.decrypt(paramMap.get("user_first_group_mission_tag")));
        initAdjust();
    }

    public void initAdjust() {
        // The environment follows EngineController.testEnv, so sandbox builds report to the
        // Adjust sandbox.
        String environment = EngineController.testEnv ? AdjustConfig.ENVIRONMENT_SANDBOX : AdjustConfig.ENVIRONMENT_PRODUCTION;
        // Uses the application context rather than the activity, so the SDK does not keep a
        // reference to a single activity.
        AdjustConfig config = new AdjustConfig(EngineController.getInstance().getContext().getApplicationContext(), appToken, environment);
        config.setAppSecret(secretId, info1, info2, info3, info4);
        config.setLogLevel(LogLevel.VERBOSE);
        config.setSendInBackground(true);
        // Every attribution change reported by the SDK is handed to saveShareToken.
        config.setOnAttributionChangedListener(new OnAttributionChangedListener() {
            @Override
            public void onAttributionChanged(AdjustAttribution adjustattribution) {
                saveShareToken(adjustattribution);
            }
        });
        // The SDK is started before the lifecycle listener is registered, so onResume and onPause
        // only reach an already configured instance.
        Adjust.onCreate(config);

        // Throws ClassCastException if the application is not a GarnetixApplication. Activities
        // already resumed before registration get no onResume.
        GarnetixApplication application = (GarnetixApplication) EngineController.getInstance().getActivity().getApplication();
        if (application != null) {
            application.registerActivityLifecycleCallbacks(new AdjustLifecycleListener());
        }
    }

    /**
     * Acts only when the attribution is non-null, its tracker token equals the fixed value, and
     * the click label is non-empty; in that case the click label is stored as the share-token
     * inviter through a new UserInfoStore. In every other case nothing is saved.
     */
    private void saveShareToken(AdjustAttribution adjustattribution) {
        Logger.info("--------diao  yong  -----");
        if (adjustattribution != null && "bvfk936".equals(adjustattribution.trackerToken)) {
            UserInfoStore store = new UserInfoStore(EngineController.getInstance().getContext());
            if (adjustattribution.clickLabel != null && !"".equals(adjustattribution.clickLabel)) {
                store.setShareTokenInviter(adjustattribution.clickLabel, EngineController.getInstance().getContext());
                Logger.debug("save share token ===>" + adjustattribution.clickLabel);
            }
        }

    }

    /**
     * Takes one of two paths depending on whether the event name is blank; both use event.getKey()
     * to look up the token and call setPartnerParam before Adjust.trackEvent.
     */
    @Override
    public void trackEvent(TrackManager.TrackEvent event) {
        if (Validator.isNotBlank(event.getName())) {
            Logger.info("Adjust Track Event by Tag : " + event.getName());
            String eventToken = adjustTagMap.get(event.getKey());
            mEvent = new AdjustEvent(eventToken);
            // A non-zero amount, positive or negative, attaches revenue; only exactly zero skips
            // it.
            if (event.getAmount() != 0) {
                mEvent.setRevenue(event.getAmount(), event.getName());
                setPartnerParam(mEvent, event);
                Adjust.trackEvent(mEvent);
            } else {
                setPartnerParam(mEvent, event);
                Adjust.trackEvent(mEvent);
            }
        } else {
            // Here the token is checked first, so an unknown or blank key is logged and the event
            // is dropped without calling Adjust.
            Logger.info("Adjust Track Event by Name : " + event.getKey());
            String eventToken = adjustTagMap.get(event.getKey());
            if (Validator.isNotBlank(eventToken)) {
                if (event.getAmount() != 0) {
                    AdjustEvent adjustEvent = new AdjustEvent(eventToken);
                    // Revenue on this path is always reported in USD.
                    adjustEvent.setRevenue(event.getAmount(), "USD");
                    setPartnerParam(adjustEvent, event);
                    Adjust.trackEvent(adjustEvent);
                } else {
                    AdjustEvent adjustEvent = new AdjustEvent(eventToken);
                    setPartnerParam(adjustEvent, event);
                    Adjust.trackEvent(adjustEvent);
                }

            } else {
                Logger.info("Cannot find Adjust tag by Name : " + event.getKey());
            }
        }
    }

    /**
     * A null or empty map adds nothing; entries with null values are skipped, and every other
     * entry becomes a partner parameter under its own key, with each value logged first.
     */
    private void setPartnerParam(AdjustEvent adjustEvent, TrackManager.TrackEvent event) {
        Map<String, String> params = event.getExtraParams();
        if (params != null && params.size() > 0) {
            for (String key : params.keySet()) {
                if (params.get(key) != null) {
                    Log.i("adjust tracking param ", params.get(key));
                    adjustEvent.addPartnerParameter(key, params.get(key));
                }
            }
        }
    }

    /**
     * Only resume and pause are forwarded, to Adjust.onResume and Adjust.onPause, for every
     * activity in the application; the other callbacks are empty. The class is static, so it holds
     * no reference to the tracker.
     */
    private static final class AdjustLifecycleListener implements Application.ActivityLifecycleCallbacks {

        @Override
        public void onActivityResumed(Activity activity) {
            Adjust.onResume();
        }

        @Override
        public void onActivityPaused(Activity activity) {
            Adjust.onPause();
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }

    }
}
