/*
 * Gathers identifiers and system details for the running Android device from the Context given at
 * construction. The version name is read once in the constructor and reused by the info maps,
 * while the other getters query system services or Settings on each call. getUdid joins the device
 * ID, Android ID and serial and hashes the result with Md5Util. getTotalSystemInfo extends the map
 * that getSimpleSystemInfo builds with the brand and Android ID.
 */
package com.garnetix.engine.controller;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.garnetix.utils.Md5Util;

import java.util.HashMap;
import java.util.Map;

/**
 * Android系统设备信息
 */
public class DeviceInfo {

    /**
     * Context used for every later service, package and settings lookup.
     */
    private Context mContext;

    /**
     * Version name of the host package, filled by the constructor.
     */
    public String app_version;

    public DeviceInfo(Context mContext) {
        this.mContext = mContext;
        try {
            app_version = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // A failed package lookup leaves an empty version rather than none.
            app_version = "";
        }
    }

    /**
     * 获取mac地址
     */
    public String getMAddress() {

        WifiManager mWifiManager = (WifiManager) mContext.getSystemService(android.content.Context.WIFI_SERVICE);

        WifiInfo mWifiInfo = mWifiManager.getConnectionInfo();

        // The address comes from the current Wi-Fi connection info.
        return mWifiInfo.getMacAddress();
    }

    /**
     * 获取IMSI号，需要"android.permission.READ_PHONE_STATE"权限
     */
    public String getSubscriberId() {
        TelephonyManager TelephonyMgr = (TelephonyManager) mContext.getSystemService(android.content.Context.TELEPHONY_SERVICE);

        return TelephonyMgr.getSubscriberId();
    }

    /**
     * AID码 Android ID
     */
    @SuppressLint("HardwareIds")
    public String getAId() {
        return Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * 硬件序列号
     */
    public String getSerial() {
        // Builds before Gingerbread lack the SERIAL field, so the fixed text NO_SERIAL is returned
        // instead.
        return android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD ? android.os.Build.SERIAL : "NO_SERIAL";
    }

    /**
     * 获取设备号，返回IMEI。
     */
    public String getDId() {
        TelephonyManager TelephonyMgr = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        return TelephonyMgr.getDeviceId();
    }

    /**
     * 获取Android设备的标识符（设备号、Android ID 与序列号拼接后的MD5）。
     */
    @SuppressLint("HardwareIds")
    public String getUdid() {
        StringBuilder sb = new StringBuilder();
        sb.append(getDId());
        sb.append(getAId());
        // The order device ID, Android ID, serial decides the hash, so reordering these appends
        // changes every resulting ID; a null part is appended as the text null.
        sb.append(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD ? android.os.Build.SERIAL : "NO_SERIAL");

        return Md5Util.md5(sb.toString());
    }

    /**
     * Google广告ID；没有Google Play服务时为空字符串。
     */
    public String getadid() {
        return "";
    }

    /**
     * 请求附带的简要系统信息
     */
    public Map<String, String> getSimpleSystemInfo() {
        // A new map is built on each call, so callers may add keys to it.
        Map<String, String> info = new HashMap<String, String>();
        info.put("os", "android");
        info.put("os_version", Build.VERSION.RELEASE);
        info.put("device_model", Build.MODEL);
        info.put("app_version", app_version);
        return info;
    }

    /**
     * 请求附带的完整系统信息
     */
    public Map<String, String> getTotalSystemInfo() {
        // Adds two keys to the fresh four-key map, giving six in all.
        Map<String, String> info = getSimpleSystemInfo();
        info.put("device_brand", Build.BRAND);
        info.put("android_id", getAId());
        return info;
    }
}
