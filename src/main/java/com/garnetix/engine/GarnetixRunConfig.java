/*
 * Serializable set of SDK settings, built either by the public constructor plus setters or by
 * initFromXML from an assets XML file, and passed to EngineController.init by GarnetixPlatform.
 * initFromXML walks the document with a pull parser. Attributes of the RunConfig element fill the
 * named fields, and unknown names go to the extra-attribute map. Enabled children of ThirdPlatform
 * and Tracker elements become ThirdPlatformConfig and TrackerConfig entries. The context is
 * transient, so a deserialised copy has none.
 */
package com.garnetix.engine;

import android.content.Context;

import com.garnetix.engine.thirdplatform.ThirdPlatformConfig;
import com.garnetix.engine.track.TrackerConfig;
import com.garnetix.utils.Logger;
import com.garnetix.utils.NotProguard;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public final class GarnetixRunConfig implements NotProguard,Serializable{
	private static final long serialVersionUID = 1L;
	public static final int SCREEN_ORIENTATION_AUTO = 0;
	public static final int SCREEN_ORIENTATION_PORTRAIT = 1;
	public static final int SCREEN_ORIENTATION_LANDSCAPE = 2;
	private transient Context context;
	private String appId;
	private String appKey;
	private String channelId;
	private String sdk_version;
	private boolean checkVersion;
	private boolean debug;
	private boolean switchuser;
	private boolean register;
	/**
	 * Both constructors create these empty, and their getters hand them out as is, so callers that
	 * modify them change this config.
	 */
	private List<ThirdPlatformConfig> thirdPlatformList;
	private List<TrackerConfig> trackerList;
	private Map<String, String> extraAttrMap;
	private int screenOrientation = SCREEN_ORIENTATION_AUTO;
	private Locale locale;

	/**
	 * Used by initFromXML. Fields the XML omits keep these defaults: switchuser true; debug,
	 * register and checkVersion false; orientation AUTO.
	 */
	private GarnetixRunConfig(Context context) {
		this.context = context;
		this.thirdPlatformList = new ArrayList<ThirdPlatformConfig>();
		this.trackerList = new ArrayList<TrackerConfig>();
		this.extraAttrMap = new HashMap<String, String>();
		this.switchuser = true;
	}

	/**
	 * GARNETIX SDK的初始化配置类。
	 * 
	 * @param appId
	 *            App标识
	 * @param appKey
	 *            App秘钥
	 * @param channelId
	 *            App渠道号
	 */
	public GarnetixRunConfig(Context context, String appId,
			String appKey, String channelId) {
		this.context = context;
		this.appId = appId;
		this.appKey = appKey;
		this.channelId = channelId;
		this.thirdPlatformList = new ArrayList<ThirdPlatformConfig>();
		this.trackerList = new ArrayList<TrackerConfig>();
		this.extraAttrMap = new HashMap<String, String>();
		this.debug = false;
		this.switchuser = true;
	}

	/**
	 * 为该SDK打开调试模式
	 */
	public void setDebug(boolean debug) {
		this.debug = debug;
	}

	/**
	 * 是否开启用户切换功能
	 */
	public void setSwitchuser(boolean switchuser) {
		this.switchuser = switchuser;
	}
	
	/**
	 * 是否开启用户注册功能
	 */
	public void setRegister(boolean register) {
		this.register = register;
	}

	/**
	 * 设置SDK的可拓展属性，请参考具体渠道的需要。
	 */
	public void setExtraAttribute(String key, String value) {
		// A later call with the same key replaces the earlier value; GarnetixPlatform's init reads
		// the extraSDK key from here.
		this.extraAttrMap.put(key, value);
	}

	/**
	 * 支持某个第三方平台。
	 */
	public void addThirdPlatformSupport(String name) {
		// Delegates with a null property map.
		addThirdPlatformSupport(name, null);
	}

	/**
	 * 支持某个第三方平台，相关信息由调用者传入。
	 */
	public void addThirdPlatformSupport(String name, Map<String, String> params) {
		this.thirdPlatformList.add(new ThirdPlatformConfig(name, params));
	}

	/**
	 * 设置AppId
	 */
	public void setAppId(String appId) {
		this.appId = appId;
	}

	/**
	 * 设置AppKey
	 */
	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	/**
	 * 设置ChannelId
	 */
	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}

	/**
	 * 设置Sdk_version
	 */
	public void setSdk_version(String sdk_version) {
		this.sdk_version = sdk_version;
	}

	/**
	 * 版本检测
	 * 
	 * @param checkVersion
	 *            : true 执行版本检测, false 不执行版本检测，如游戏不需要检测更新则选择false
	 */
	public void setCheckVersion(boolean checkVersion) {
		this.checkVersion = checkVersion;
	}

	/**
	 * 设置游戏屏幕显示
	 */
	public void setScreenOrientation(int orientation) {
		// Stores any int as is; only the three SCREEN_ORIENTATION constants are named here.
		this.screenOrientation = orientation;
	}

	/**
	 * 从XML文件中获得该配置类。
	 */
	public static GarnetixRunConfig initFromXML(Context context, String xmlFileName) {
		InputStream input = null;
		try {
			GarnetixRunConfig runConfig = new GarnetixRunConfig(context);
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = factory.newPullParser();
			input = context.getAssets().open(xmlFileName);
			parser.setInput(input, "UTF-8");
			int type;
			boolean isReadTP = false;
			boolean isReadTrack = false;
			// The loop handles the current event, then advances with next(); the two flags record
			// whether the parser is inside a ThirdPlatform or Tracker element.
			while ((type = parser.getEventType()) != XmlPullParser.END_DOCUMENT) {
				type = parser.getEventType();
				if (type == XmlPullParser.START_TAG) {
					if (parser.getName().equals("RunConfig")) {
						int attrCount = parser.getAttributeCount();
						for (int i = 0; i < attrCount; i++) {
							String attrName = parser.getAttributeName(i);
							String attrValue = parser.getAttributeValue(i);
							if ("appId".equals(attrName)) {
								runConfig.appId = attrValue;
							} else if ("appKey".equals(attrName)) {
								runConfig.appKey = attrValue;
							} else if ("channelId".equals(attrName)) {
								runConfig.channelId = attrValue;
							} else if ("sdkversion".equals(attrName)) {
								runConfig.sdk_version = attrValue;
							} else if ("checkVersion".equals(attrName)) {
								// Boolean.parseBoolean yields true only for "true" in any case, so
								// values like "1" or "yes" read as false.
								runConfig.checkVersion = Boolean
										.parseBoolean(attrValue);
							} else if ("debug".equals(attrName)) {
								runConfig.debug = Boolean.parseBoolean(attrValue);
							} else if ("switchuser".equals(attrName)) {
								runConfig.switchuser = Boolean
										.parseBoolean(attrValue);
							} else if ("screenOrientation".equals(attrName)) {
								// Case-insensitive: "landscape" gives 2, "Portrait" gives 1, and
								// any other value gives AUTO (0).
								if ("LANDSCAPE".equalsIgnoreCase(attrValue)) {
									runConfig.screenOrientation = SCREEN_ORIENTATION_LANDSCAPE;
								} else if ("PORTRAIT"
										.equalsIgnoreCase(attrValue)) {
									runConfig.screenOrientation = SCREEN_ORIENTATION_PORTRAIT;
								} else {
									runConfig.screenOrientation = SCREEN_ORIENTATION_AUTO;
								}
							} else {
								// Any other attribute, such as extraSDK, lands in the
								// extra-attribute map as a string.
								runConfig.extraAttrMap.put(attrName, attrValue);
							}
						}
					} else if ("ThirdPlatform".equals(parser.getName())) {
						isReadTP = true;
					} else if ("Tracker".equals(parser.getName())) {
						isReadTrack = true;
					} else {
						// Any start tag inside a ThirdPlatform element, at any depth, is taken as
						// a platform named by its tag. For example, <Foo enabled="true" key="x"/>
						// adds ThirdPlatformConfig("Foo", {key=x}), while a missing or non-true
						// enabled attribute skips the element.
						if (isReadTP) {
							Map<String, String> properties = new HashMap<String, String>();
							int count = parser.getAttributeCount();
							boolean enable = false;
							for (int i = 0; i < count; i++) {
								String attrName = parser.getAttributeName(i);
								String attrValue = parser.getAttributeValue(i);
								if ("enabled".equals(attrName)) {
									enable = Boolean.parseBoolean(attrValue);
								} else {
									properties.put(attrName, attrValue);
								}
							}
							if (enable) {
								runConfig.addThirdPlatformSupport(parser.getName(),
										properties);
							}
						}
						// Not an else: an element nested inside both a ThirdPlatform and a Tracker
						// element is added to both lists.
						if (isReadTrack) {
							Map<String, String> properties = new HashMap<String, String>();
							int count = parser.getAttributeCount();
							boolean enable = false;
							for (int i = 0; i < count; i++) {
								String attrName = parser.getAttributeName(i);
								String attrValue = parser.getAttributeValue(i);
								if ("enabled".equals(attrName)) {
									enable = Boolean.parseBoolean(attrValue);
								} else {
									properties.put(attrName, attrValue);
								}
							}
							if (enable) {
								runConfig.getTrackerList().add(
										new TrackerConfig(parser.getName(),
												properties));
							}
						}
					}
				} else if (type == XmlPullParser.END_TAG) {
					// Closing the container tag clears its flag, so later sibling elements are no
					// longer collected.
					if ("ThirdPlatform".equals(parser.getName())) {
						isReadTP = false;
					} else if ("Tracker".equals(parser.getName())) {
						isReadTrack = false;
					}
				}
				parser.next();
			}
			return runConfig;
		} catch (Exception e) {
			Logger.logException(e);
			throw new RuntimeException("Cannot init RunConfig from XML.");
		} finally {
			// Runs on success and failure alike; a close error is only logged.
			try {
				if (input != null) {
					input.close();
				}
			} catch (IOException e) {
				Logger.logException(e);
			}
		}
	}

	/**
	 * 从assets下的配置文件“GarnetixSDK.xml”中获得该配置类。
	 */
	public static GarnetixRunConfig initFromXML(Context context) {
		// GarnetixPlatform.init(Context, ...) relies on this default file name.
		return initFromXML(context, "GarnetixSDK.xml");
	}

	/**
	 * GarnetixPlatform's default init passes this to checkVersion to decide whether the network
	 * check runs.
	 */
	public boolean enableCheckVersion() {
		return this.checkVersion;
	}

	public String getAppId() {
		return appId;
	}

	public String getAppKey() {
		return appKey;
	}

	public String getChannelId() {
		return channelId;
	}

	public boolean isDebug() {
		return debug;
	}
	
	public boolean isSwitchuser() {
		return switchuser;
	}
	
	public boolean isRegister() {
		return register;
	}

	public String getSdk_version() {
		return sdk_version;
	}

	/**
	 * Returns null for a key that was never set.
	 */
	public String getExtraAttribute(String key) {
		return extraAttrMap.get(key);
	}

	public Map<String, String> getExtraAttributeMap() {
		return extraAttrMap;
	}

	public Context getContext() {
		return context;
	}

	public List<TrackerConfig> getTrackerList() {
		return trackerList;
	}

	public List<ThirdPlatformConfig> getThirdPlatformList() {
		return thirdPlatformList;
	}

	public int getScreenOrientation() {
		return screenOrientation;
	}

	public Locale getLocale() {
		return locale;
	}
}
