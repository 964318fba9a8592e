/*
 * Completes a parameter map with fields shared by many requests: user id, language, channel,
 * timestamp, device details and SDK version, all read from the engine controller. PingbackRequest
 * calls addCommonParams before it signs its map.
 */
package com.garnetix.network;

import com.garnetix.engine.controller.EngineController;
import com.garnetix.entity.User;

import java.util.HashMap;
import java.util.Map;

public abstract class CommonParamsProvider {
    protected Map<String, String> addCommonParams(Map<String, String> params, boolean totalInfo) {

        // A null map is replaced by a new one, so callers must use the returned map rather than
        // the one they passed in.
        if (params == null) {
            params = new HashMap<String, String>();
        }

        if (EngineController.getInstance() != null) {
            User activeUser = EngineController.getInstance().getUserManager().getActiveUser();

            // A value the caller already supplied for one of these keys is kept; only missing keys
            // are filled.
            if (!params.containsKey("user_id")) {
                params.put("user_id",
                        activeUser == null ? "" : activeUser.getUserId());
            }

            if (!params.containsKey("app_lang")) {
                params.put("app_lang", EngineController.getInstance().getLang());
            }

            if (!params.containsKey("channel_id")) {
                params.put("channel_id", EngineController.getInstance()
                        .getChannelId());
            }

            if (!params.containsKey("timestamp")) {
                params.put("timestamp", getTimestamp());
            }

            // Device fields are merged with putAll, so unlike the keys above they overwrite any
            // caller value that has the same name.
            if (EngineController.getInstance().getDeviceInfo() != null) {
                if (totalInfo) {
                    params.putAll(EngineController.getInstance()
                            .getDeviceInfo().getTotalSystemInfo());
                } else {
                    params.putAll(EngineController.getInstance()
                            .getDeviceInfo().getSimpleSystemInfo());
                }
            }
        } else {
            // Without an engine instance, user_id is forced to empty even if the caller had set
            // it.
            params.put("user_id", "");
        }

        if (!params.containsKey("sdk_version")) {
            params.put("sdk_version", EngineController.sdkVersion);
        }

        return params;
    }

    public String getTimestamp() {
        // Unix time in whole seconds, as a string: 1234567890123 ms becomes "1234567890".
        return "" + (System.currentTimeMillis() / 1000);
    }

}
