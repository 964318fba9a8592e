/*
 * Builds the enabled third-party platforms from the run configuration by reflection and answers
 * lookups by name. init must run before the lookup methods, which only search the list it fills; a
 * platform that fails to construct throws and stops init.
 */
package com.garnetix.engine.thirdplatform;

import com.garnetix.engine.GarnetixRunConfig;
import com.garnetix.engine.manager.EngineManager;
import com.garnetix.utils.Logger;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ThirdPlatformManager implements EngineManager
{

	private List<ThirdPlatform> paltformList = new ArrayList<ThirdPlatform>();
	public interface TokenListener{
		void getToken(String facebookToken, String googleToken, String serverAuth);
	}
	@Override
	public void init(GarnetixRunConfig config) 
	{
		for (ThirdPlatformConfig sdk : config.getThirdPlatformList()) 
		{
			Logger.error("third platform ", sdk.getName());
			initThirdPlatform(sdk);
		}
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void initThirdPlatform(ThirdPlatformConfig sdk)
	{
		try 
		{
			// The configured name must be a class name in this package, such as Facebook, with a
			// constructor taking a single Map.
			Class clz = Class.forName("com.garnetix.engine.thirdplatform." + sdk.getName());
			Constructor constructor = clz.getDeclaredConstructor(Map.class);
			ThirdPlatform platform = (ThirdPlatform) constructor.newInstance(sdk.getParamMap());
			paltformList.add(platform);
			Logger.debug(clz.getClass().toString());
		} 
		catch (Exception e)
		{
			e.printStackTrace();
			Logger.debug(e.getLocalizedMessage());
			throw new RuntimeException("Cannot init this Platform : " + sdk.getName());
		}
	}
	
	public ThirdPlatform getThirdPlatformByName(String name)
	{
		for (ThirdPlatform p : paltformList) 
		{
			// Returns the first match, or null after the loop; names come from each platform's
			// getName.
			if (p.getName().equals(name))
			{
				return p;
			}
		}
		return null;
	}
	
	public List<String> getEnabledThirdPlatformNames() 
	{
		List<String> names = new ArrayList<String>();
		for (ThirdPlatform p : paltformList) 
		{
			names.add(p.getName());
		}
		return names;
	}

	public boolean isThirdPlatformEnabled(String name) 
	{
		ThirdPlatform platform = getThirdPlatformByName(name);
		return platform != null;
	}
	
	@Override
	public void release()
	{
	}
}
