/*
 * Overrides the engine's app id from the tracker parameters, chosen by a channel number read from
 * the app manifest; trackEvent does nothing. The constructor reads the channel, builds the key
 * "platform_channel_id_" plus that number, and if params holds that key it passes the value to
 * EngineController.setAppId.
 */
package com.garnetix.engine.track;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.garnetix.engine.controller.EngineController;
import com.garnetix.manager.TrackManager;

import java.util.Map;

/**
 * 根据渠道号特殊处理一下appid
 */
public class KKKwanTracker implements Tracker {

    public KKKwanTracker(Map<String, String> params) {
        String platformChannelId = getKKKwanPlatformChannelIdFromManifest();
        // An empty id means the manifest read threw, and "-1" means neither meta-data key was set.
        // In both cases the app id is left as it was.
        if (!("".equals(platformChannelId) || "-1".equals(platformChannelId)) && params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                // Channel 7 gives the key "platform_channel_id_7". Map keys are unique, so
                // setAppId runs at most once.
                String key = "platform_channel_id_" + platformChannelId;
                if (key.equals(param.getKey())) {
                    EngineController.getInstance().setAppId(param.getValue());
                }
            }
        }
    }

    @Override
    public void trackEvent(TrackManager.TrackEvent event) {
    }

    /**
     * 从 Manifest 的 meta-data 中读取渠道号
     *
     * @return 渠道号，读取失败时为空字符串
     */
    private String getKKKwanPlatformChannelIdFromManifest() {
        String kkkwan_platform_channel_id = "";
        try {
            ApplicationInfo appInfo = EngineController.getInstance().getContext().getPackageManager()
                    .getApplicationInfo(EngineController.getInstance().getContext().getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = appInfo.metaData;
            // The GOWAN key is tried first, and the 3KWAN key only when the first gives -1. A
            // missing metaData bundle throws here and falls through to the empty-string result.
            int channelId = bundle.getInt("GOWAN_Platform_ChanleId", -1);
            if (channelId == -1) {
                channelId = bundle.getInt("3KWAN_Platform_ChanleId", -1);
            }
            kkkwan_platform_channel_id = String.valueOf(channelId);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return kkkwan_platform_channel_id;
    }
}
