/*
 * Handles the install-referrer broadcast by URL-decoding the "referrer" extra and reporting it
 * through InstallReferrerRequest. If building or sending that report throws, the string is stored
 * in the private "GarnetixReferrer" preferences under "Referrer" instead. Afterwards the run
 * config is read from XML, and each configured tracker with the matching name gets the same
 * context and intent passed to its own receiver class, which is loaded and called by reflection. A
 * broadcast with another action, or with no referrer extra, is only logged.
 */
package com.garnetix.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.garnetix.engine.GarnetixRunConfig;
import com.garnetix.engine.track.TrackerConfig;
import com.garnetix.network.InstallReferrerRequest;
import com.garnetix.utils.Logger;

import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GarnetixReferrerReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		String tag = "GarnetixReferrerReceiver";
		Logger.info(tag,"Receive Intent : "+intent.getAction());
		if(intent.getAction().equals("com.android.vending.INSTALL_REFERRER"))
		{
			String referrerString = intent.getStringExtra("referrer");
			if(referrerString!=null)
			{
				try
				{
					// The single-argument decode turns escapes back into characters, e.g.
					// "utm_source%3Dx" becomes "utm_source=x".
					referrerString = URLDecoder.decode(referrerString);
				}
				catch (IllegalArgumentException e)
				{
					// a broken escape: the referrer is reported as it came
					Logger.logException(e);
				}
				if(context.getApplicationContext()!=null)
				{
					// The application context is used for both the request and the preferences.
					context = context.getApplicationContext();
				}
				
				// An empty referrer is still reported below; this branch only changes the log
				// line.
				if(referrerString==null||referrerString.length()==0)
				{
					Logger.info(tag,"Have No Referrer.");
				}
				else
				{
					Logger.info(tag,"Referrer:" + referrerString);
				}
				try
				{
					Map<String, String> referrer = new HashMap<String, String>();
					referrer.put("referrer", referrerString);
					new InstallReferrerRequest(referrer, context).reportInstallReferrer();
				}
				catch (Exception e)
				{
					Logger.debug(tag,"Send Referrer throw Exceptions.Try save it.");
					Logger.logException(e);
					// commit writes synchronously, so the value is stored before onReceive
					// returns.
					SharedPreferences.Editor editor = context.getSharedPreferences("GarnetixReferrer", Context.MODE_PRIVATE).edit();
					editor.putString("Referrer",referrerString);
					editor.commit();
				}
				
				// This runs whether the report was sent or saved to preferences.
				checkTrackers(context,intent);
			}
			Logger.debug("-------checkTrackReferrer-------------");
		}
	}
	
	private void checkTrackers(Context context,Intent intent)
	{
		// The config is read from XML on every broadcast.
		GarnetixRunConfig garnetixPlatformConfig = GarnetixRunConfig.initFromXML(context);
		List<TrackerConfig> trackerList = garnetixPlatformConfig.getTrackerList();
		
		if (trackerList != null)
		{
			for(TrackerConfig trackerConfig : trackerList)
			{
			    String trackerName = trackerConfig.getTrackerName();
			    Logger.debug("-------checkTrackReferrer-------name-----" + trackerName);
			    // The match is exact and case-sensitive, and a name listed twice invokes the
			    // receiver twice.
			    if ("Adjust".equals(trackerName))
			    {
			        invokeAdjustReceiver(context, intent);
			        Logger.debug("-------checkTrackReferrer-------receiverInvoke-----");
			    }
			}
		}
	}
	
	private void invokeAdjustReceiver(Context context,Intent intent)
	{
	    String receiverName = "com.adjust.sdk.ReferrerReceiver";
        try
        {
            // The receiver class is looked up by name at run time; if it cannot be found or
            // called, the exception is logged and onReceive carries on.
            Class<?> cls = Class.forName(receiverName);
            Object receiver = cls.newInstance();
            Method method = cls.getDeclaredMethod("onReceive", Context.class, Intent.class);
            method.invoke(receiver, context, intent);
        }
        catch (Exception ex)
        {
            Logger.warn("Error when calling adjust's ReferrerReceiver");
            Logger.logException(ex);
        }
	}
}
