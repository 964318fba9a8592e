/*
 * Asks the server whether the installed app version is current, sending the package's version name
 * and code read from the package manager. The response handler splits three ways. NO_ERROR means
 * the app is current. Code NETWORK_NOT_AVAILABLE carrying non-null data is passed on as an update
 * offer with that data. Every other case becomes onFailure with the mapped message.
 */
package com.garnetix.network;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.garnetix.engine.controller.EngineController;
import com.garnetix.utils.Logger;

import org.json.JSONObject;

public abstract class CheckUpdateRequest extends GarnetixRequest {
    public CheckUpdateRequest() {
        String apiDomainUrl = NetworkUtil.getApiUrl("server");
        setRequestAddress(apiDomainUrl + "/api/server/check_update");
        Context context = EngineController.getInstance().getContext();
        PackageInfo info = null;
        String packageName = context.getPackageName();
        try {
            info = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.warn("CheckVersionRequest", "Cannot get PackageInfo.");
            Logger.logException(e);
        }
        addParam("version_name", info.versionName);
        // versionCode is an int, so it is turned into a string by concatenation; for example 42
        // becomes "42".
        addParam("version_code", info.versionCode + "");
        setResponse(new Response() {
            @Override
            public void onResponse(Result result) {
                int code = result.getCode();
                if (code == NetworkCode.NO_ERROR) {
                    onLatestVersion();
                } else if (code == NetworkCode.NETWORK_NOT_AVAILABLE && result.getData() != null) {
                    onUpdateAvailable(result.getData());
                } else {
                    onFailure(code, NetworkUtil.getErrorMessage(code));
                }
            }
        });
    }

    protected abstract void onUpdateAvailable(JSONObject data);

    protected abstract void onLatestVersion();

    protected abstract void onFailure(int errorCode, String errorMessage);

}
