/*
 * Checks a list of runtime permissions against an activity, then either reports success through a
 * callback or asks the system for the ones still missing. The activity, the permission list and
 * the callback must be set before requestPermissions is called.
 */
package com.garnetix.utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class PermissionHelper {

    Activity activity;
    List<String> deniedPermissions;
    String[] permissions;
    public AlertDialog dialog;
    private PermissionCallback callback;

    /**
     * 适配6.0权限处理<br/>
     */
    public void requestPermissions() {
        // Below API 23 permissions are granted at install time, so the callback fires at once.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            deniedPermissions = new ArrayList<>();
            // A null list ends the call with no request and no callback.
            if (permissions == null) {
                return;
            }

            for (int i = 0; i < permissions.length; i++) {
                try {
                    if (ContextCompat.checkSelfPermission(activity, permissions[i]) !=
                            PackageManager.PERMISSION_GRANTED) {
                        deniedPermissions.add(permissions[i]);
                    }
                } catch (RuntimeException e) {
                    Toast.makeText(activity, "please open this permission !", Toast.LENGTH_SHORT).show();
                    Log.e("tag", "RuntimeException:" + e.getMessage());
                    return;
                }
            }
            if (deniedPermissions.size() == 0) {
                if (callback != null) {
                    callback.onPermissionsGranted();
                }
                Log.e("tag", "sendPinback:  ok");
            } else {
                Log.e("tag", "requestPermissions:  " + deniedPermissions.toArray(new String[deniedPermissions.size()]));
                // On this path the callback is not invoked. The user's answer arrives in the
                // activity's permission-result callback under request code 9999.
                ActivityCompat.requestPermissions(activity, deniedPermissions.toArray(new String[deniedPermissions.size()]),
                        9999);
            }
        } else {
            if (callback != null) {
                callback.onPermissionsGranted();
            }
        }
    }

    public interface PermissionCallback {
        void onPermissionsGranted();
    }

}
