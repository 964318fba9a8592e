package com.cyroza.engine.controller;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.welrano.network.PTNetworkClient;
import com.welrano.network.PTNetworkClientFactory;
import com.welrano.utils.PTDebug;
import com.cyroza.engine.PTRunConfig;
import com.cyroza.engine.manager.Manager;
import com.cyroza.engine.pingback.StatisticManager;
import com.cyroza.engine.thirdplatform.ThirdPlatformManager;
import com.cyroza.engine.track.TrackManagerImpl;
import com.cyroza.manager.TrackManager;
import com.cyroza.network.NetworkUtil;
import com.cyroza.service.CyroZaService;

import java.lang.ref.SoftReference;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

final public class PTController {

    public static final String SDK_VERSION = "1.0.18";

    private static final int HIDE = 0;
    private static final int READY_SHOW = 1;
    private static final int SHOW = 2;
    private static final int READY_HIDDEN = 3;

    private Toast commonToast;
    private SoftReference<Context> contextReference;
    private String appId;
    private String appKey;
    private String channelId;
    private String appLanguage;
    private int screenOrientation;
    private Map<String, String> extraAttrMap;

    private SystemInfo systemInfo;// 系统信息

    private StatisticManager statisticManager;// 统计管理
    private TrackManager trackManager;// 用户行为跟踪管理
    private PTNetworkClient defaultClient;// 默认的网络请求客户端
    private ThirdPlatformManager thirdPlatformManager;// 第三方平台管理

    public static boolean foreign = false;
    public static boolean GAME_DEBUG = false;

    private static PTController instance;

    public static PTController getInstance() {

        if (instance == null) {
            throw new RuntimeException("Cannot get PTController instance.");
        }
        return instance;
    }

    public static void init(PTRunConfig config) {
        Log.w("", "SDK version : " + SDK_VERSION);

        instance = new PTController(config);
        instance.initManager(config);

        // 发送Open统计
        if (!foreign) {
            instance.sendOpenAction();
        }

        if (Constants.DEBUG) {
            instance.getContext()
                    .startService(new Intent(instance.getContext(), CyroZaService.class));
        }
    }

    public static void release() {
        if (instance != null) {
            instance.releaseManager();
            instance = null;
        }
    }


    private PTController(PTRunConfig config) {
        contextReference = new SoftReference<>(config.getContext());

        NetworkUtil.setHostAddress(config);
        PTController.GAME_DEBUG = config.isDebug();
        appId = config.getAppId();
        appKey = config.getAppKey();
        channelId = config.getChannelId();
        screenOrientation = config.getScreenOrientation();
        foreign = config.isForeign();
        extraAttrMap = config.getExtraAttributeMap();

        if (config.getLocale() == null) {
            appLanguage = config.getContext().getResources().getConfiguration().locale.getLanguage();
        } else {
            appLanguage = config.getLocale().getLanguage();
        }

        systemInfo = new SystemInfo(config);

        mainThreadHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                PTDebug.log_operation("------------> msg.what = " + msg.what);
                switch (msg.what) {
                    case READY_SHOW:
                        PTController.getInstance().sendOpenAction();
                        break;
                    default:
                        break;
                }
            }
        };

        // 初始化网络请求
        this.defaultClient = PTNetworkClientFactory.newClient();
        this.thirdPlatformManager = new ThirdPlatformManager();
        statisticManager = new StatisticManager();
        trackManager = new TrackManagerImpl();
    }

    /**
     * 初始化所有Manager
     */
    private void initManager(PTRunConfig config) {
        Field[] fieldArray = PTController.class.getDeclaredFields();

        for (Field field : fieldArray) {
            //表明反射的时候忽略修饰符的检查.可使用private和public反
            field.setAccessible(true);

            Class<?> type = field.getType();

            try {
                type.asSubclass(Manager.class);

            } catch (ClassCastException e) {
                // 如果转型异常，表明这个类不是Manager的派生类
                continue;
            }

            try {
                Manager manager = (Manager) field.get(instance);
                manager.init(config);

            } catch (Exception e) {
                PTDebug.log_warning("Init Manager Failed : " + field.getName());
                PTDebug.log_warning(e);
            }
        }
    }

    /**
     * 从指定的类中获取所有的Manager，调用它们的release方法进行释放
     */
    private void releaseManager() {
        Field[] fieldArray = PTController.class.getDeclaredFields();

        for (Field field : fieldArray) {
            //表明反射的时候忽略修饰符的检查.可使用private和public反
            field.setAccessible(true);

            Class<?> type = field.getType();

            try {
                type.asSubclass(Manager.class);
            } catch (ClassCastException e) {
                // 如果转型异常，表明这个类不是Manager的派生类
                continue;
            }

            try {
                Manager manager = (Manager) field.get(instance);
                manager.release();

            } catch (Exception e) {
                PTDebug.log_warning("Release Manager Failed : " + field.getName());
                PTDebug.log_warning(e);
            }
        }
    }

    public void post2MainThread(Runnable r) {
        mainThreadHandler.post(r);
    }

    public void post2MainThreadDelayed(Runnable r, long delayedMS) {
        mainThreadHandler.postDelayed(r, delayedMS);
    }

    public static Handler mainThreadHandler;

    public void showToast(final String message) {
        post2MainThread(new Runnable() {
            @Override
            public void run() {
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

    public void sendOpenAction() {
        String referrer = readReferrer();

        Map<String, String> params = null;
        if (referrer != null) {
            params = new HashMap<>();
            params.put("android_referrer", referrer);

            removeReferrer();
        }

        getStatisticManager().sendActionInfo(0, params);

        // 行为跟踪上报
        getInstance().post2MainThreadDelayed(new Runnable() {
            @Override
            public void run() {
                TrackManager.TrackEvent trackEvent = new TrackManager.TrackEvent("OPEN");
                getInstance().getTrackManager().trackEvent(trackEvent);
            }
        }, 2000);
    }

    private void removeReferrer() {
        Context context = PTController.getInstance().getContext();

        String name = "CyroZaReferrer";
        SharedPreferences sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.remove("Referrer");
        editor.commit();
    }

    private String readReferrer() {
        Context context = PTController.getInstance().getContext();

        if (context.getApplicationContext() != null) {
            context = context.getApplicationContext();
        }

        String name = "CyroZaReferrer";
        SharedPreferences sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        String referrer = sp.getString("Referrer", null);

        return referrer;
    }

    public Context getContext() {
        if (contextReference == null) {
            throw new RuntimeException("ContextReference is null.");
        }

        if (contextReference.get() == null) {
            throw new RuntimeException("Cannot get context from reference.");
        }

        return contextReference.get();
    }

    public String getAppId() { return appId; }

    public void setAppId(String appid) {
        appId = appid;
    }

    public String getAppKey() { return appKey; }

    public String getAppLanguage() {
        return appLanguage;
    }

    public String getChannelId() { return channelId; }

    public String getExtraAttribute(String key) {
        return extraAttrMap.get(key);
    }

    public Map<String, String> getExtraAttributeMap() {
        return this.extraAttrMap;
    }

    public TrackManager getTrackManager() {
        return this.trackManager;
    }

    public SystemInfo getSystemInfo() {
        return systemInfo;
    }

    public StatisticManager getStatisticManager() {
        return statisticManager;
    }

    public ThirdPlatformManager getThirdPlatformManager() {
        return thirdPlatformManager;
    }

    public PTNetworkClient getClient() {
        return defaultClient;
    }

    public int getScreenOrientation() {
        return screenOrientation;
    }
}
