/*
 * Holds the one engine instance that the rest of the SDK reaches through getInstance. init builds
 * it from the run config, registers it with the application, inits every field whose type is an
 * EngineManager, loads localized strings and reports an app open. release dispatches a release
 * event, releases those managers and clears the instance. In between it owns the shared managers,
 * a context kept behind a soft reference, and a main-thread Handler that runs toasts, the loading
 * dialog and delayed work. Login paths store the account in accountInfo through setUser and then
 * dispatch a login or upgrade event.
 */
package com.garnetix.engine.controller;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.garnetix.R;
import com.garnetix.engine.GarnetixApplication;
import com.garnetix.engine.GarnetixPlatform;
import com.garnetix.engine.GarnetixRunConfig;
import com.garnetix.engine.manager.AccountInfo;
import com.garnetix.engine.manager.EngineManager;
import com.garnetix.engine.manager.EventManager;
import com.garnetix.engine.manager.impl.EventBus;
import com.garnetix.engine.manager.impl.ExceptionManagerImpl;
import com.garnetix.engine.manager.impl.InviteManagerImpl;
import com.garnetix.engine.manager.impl.LoginManager;
import com.garnetix.engine.manager.impl.ShareManagerImpl;
import com.garnetix.engine.manager.impl.UserInfoStore;
import com.garnetix.engine.manager.impl.UserManagerImpl;
import com.garnetix.engine.thirdplatform.BaseThirdPlatform;
import com.garnetix.engine.thirdplatform.ThirdPlatform;
import com.garnetix.engine.thirdplatform.ThirdPlatformManager;
import com.garnetix.engine.track.TrackManagerImpl;
import com.garnetix.engine.user.UserTrackingHandler;
import com.garnetix.entity.GarnetixUser;
import com.garnetix.entity.User;
import com.garnetix.event.PlatformReleaseEvent;
import com.garnetix.event.UserLoginEvent;
import com.garnetix.event.UserUpgradeEvent;
import com.garnetix.manager.ExceptionManager;
import com.garnetix.manager.InviteManager;
import com.garnetix.manager.ShareManager;
import com.garnetix.manager.TrackManager;
import com.garnetix.manager.UserManager;
import com.garnetix.network.NetworkClient;
import com.garnetix.network.NetworkClientFactory;
import com.garnetix.network.PingbackRequest;
import com.garnetix.utils.GarnetixString;
import com.garnetix.utils.Logger;
import com.garnetix.utils.UserDao;

import org.json.JSONArray;

import java.lang.ref.SoftReference;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

final public class EngineController {

    /**
     * Set from the run config on each construction and not reset by release, so it keeps the last
     * value after release.
     */
    public static String sdkVersion;
    // 测试服务器（及Adjust沙盒）
    public static boolean testEnv = false;
    public static boolean switchEnabled = true;
    public static boolean showBindHint = false;

    /**
     * A single Toast reused by showToast, created lazily on the main thread so later messages
     * update the same toast.
     */
    private Toast commonToast;
    /**
     * Owned by showLoading and hideLoading and only touched inside runnables posted to the main
     * thread.
     */
    private ProgressDialog loadingDialog;
    /**
     * Soft reference, so the context can be collected under memory pressure; getContext then
     * throws instead of returning null.
     */
    private SoftReference<Context> contextReference;
    private String appId;
    private String appKey;
    private String channelId;
    private String appLanguage;
    private int screenOrientation;
    private Map<String, String> extraAttrMap;
    private boolean loggingIn;
    private JSONArray bindingList;

    private DeviceInfo deviceInfo;// 系统信息

    private EventManager eventManager;// 事件分发
    private AccountInfo accountInfo;// 账号信息
    private LoginManager loginManager;// 登录界面管理
    private TrackManager trackManager;// 用户行为跟踪管理
    private NetworkClient defaultClient;// 默认的网络请求客户端
    private ThirdPlatformManager thirdPlatformManager;// 第三方平台管理
    private UserManager userManager;
    private ShareManager shareManager;
    private InviteManager inviteManager;
    private ExceptionManager exceptionManager;
    private UserDao userDao;
    private SQLiteOpenHelper databaseHelper;

    /**
     * Set by init and cleared by release, so getInstance returns null before init and after
     * release.
     */
    private static EngineController instance;

    public static EngineController getInstance() {
        return instance;
    }

    public static void init(GarnetixRunConfig config) {
        Log.w("", "SDK version : " + config.getSdk_version());

        // Assigned before initManager, because initManager reads each manager field through this
        // static instance; the constructor has already created the managers by then.
        instance = new EngineController(config);
        ((GarnetixApplication) config.getContext().getApplicationContext()).setGarnetixControllerInstance(instance);
        instance.initManager(config);
        // The handler is given the event manager and is not stored here.
        new UserTrackingHandler(instance.getEventManager());
        instance.loadStrings();

        // 发送Open统计
        instance.sendOpenAction();
    }

    /**
     * Does nothing when init has not run or release has already run.
     */
    public static void release() {
        if (instance != null) {
            // Dispatched before releaseManager, so handlers get it before the managers, including
            // the event manager, are released.
            instance.getEventManager().dispatch(new PlatformReleaseEvent());
            instance.releaseManager();
            // Cleared last because releaseManager reads each manager field through this instance.
            instance = null;
        }
    }


    /**
     * Copies the run config into static flags and instance fields and creates the managers without
     * calling their init; initManager does that once instance is set.
     */
    private EngineController(GarnetixRunConfig config) {
        contextReference = new SoftReference<>(config.getContext());

        sdkVersion = config.getSdk_version();
        testEnv = config.isDebug();
        // Logging follows the debug flag, so it is on exactly when testEnv is true.
        Logger.enabled = config.isDebug();
        switchEnabled = config.isSwitchuser();
        SdkConfig.domain = config.getExtraAttribute("domain");
        appId = config.getAppId();
        appKey = config.getAppKey();
        channelId = config.getChannelId();
        screenOrientation = config.getScreenOrientation();
        extraAttrMap = config.getExtraAttributeMap();

        // Without a locale in the config the device's current language is used; either way only
        // the language code is kept, for example "en" from an en_US locale.
        if (config.getLocale() == null) {
            appLanguage = config.getContext().getResources().getConfiguration().locale.getLanguage();
        } else {
            appLanguage = config.getLocale().getLanguage();
        }

        deviceInfo = new DeviceInfo(config.getContext());

        // Static and bound to the main looper, so every runnable posted through runOnUiThread or
        // postDelayed runs on the UI thread, whichever thread posts it.
        mainThreadHandler = new Handler(Looper.getMainLooper());

        // 初始化网络请求
        this.defaultClient = NetworkClientFactory.create();
        this.eventManager = new EventBus();
        this.accountInfo = new UserInfoStore(config.getContext());
        this.loginManager = new LoginManager();
        this.thirdPlatformManager = new ThirdPlatformManager();
        trackManager = new TrackManagerImpl();
        userManager = new UserManagerImpl();
        shareManager = new ShareManagerImpl();
        inviteManager = new InviteManagerImpl();
        exceptionManager = new ExceptionManagerImpl();
        userDao = new UserDao();
        // Version 1 database; onCreate runs only when getDatabase first opens it on a device
        // without the file, and while the version stays 1 onUpgrade is not invoked.
        databaseHelper = new SQLiteOpenHelper(config.getContext(), "garnetix_user.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE garnetix_user_table_100 (username TEXT, password TEXT, userid TEXT,"
                        + " displayname TEXT, logintoken TEXT, usertype TEXT, login_time INTEGER, issaved INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /**
     * 初始化所有Manager
     */
    private void initManager(GarnetixRunConfig config) {
        // getDeclaredFields includes private and static fields but returns them in no fixed order,
        // so no manager may rely on being inited after another.
        Field[] fieldArray = EngineController.class.getDeclaredFields();

        for (Field field : fieldArray) {
            //表明反射的时候忽略修饰符的检查.可使用private和public反
            field.setAccessible(true);

            Class<?> type = field.getType();

            try {
                // asSubclass throws ClassCastException for any type not assignable to
                // EngineManager, including primitives and the static instance field, so only
                // manager fields go on.
                type.asSubclass(EngineManager.class);

            } catch (ClassCastException e) {
                // 如果转型异常，表明这个类不是Manager的派生类
                continue;
            }

            try {
                // A null field value fails inside init and is logged like any other init failure;
                // the loop still goes on to the next field.
                EngineManager manager = (EngineManager) field.get(instance);
                manager.init(config);

            } catch (Exception e) {
                Logger.warn("EngineController", "Init Manager Failed : " + field.getName());
                Logger.logException(e);
            }
        }
    }

    /**
     * 从指定的类中获取所有的Manager，调用它们的release方法进行释放
     */
    private void releaseManager() {
        // Walks the same fields as initManager, so the same managers are released, again in no
        // fixed order.
        Field[] fieldArray = EngineController.class.getDeclaredFields();

        for (Field field : fieldArray) {
            //表明反射的时候忽略修饰符的检查.可使用private和public反
            field.setAccessible(true);

            Class<?> type = field.getType();

            try {
                type.asSubclass(EngineManager.class);
            } catch (ClassCastException e) {
                // 如果转型异常，表明这个类不是Manager的派生类
                continue;
            }

            try {
                // A failure in one release is logged and the remaining managers are still
                // released.
                EngineManager manager = (EngineManager) field.get(instance);
                manager.release();

            } catch (Exception e) {
                Logger.warn("EngineController", "Release Manager Failed : " + field.getName());
                Logger.logException(e);
            }
        }
    }

    /**
     * GarnetixString的每个字段取自字符串资源 garnetix_<字段名>
     */
    private void loadStrings() {
        // Only public fields are visited, and they are set as statics; a field with no matching
        // resource is logged and keeps its current value.
        for (Field field : GarnetixString.class.getFields()) {
            try {
                // getInt(null) reads the static resource id; for example, a field named cancel is
                // filled from R.string.garnetix_cancel.
                int id = R.string.class.getField("garnetix_" + field.getName()).getInt(null);
                field.set(null, getContext().getString(id));
            } catch (Exception e) {
                Logger.warn("EngineController", "No string for GarnetixString." + field.getName());
            }
        }
    }

    /**
     * Handler.post always queues, so r runs later on the main thread even when called from the
     * main thread.
     */
    public void runOnUiThread(Runnable r) {
        mainThreadHandler.post(r);
    }

    public void postDelayed(Runnable r, long delayedMS) {
        mainThreadHandler.postDelayed(r, delayedMS);
    }

    /**
     * Static, so it outlives the instance; each construction assigns a new one.
     */
    public static Handler mainThreadHandler;

    public void showToast(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The first call creates and centers the toast; later calls reuse it and change
                // only its text and duration.
                if (commonToast == null) {
                    commonToast = Toast.makeText(getContext(), message, Toast.LENGTH_SHORT);
                    commonToast.setGravity(Gravity.CENTER, 0, 0);
                }

                commonToast.setDuration(Toast.LENGTH_SHORT);
                commonToast.setText(message);
                commonToast.show();
            }
        });
    }

    public void showLoading(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A dialog that is already showing is reused and only gets the new message;
                // otherwise a new non-cancelable one is made, so only hideLoading or finishRequest
                // closes it.
                if (loadingDialog == null || !loadingDialog.isShowing()) {
                    loadingDialog = new ProgressDialog(getContext());
                    loadingDialog.setCancelable(false);
                }
                loadingDialog.setMessage(message);
                loadingDialog.show();
            }
        });
    }

    public void hideLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Does nothing when no dialog has been shown or it is already closed.
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }
        });
    }

    /**
     * 一次用户请求结束：清除登录中标记，关闭加载框
     */
    public void finishRequest() {
        setLoggingIn(false);
        hideLoading();
    }

    /**
     * 版本检查的对话框关闭后结束初始化
     */
    public void endVersionCheck(GarnetixPlatform.PlatformInitCompleteCallback callback, int resultCode) {
        // A null callback is allowed, and then no result is reported.
        if (callback != null) {
            callback.onPlatformInitComplete(resultCode);
        }
    }

    public void sendOpenAction() {
        String referrer = readReferrer();

        final Map<String, String> params = new HashMap<>();
        // The install referrer is sent once: when present it is added to this open pingback and
        // removed from preferences right away.
        if (referrer != null) {
            params.put("android_referrer", referrer);

            // commit writes synchronously, so a later call in this process no longer finds the
            // referrer.
            removeReferrer();
        }

        // The pingback runs on its own thread, off the main thread, with params left unchanged
        // after this point.
        new Thread() {
            @Override
            public void run() {
                new PingbackRequest(getContext(), params, 0).send();
            }
        }.start();

        // 行为跟踪上报
        postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs on the main thread about 2000 ms after sendOpenAction, whether or not the
                // pingback thread has finished.
                TrackManager.TrackEvent trackEvent = new TrackManager.TrackEvent(TrackManager.OPEN);
                getTrackManager().trackEvent(trackEvent);
            }
        }, 2000);
    }

    /**
     * Private preferences file that holds the referrer under key "Referrer"; this class only reads
     * and removes it.
     */
    private SharedPreferences getReferrerPreferences() {
        return getContext().getApplicationContext().getSharedPreferences("GarnetixReferrer", Context.MODE_PRIVATE);
    }

    private void removeReferrer() {
        getReferrerPreferences().edit().remove("Referrer").commit();
    }

    /**
     * Null when no referrer is stored, and then sendOpenAction sends the pingback without
     * android_referrer.
     */
    private String readReferrer() {
        return getReferrerPreferences().getString("Referrer", null);
    }

    /**
     * 登录成功：保存账号与会话，设为当前用户，分发登录成功事件
     */
    public void saveUserInfo(String username, String password, String userId, String displayName,
                             String loginToken, String userType, String extraData) {
        // Username and password are stored only on this account-login path; loginSuccess does not
        // touch them, and requestAutoLogin picks password login by whether a password is saved.
        accountInfo.saveUsername(username);
        accountInfo.savePassword(password);
        // An account login has no third-party name or profile id.
        setUser(userId, displayName, loginToken, userType, null, null, extraData);
        // Result 0 means success; the event carries accountInfo's current user, which setUser has
        // just replaced.
        getEventManager().dispatch(new UserLoginEvent(0, accountInfo.getUser()));
    }

    /**
     * 第三方登录成功
     */
    public void loginSuccess(String userId, String displayName, String loginToken, String tpName,
                             String tpProfileId, String userType, String extraData) {
        setUser(userId, displayName, loginToken, userType, tpName, tpProfileId, extraData);
        getEventManager().dispatch(new UserLoginEvent(0, accountInfo.getUser()));
    }

    /**
     * 第三方绑定成功
     */
    public void bindSuccess(String userId, String displayName, String loginToken, String tpName,
                            String tpProfileId, String userType, String extraData) {
        setUser(userId, displayName, loginToken, userType, tpName, tpProfileId, extraData);
        // Stores the user the same way as loginSuccess but reports an upgrade with result 0 rather
        // than a login.
        getEventManager().dispatch(new UserUpgradeEvent(0, accountInfo.getUser()));
    }

    private void setUser(String userId, String displayName, String loginToken, String userType,
                         String tpName, String tpProfileId, String extraData) {
        // Stores the id, name, token and type, then replaces the current user with one built from
        // the same values.
        accountInfo.saveUserInfo(userId, displayName, loginToken);
        accountInfo.saveUserType(userType);
        // The argument order follows the GarnetixUser constructor, with the third-party name
        // before its profile id.
        accountInfo.setUser(new GarnetixUser(userId, displayName, loginToken, userType, tpName, tpProfileId, extraData));
    }

    /**
     * 保存会话：用户ID与登录令牌
     */
    public void updateSession(String userId, String loginToken) {
        // Goes into accountInfo's tourist id and token slots, which are separate from the ones
        // that setUser saves.
        accountInfo.saveTouristLogin(userId, loginToken);
    }

    public void setLoggingIn(boolean loggingIn) {
        this.loggingIn = loggingIn;
    }

    public void setGuestLogin(Boolean guestLogin) {
        accountInfo.saveClickNoneLogin(guestLogin);
    }

    public void setLoginType(String loginType) {
        accountInfo.saveUserType(loginType);
    }

    public void setStageName(String stage) {
        accountInfo.saveLastStage(stage);
    }

    public void setEmail(String email) {
        accountInfo.saveEmail(email);
    }

    public void saveAccount(String username, String password, String displayName) {
        accountInfo.saveUsername(username);
        accountInfo.savePassword(password);
    }

    public void setBindingList(JSONArray bindingList) {
        this.bindingList = bindingList;
    }

    /**
     * Throws rather than returning null once the referenced context has been collected, so callers
     * need no null check.
     */
    public Context getContext() {
        if (contextReference == null) {
            throw new RuntimeException("ContextReference is null.");
        }

        if (contextReference.get() == null) {
            throw new RuntimeException("Cannot get context from reference.");
        }

        return contextReference.get();
    }

    /**
     * The stored context must be an Activity, otherwise this cast throws ClassCastException.
     */
    public Activity getActivity() {
        return (Activity) getContext();
    }

    public void onActivityResume() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public String getAppId() { return appId; }

    public void setAppId(String appid) {
        appId = appid;
    }

    /**
     * Returns the run config's app key.
     */
    public String getSignKey() { return appKey; }

    public String getLang() {
        return appLanguage;
    }

    public String getChannelId() { return channelId; }

    public String getConfigAttribute(String key) {
        return extraAttrMap.get(key);
    }

    public int getScreenOrientation() {
        return screenOrientation;
    }

    /**
     * Rounds to nearest: 10 dp at density 2.75 gives 27.5 + 0.5 = 28.0, so 28 px; at density 1.0
     * it stays 10 px.
     */
    public int dpToPx(int dp) {
        return (int) (dp * getContext().getResources().getDisplayMetrics().density + 0.5f);
    }

    public String getPolicyText() {
        return getContext().getString(R.string.garnetix_policy_text);
    }

    public EventManager getEventManager() {
        return eventManager;
    }

    public AccountInfo getAccountInfo() {
        return accountInfo;
    }

    public LoginManager getLoginManager() {
        return loginManager;
    }

    public TrackManager getTrackManager() {
        return this.trackManager;
    }

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    public ThirdPlatformManager getThirdPlatformManager() {
        return thirdPlatformManager;
    }

    public NetworkClient getNetworkClient() {
        return defaultClient;
    }

    public UserManager getUserManager() {
        return userManager;
    }

    public ShareManager getShareManager() {
        return shareManager;
    }

    public InviteManager getInviteManager() {
        return inviteManager;
    }

    public ExceptionManager getExceptionManager() {
        return exceptionManager;
    }

    public UserDao getUserDao() {
        return userDao;
    }

    /**
     * Opens the database on first use, which runs the onCreate above when the file does not exist
     * yet.
     */
    public SQLiteDatabase getDatabase() {
        return databaseHelper.getWritableDatabase();
    }

    /**
     * Only enabled platforms that extend BaseThirdPlatform get the call; any other platform is
     * skipped without notice.
     */
    public void trackLevelFinished(Context context, String level) {
        for (String name : thirdPlatformManager.getEnabledThirdPlatformNames()) {
            ThirdPlatform platform = thirdPlatformManager.getThirdPlatformByName(name);
            if (platform instanceof BaseThirdPlatform) {
                ((BaseThirdPlatform) platform).trackLevelFinished(context, level);
            }
        }
    }

    /**
     * Uses the same filtering as trackLevelFinished.
     */
    public void trackCompletedTutorial(Context context) {
        for (String name : thirdPlatformManager.getEnabledThirdPlatformNames()) {
            ThirdPlatform platform = thirdPlatformManager.getThirdPlatformByName(name);
            if (platform instanceof BaseThirdPlatform) {
                ((BaseThirdPlatform) platform).trackCompletedTutorial(context);
            }
        }
    }
}
