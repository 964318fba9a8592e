/*
 * Application base that installs MultiDex at startup and keeps the Activities registered with it,
 * so exit can finish them and end the process. It also holds the GarnetixPlatform and
 * EngineController instances that other code stores through its setters.
 * GarnetixPlatform.getApplication casts an Activity's Application to this class, so the app's
 * Application must be this class or a subclass for the SDK to find it.
 */
package com.garnetix.engine;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.AssetManager;
import android.os.Build;
import android.support.multidex.MultiDex;

import com.garnetix.engine.controller.EngineController;
import com.peltetra.framework.BuglyApplication;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;

public class GarnetixApplication extends BuglyApplication{
	private EngineController garnetixControllerInstance;
	private GarnetixApplication applicationInstance;
	private GarnetixPlatform garnetixPlatformInstance;
	/**
	 * Created in onCreate, so addActivity before onCreate throws NullPointerException; nothing
	 * here removes entries, and the same Activity can be added more than once.
	 */
	private ArrayList<Activity> activityList;
	
	@Override
	public void onCreate() {
		super.onCreate();
		applicationInstance = this;
		activityList = new ArrayList<Activity>();
	}
	
	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// Runs in attachBaseContext so classes in secondary dex files can be loaded before
		// onCreate or any other app code touches them.
		MultiDex.install(this);
	}

	public void setGarnetixPlatformInstance(GarnetixPlatform garnetixPlatformInstance) {
		this.garnetixPlatformInstance = garnetixPlatformInstance;
	}

	@Deprecated
	private void dexTool() {
		File filesDir = new File(getFilesDir(), "dlibs");
		filesDir.mkdir();
		File dexPath = new File(filesDir, "libs.apk");
		File dexOut = new File(filesDir, "opt");
		dexOut.mkdir();
		// copy the bundled libs.dex if its size differs from the copy in the files dir
		AssetManager am = getAssets();
		InputStream bundledDexStream;
		try {
			bundledDexStream = am.open("libs.dex");
			if (dexPath.length() != bundledDexStream.available()) {

				FileOutputStream targetDex = new FileOutputStream(dexPath);
				byte[] buf = new byte[4096];
				for (;;) {
					int len = bundledDexStream.read(buf);
					if (len == -1) {
						break;
					}
					targetDex.write(buf, 0, len);
				}
				targetDex.close();
			}
			bundledDexStream.close();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}

		ClassLoader classLoader = getClassLoader();

		// apply patch
		ApplicationInfo appInfo = getApplicationInfo();

		String extNativeLibPath = null;
		// nativeLibraryDir exists only from API 9; older releases use the package's lib directory
		// under /data/data.
		if (Build.VERSION.SDK_INT > 8) {
			extNativeLibPath = appInfo.nativeLibraryDir;
		} else {
			extNativeLibPath = "/data/data/" + appInfo.packageName + "/lib/";
		}
		DexClassLoader dexClassLoader = new DexClassLoader(
				dexPath.getAbsolutePath(), dexOut.getAbsolutePath(),
				extNativeLibPath, classLoader.getParent());

		try {
			Field parentField = ClassLoader.class.getDeclaredField("parent");
			parentField.setAccessible(true);
			parentField.set(classLoader, dexClassLoader);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public void setGarnetixControllerInstance(EngineController garnetixControllerInstance) {
		this.garnetixControllerInstance = garnetixControllerInstance;
	}
	
	public void addActivity(Activity activity) {  
		activityList.add(activity);  
	}  
	
	/**
	 * System.exit runs in finally, so the process ends even if a finish call throws.
	 */
	public void exit() {  
		try {  
			for (Activity activity : activityList) {  
				if (activity != null)  
					activity.finish();  
			}  
		} catch (Exception e) {  
			e.printStackTrace();  
		} finally {  
			System.exit(0);  
		}  
	} 
	
	@Override  
	public void onLowMemory() {  
		super.onLowMemory();      
		System.gc();  
	}

	public GarnetixApplication getInstance() {
		return applicationInstance;
	}
	
	public synchronized EngineController getGarnetixControllerInstance() {
		return this.garnetixControllerInstance;
	}
	
	public GarnetixPlatform getGarnetixPlatformInstance() {
		return garnetixPlatformInstance;
	}
}
