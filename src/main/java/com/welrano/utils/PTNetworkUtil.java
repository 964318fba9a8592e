/*
 * Keeps process-wide networking objects in static fields. init builds, once, a RetrofitUtils
 * adapter, an InitiateRequest on it and an InitData sharing both, then returns that InitData. URL
 * records a target address and returns the shared InitiateRequest. The static address is shared by
 * the static URL method and the instance getUrl and setUrl.
 */
package com.welrano.utils;

import android.content.Context;

import com.welrano.utils.network.HttpAdapterFactory;
import com.welrano.utils.network.InitData;
import com.welrano.utils.network.InitiateRequest;
import com.welrano.utils.network.RetrofitUtils;

public class PTNetworkUtil {
    private static PTNetworkUtil httpUtils = null;
    private static InitiateRequest initiateRequest = null;
    private static InitData initData = null;
    private static HttpAdapterFactory httpAdapterFactory = null;

    private static String mUrl = "";


    public static InitiateRequest URL(String url) {
        // Null is stored as an empty string, so getUrl never returns null.
        if (url == null) {
            mUrl = "";
        } else {
            mUrl = url;
        }
        return newInstance();
    }

    public static InitData init(Context context) {
        // Locking on the class makes concurrent first calls build one instance; later calls ignore
        // their context and return the first InitData.
        synchronized (PTNetworkUtil.class) {
            if (httpUtils == null) {
                httpUtils = new PTNetworkUtil(context);
            }
            return initData;
        }
    }

    private static InitiateRequest newInstance() {
        // Returns the request init made, or creates one on the current adapter factory.
        if (initiateRequest == null) {
            initiateRequest = new InitiateRequest(httpAdapterFactory);
        }
        return initiateRequest;
    }

    private PTNetworkUtil(Context context) {
        httpAdapterFactory = new RetrofitUtils(context);
        // Replaces any request that URL created earlier.
        initiateRequest = new InitiateRequest(httpAdapterFactory);
        initData = new InitData(initiateRequest, httpAdapterFactory);
    }


    /**
     * Builds nothing and leaves the static fields untouched.
     */
    public PTNetworkUtil() {
        super();
    }


    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        if (url == null) {
            mUrl = "";
        } else {
            mUrl = url;
        }
    }

}
