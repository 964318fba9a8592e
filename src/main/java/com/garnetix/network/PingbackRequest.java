/*
 * Builds and sends the pingback open report. The caller's parameters are completed with common and
 * device fields, then NetworkUtil.signRequest signs them into a single "a" parameter. That is
 * posted through a fresh network client with threading turned off. For a non-maintenance pingback,
 * the reply may carry a "maintain" object; if its vacation flag is set, SystemMaintenanceActivity
 * opens with the server's text.
 */
package com.garnetix.network;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.garnetix.engine.controller.EngineController;
import com.garnetix.ui.SystemMaintenanceActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PingbackRequest extends CommonParamsProvider {
    public NetworkRequest request;

    private Map<String, String> params;

    public PingbackRequest(final Context context, Map<String, String> params, final int maintain) {
        String url = NetworkUtil.getApiUrl("user") + "/api/pingback/open";

        if (params == null) {
            params = new HashMap<String, String>();
        }

        // Only maintain == 1 adds the parameter, and the reply check below runs only for 0, so any
        // other value does neither.
        if (maintain == 1) {
            params.put("maintain", String.valueOf(maintain));
        }
        this.params = params;

        request = new NetworkRequest();
        request.setRequestAddress(url);
        request.setResponse(new Response() {
            @Override
            public void onResponse(Result result) {
                if (maintain != 0) {
                    return;
                }

                JSONObject data = result.getData();
                if (data != null) {
                    handleMaintenance(context, data);
                }
            }
        });
    }

    private void handleMaintenance(final Context context, JSONObject data) {
        try {
            // A reply without a "maintain" object throws here and the exception is only printed.
            // The "vacation" and "text" fields must both be present as well.
            JSONObject info = data.getJSONObject("maintain");
            if (info != null) {
                int vacation = info.getInt("vacation");
                String text = info.getString("text");

                if (vacation == 1) {
                    // go to maintenance page.
                    showMaintenanceActivity(context, text);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void showMaintenanceActivity(final Context context, String content) {
        Intent intent = new Intent(context, SystemMaintenanceActivity.class);
        intent.putExtra(SystemMaintenanceActivity.CONTENT_KEY, content);
        // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public void send() {
        // This must run before signing: the signature covers the completed map, and the request
        // itself carries only "a".
        this.params = addCommonParams(this.params, true);

        // The ad id and udid are filled only when they are absent and device info exists.
        if (params.get("gps_adid") == null && EngineController.getInstance().getDeviceInfo() != null) {
            String adid = EngineController.getInstance().getDeviceInfo().getadid();
            params.put("gps_adid", adid);
        }
        if (params.get("udid") == null && EngineController.getInstance().getDeviceInfo() != null) {
            params.put("udid", EngineController.getInstance().getDeviceInfo().getUdid());
        }

        String sign = NetworkUtil.signRequest(request.getRequestAddress(), params);
        request.addParam("a", sign);
        NetworkClient client = NetworkClientFactory.create();
        client.setUseThread(false);
        client.connect(request);
    }
}
