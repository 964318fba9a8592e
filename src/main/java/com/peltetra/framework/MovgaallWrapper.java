/*
 * Keeps the state of one login session on the Garnetix platform, along with its initialization,
 * fast login, server access-token exchange, account and email binding, and a delayed currency
 * refresh. initSDK must run first. It stores the context, the plugin id and name and the parsed
 * product table, registers the activity lifecycle hooks, and starts platform init on the main
 * thread. userLogin asks the platform for a fast login, maps the account kind to a numeric user
 * type, and passes the collected r_ fields to getAccessToken. The server reply from getAccessToken
 * sets the login flag, user id, prefix and user type. Most state is static, so the singleton and
 * the static helpers share it, and results go back as numeric codes through ILoginCallback.
 */
package com.peltetra.framework;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.garnetix.engine.GarnetixPlatform;
import com.garnetix.entity.User;
import com.garnetix.event.handler.BindEmailHandler;
import com.garnetix.event.handler.UserLoginHandler;
import com.garnetix.event.handler.UserUpgradeHandler;
import com.peltetra.Util.SdkHttpListener;

import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 用户功能包装类
 */

public class MovgaallWrapper {

    private static final String LOG_TAG = "MovgaallWrapper";
    private static final String PLUGIN_VERSION = "0_";
    private static final String SDK_VERSION = "";
    /**
     * Created lazily by getInstance and shared by every caller afterwards.
     */
    private static MovgaallWrapper mInstance = null;
    /**
     * Set by initSDK. userLogin, bindAccount and bindEmail cast it to Activity, so the context
     * given to initSDK must be an Activity before those run.
     */
    private static Context mContext = null;
    /**
     * Becomes true only when the server reply to getAccessToken parses into callback info. It is
     * cleared on a bad reply, on a transport error, and by setLogined during an account switch.
     */
    private static boolean isLogined = false;
    /**
     * Set to true as soon as initSDK starts, before the asynchronous platform init reports back.
     * It is reset to false when that init fails or the host activity is destroyed.
     */
    private static boolean isInited = false;
    /**
     * Taken from the server reply's user_type, not from the r_userType value sent in the request.
     */
    private static String userType = "";
    /**
     * Rewritten as "true" or "false" on each getIsEmailBindStatus call.
     */
    public static String emailBindStatus;

    /**
     * 插件ID
     */
    private static String mPluginId;
    /**
     * 插件名字
     */
    private String mPluginName;
    /**
     * 类名
     */
    private String mClassName;
    /**
     * 是否进入debug模式的标志
     */
    private boolean mDebug = false;

    /**
     * Uid
     */
    private String sUid = "";

    /**
     * 用户id前缀
     */
    private String userIDPrefix = "";
    /**
     * 内部用户接口，回调函数
     */
    private InterfaceUser mUserAdapter = null;
    /**
     * 内部IAP接口，回调函数
     */
    private InterfaceIAP mIAPAdapter = null;

    /**
     * Written only by the bindEmail handlers: true on success, false on failure or cancel.
     */
    public static Boolean isEmailBind = false;
    /**
     * Maps product keys to values parsed from the garnetix_prod_ids entry. It is null when that
     * entry is absent or empty, or when any pair fails to parse.
     */
    public static JSONObject projuctIDs;
    /**
     * _fbUid is cleared at the start of each successful platform login, while _twUid is only
     * overwritten by a twitter login.
     */
    public static String _fbUid = "";
    public static String _twUid = "";
    /**
     * When true, a repeated initSDK call kills the app process instead of just reporting success
     * again.
     */
    public static boolean isConfigChange = false;

    /**
     * The r_ fields are the arguments of the access-token request, in the order getAccessToken
     * passes them. Only r_sdkserver_name (from initSDK) and r_pid, r_token and r_userType (from
     * login) are assigned after construction.
     */
    private String r_sdkserver_name = "";
    private String r_token = "";
    private String r_refresh_token = "";
    private String r_pid = "";
    private String r_nickname = "";
    /**
     * Login sets this to "0" for a garnetix_guest account and "2" or "3" for a facebook or twitter
     * account with a non-empty third-party id. It is "1" otherwise.
     */
    private String r_userType = "1";
    private String r_customData = "";
    private String r_login_time = "";
    private String r_sign = "";
    private String r_platform_sdk_data = "";
    private String r_ext1 = "";
    private String r_ext2 = "";
    private String r_ext3 = "";

    /**
     * The upgrade handler in bindAccount calls this directly, so it must be set before bindAccount
     * runs; UserMovgaall.bindAccount does this.
     */
    public static ILoginCallback mILoginCallback;

    /**
     * 获取MovgaallWrapper实例
     *
     * @return MovgaallWrapper实例
     */
    public static MovgaallWrapper getInstance() {
        // Double-checked creation: the second null test inside the lock stops two threads that
        // both saw null from each creating an instance.
        if (mInstance == null) {
            synchronized (MovgaallWrapper.class) {
                if (mInstance == null) {
                    mInstance = new MovgaallWrapper();
                }
            }
        }
        return mInstance;
    }

    /**
     * A repeated call reports success at once. A first call returns true before the platform
     * answers, so the listener may later still receive onFailed(1).
     */
    public boolean initSDK(Context context, String className,
                           Hashtable<String, String> userDefines, Object adapter,
                           final ILoginCallback listener) {
        // 把IAP写入
        if (adapter instanceof InterfaceUser) {
            mUserAdapter = (InterfaceUser) adapter;
        } else if (adapter instanceof InterfaceIAP) {
            mIAPAdapter = (InterfaceIAP) adapter;
        }
        // On a repeated call, the listener gets code 0 again without a new platform init.
        if (isInited == true) {
            Log.i(LOG_TAG, "initSDK1>>>>>");
            Log.e("GarnetixWrapper", "initSDK1");

            //检查状态变更没有
            if (isConfigChange) {
                Log.i(LOG_TAG, "Config has Change,will KillProcess!>>>>>");
                android.os.Process.killProcess(android.os.Process.myPid());
                Log.i(LOG_TAG, "KillProcess!>>>>>");
            }

            listener.onSuccessed(0, "INIT SUCCESS");
            return true;
        }
        if (isInited == true) {
            return isInited;
        }
        // Setting the flag before the asynchronous init means a second call made while init is
        // pending takes the early-return path above.
        isInited = true;
        MovgaallWrapper.mContext = context;
        LogD("mContext++++++" + mContext);
        this.mClassName = className;
        MovgaallWrapper.mPluginId = PluginWrapper
                .getSuportPluginId(this.mClassName);
        this.mPluginName = PluginWrapper
                .getSuportPluginname(this.mClassName);
        //保存插件名字
        this.r_sdkserver_name = this.mPluginName;

        // The format is comma-separated key=value pairs. For example, "gold=p.gold,gem=p.gem"
        // becomes {"gold":"p.gold","gem":"p.gem"}. A missing entry gives null, which the isEmpty
        // test skips.
        String product_ids = userDefines.get("garnetix_prod_ids");
        this.projuctIDs = null;
        if (!TextUtils.isEmpty(product_ids)) {
            LogD("product_ids:" + product_ids);
            String[] ALLproduct_ids = product_ids.split(",");
            try {
                this.projuctIDs = new JSONObject();
                for (int i = 0; i < ALLproduct_ids.length; i++) {
                    LogD("str:" + ALLproduct_ids[i]);
                    // With a pair lacking "=", index 1 is out of bounds and the catch below drops
                    // the whole table. With "a=b=c", only "b" is stored under "a".
                    this.projuctIDs.put(ALLproduct_ids[i].split("=")[0],
                            ALLproduct_ids[i].split("=")[1]);
                }
                LogD("product_ids_json:" + projuctIDs.toString());
            } catch (Exception e) {
                e.printStackTrace();
                this.projuctIDs = null;
                LogE("garnetix_product_ids error", e);
            }
        }
        // Lifecycle forwarding is registered before platform init is requested.
        setActivityCallback();
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                GarnetixPlatform.init(mContext, new GarnetixPlatform.PlatformInitCompleteCallback() {
                    @Override
                    public void onPlatformInitComplete(int resultCode) {
                        // Clearing the flag on failure makes the next initSDK call run the full
                        // init again instead of returning early.
                        if (resultCode != GarnetixPlatform.PlatformInitCompleteCallback.SUCCESS) {
                            isInited = false;
                            listener.onFailed(1, "INIT_FAIL");
                            Log.e("GarnetixWrapper", "INIT FAILED");
                            return;
                        }
                        LogD("Movgasdk init succed");
                        isInited = true;
                        listener.onSuccessed(0, "INIT SUCCESS");
                        LogD("mContext++++11++" + mContext);
                    }
                });
            }
        });
        // Returns the flag as it stands, which is the true set above unless the platform callback
        // has already run and failed.
        return isInited;
    }

    // 用户登录
    public void userLogin(final ILoginCallback listener) {
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Result codes are 6 for cancel and 5 for login failure. Success does not reach
                // the listener here; it goes on to the token exchange.
                GarnetixPlatform.getInstance().getUserManager().requestFast((Activity)mContext, new UserLoginHandler() {
                    @Override
                    protected void onUserCancel() {
                        listener.onFailed(6, "login cancel");

                    }

                    @Override
                    protected void onLoginFailed() {
                        listener.onFailed(5, "login cancel");
                    }

                    @Override
                    protected void onLoginSuccess(User user) {
                        LogD("garnetixUserid:" + user.getUserId() + ",usertype:" + user.getUserType());
                        // Cleared first so that a guest or twitter login does not keep the
                        // facebook id of an earlier session.
                        _fbUid = "";
                        r_pid = user.getUserId();
                        r_token = user.getToken();
                        r_userType = "1";
                        if ("facebook".equals(user.getUserType())) {
                            _fbUid = user.getThirdPlatfromUserId();
                            LogD("_fbUid:" + _fbUid);
                            // A facebook login with an empty or null third-party id keeps the
                            // default type "1".
                            if (!"".equals(_fbUid) && _fbUid != null) {
                                r_userType = "2";
                            }
                        } else if ("garnetix_guest".equals(user.getUserType())) {
                            r_userType = "0";
                        } else if ("twitter".equals(user.getUserType())){
                            _twUid = user.getThirdPlatfromUserId();
                            LogD("_twUid:" + _twUid);
                            if (!"".equals(_twUid) && _twUid != null) {
                                r_userType = "3";
                            }
                        }
                        // The platform login only completes the first step; the server token
                        // exchange decides what the listener finally receives.
                        getAccessToken(listener);
                    }
                });
            }
        });
    }

    /**
     * Builds the request parameters from the r_ fields and sends them through UserWrapper. The
     * listener gets code 2 with the parsed info on success, or code 5 on an unusable reply or a
     * transport error.
     */
    public void getAccessToken(final ILoginCallback listener) {
        Hashtable<String, String> getAccessTokenParams = UserWrapper.getAccessTokenInfo(r_sdkserver_name, r_token, r_refresh_token,
                r_pid, r_nickname, r_userType, r_customData, r_login_time, r_sign, r_platform_sdk_data, r_ext1, r_ext2, r_ext3);
        LogD("getAccessTokenParams:" + getAccessTokenParams.toString());
        UserWrapper.getAccessToken(mContext, getAccessTokenParams, new SdkHttpListener() {
            @Override
            public void onResponse(String response) {
                LogD("getAccessToken response:" + response);
                LoginCallbackDataInfo callbackInfo = UserWrapper.handlerLoginDataFromServer(response);
                // A null result from parsing the reply counts as a failed login, and the earlier
                // user id and prefix stay as they were.
                if (callbackInfo != null) {
                    isLogined = true;
                    userIDPrefix = callbackInfo.pid_prefix;
                    userType = callbackInfo.user_type;
                    sUid = callbackInfo.pid;
                    listener.onSuccessed(2, callbackInfo.toString());
                } else {
                    isLogined = false;
                    listener.onFailed(5, "getAccessToken error");
                }
            }

            @Override
            public void onError() {
                isLogined = false;
                listener.onFailed(5, "getAccessToken onError");
            }
        });

    }

    /**
     * Joins prefix then uid. For example, prefix "gx_" and uid "123" give "gx_123"; both parts are
     * empty strings until a login succeeds.
     */
    public String getUserIDWithPrefix() {
        LogD("getUserIDWithPrefix() invoked! return: " + getUserIDPrefix() + getUserID());
        return new StringBuilder().append(getUserIDPrefix()).append(getUserID()).toString();
    }

    public String getUserIDPrefix() {
        LogD("getUserIDPrefix() invoked! return: " + userIDPrefix);
        return userIDPrefix;
    }

    public static String getLoginUserType() {
        LogD("getLoginUserType() invoked! return: " + userType);
        return userType;
    }

    /**
     * Forwards host activity events to the platform: results, start and resume go to
     * onActivityStart, stop goes to onActivityStop, and destroy releases the platform.
     */
    protected void setActivityCallback() {
        PluginWrapper.setActivityCallback(new IActivityCallback() {

            @Override
            public void onActivityResult(int requestCode, int resultCode,
                                         Intent data) {

                GarnetixPlatform.getInstance().onActivityResult(requestCode, resultCode, data);
            }

            @Override
            public void onBackPressed() {

            }

            @Override
            public void onConfigurationChanged(Configuration newConfig) {

            }

            @Override
            public void onCreate(Bundle savedInstanceState) {

            }

            @Override
            public void onDestroy() {
                // The platform is released when the host activity is destroyed, so any later
                // platform call needs a new init: the next initSDK runs it, and registers these
                // hooks again for the new activity.
                GarnetixPlatform.release();
                isInited = false;
                PluginWrapper.setActivityCallback(null);
            }

            @Override
            public void onNewIntent(Intent intent) {

            }

            @Override
            public void onPause() {

            }

            @Override
            public void onRestart() {

            }

            @Override
            public void onResume() {
                // Resume also calls onActivityStart, so a normal start followed by resume reaches
                // it twice.
                GarnetixPlatform.getInstance().onActivityStart();
            }

            @Override
            public void onSaveInstanceState(Bundle outState) {

            }

            @Override
            public void onStop() {
                GarnetixPlatform.getInstance().onActivityStop();
            }

            @Override
            public void onStart() {
                GarnetixPlatform.getInstance().onActivityStart();
            }

            @Override
            public void onWindowFocusChanged(boolean hasFocus) {

            }
        });
    }

    // 检查网络环境
    public boolean networkReachable(Context context) {
        // Reports false when there is no active network or when the lookup throws.
        try {
            ConnectivityManager manager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = manager.getActiveNetworkInfo();
            if (activeNetwork == null) {
                return false;
            }

            return activeNetwork.isAvailable();
        } catch (Exception e) {
            Log.e("getActiveNetworkInfo", e.getMessage());
            e.printStackTrace();
            return false;
        }
    }

    protected static void LogE(String msg, Exception e) {
        if (null == e) {
            Log.e(LOG_TAG, msg);
        } else {
            Log.e(LOG_TAG, msg, e);
        }
    }

    /**
     * Any exception from logging is caught and routed to LogE with the same message.
     */
    protected static void LogD(String msg) {
        try {
            Log.d(LOG_TAG, msg);
        } catch (Exception e) {
            LogE(msg, e);
        }
    }

    public String getPluginName() {
        return mPluginName;
    }

    public String getUserID() {
        return sUid;
    }

    public static String getPluginId() {
        return mPluginId;
    }

    public static String getPluginVersion() {
        return PLUGIN_VERSION;
    }

    public static String getSDKVersion() {
        return SDK_VERSION;
    }

    public static void setDebugMode(boolean debug) {
    }

    public static boolean isInited() {
        return isInited;
    }

    public boolean isLogined() {
        return isLogined;
    }

    /**
     * Used by the account switch to clear the login flag before the platform logout.
     */
    public static void setLogined(boolean isLogined) {
        MovgaallWrapper.isLogined = isLogined;
    }

    /**
     * 帐号绑定 ，已经登录账号的绑定
     */
    public static void bindAccount(String type) {
        LogD("selfDefine---->bindAccout invoked!");
        if (mContext == null) {
            LogD("mContext is null!!!!" + mContext);
        }
        LogD("mContext is ----" + mContext);
        // Result codes are 33 for success, 32 for failure and 34 for cancel, all sent through
        // mILoginCallback.
        GarnetixPlatform.getInstance().getUserManager().requestUpgrade((Activity) mContext, new UserUpgradeHandler() {
            @Override
            protected void onUpgradeFailed() {
                LogD("selfDefine---->bindAccout failed!");
                mILoginCallback.onFailed(32, "BIND FAILED");
            }

            @Override
            protected void onUserCancel() {
                LogD("selfDefine---->bindAccout cancel!");
                mILoginCallback.onFailed(34, "BIND FAILED");
            }

            @Override
            protected void onUpgradeSuccess(User user) {
                LogD("selfDefine---->bindAccout success!");
                mILoginCallback.onSuccessed(33, "BIND SUCCESS");
            }
        });
    }

    /**
     * 帐号邮箱绑定 ，已经登录账号的绑定
     */
    public static void bindEmail() {
        // The outcome is only recorded in isEmailBind with no callback, so callers read it back
        // through getIsEmailBindStatus.
        GarnetixPlatform.getInstance(mContext).getUserManager().bindEmail((Activity) mContext, new BindEmailHandler() {
            @Override
            protected void onSuccess(String email) {
                LogD("selfDefine---->bindEmail onSuccess!");
                isEmailBind = true;
            }

            @Override
            protected void onFailed() {
                LogD("selfDefine---->bindEmail onFailed!");
                isEmailBind = false;
            }

            @Override
            protected void onCancel() {
                LogD("selfDefine---->bindEmail onCancel!");
                isEmailBind = false;

            }
        });
    }

    /**
     * 判断邮箱绑定
     */
    public static String getIsEmailBindStatus() {
        LogD("selfDefine---->getIsEmailBindStatus " + isEmailBind);
        // Converts the Boolean flag to the string form the plugin interface returns.
        if (isEmailBind) {
            emailBindStatus = "true";
        } else {
            emailBindStatus = "false";
        }
        return emailBindStatus;
    }

    /**
     * 延迟获取货币信息
     */
    public static void delayGetCurrency(int time) {
        LogD("delayGetCurrency invoked!" + time);
        // Each call creates its own Timer, cancelled once its one task has run. The delay is in
        // milliseconds, and the currency request is then moved back onto the main thread.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                timer.cancel();
                PluginWrapper.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // UserMovgaall.login passes 12000 as the delay, so this is a second
                        // currency request 12 seconds after the immediate one.
                        UserMovgaall.callCurrency();
                    }
                });
            }

        }, time);
    }

}
