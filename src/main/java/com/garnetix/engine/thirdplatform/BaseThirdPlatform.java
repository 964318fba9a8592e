/*
 * Gives each sign-in platform a shared store of its configuration parameters, no-op defaults for
 * share, invite, analytics and token requests, and a Google Play services check. Subclasses
 * override only what their platform supports.
 */
package com.garnetix.engine.thirdplatform;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.garnetix.engine.controller.EngineController;
import com.garnetix.manager.InviteManager;
import com.garnetix.manager.ShareManager;
import com.garnetix.utils.Logger;

import java.util.Map;

public abstract class BaseThirdPlatform implements ThirdPlatform
{
	protected Map<String, String> paramMap;
	
	public BaseThirdPlatform(Map<String, String> paramMap)
	{
		this.paramMap = paramMap;
	}
	
	@Override
	public String getParam(String key)
	{
		// Returns null for a key the configuration did not supply.
		return paramMap.get(key);
	}

    public void requestShare(ShareManager.ShareRequest share) {
    }

	public void requestInvite(InviteManager.InviteRequest invite) {
	}

	public void trackLevelFinished(Context context, String levelName) {
	}
	
	public void trackCompletedTutorial(Context context) {
	}

	public void getAccessToken(ThirdPlatformManager.TokenListener tokenListener){

	}

	@Override
	public boolean isSupportGoogle() {
		// Asks Google Play services about the engine controller's context. Any result other than
		// SUCCESS, such as missing or outdated services, returns false.
		if(GooglePlayServicesUtil.isGooglePlayServicesAvailable(EngineController.getInstance().getContext())!= ConnectionResult.SUCCESS){
			Logger.error("Devices not support Google Plus , Guest Login");
			return false;
		}else {
			Logger.warn("GoogleGame","GooglePlayServices is Available");
			return true;
		}

	}
}
