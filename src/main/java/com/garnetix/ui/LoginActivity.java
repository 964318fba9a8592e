/*
 * Base activity for login screens. On create it registers itself with the engine's login manager,
 * and on destroy it unregisters. It forwards start, stop and activity results to GarnetixPlatform,
 * but only when the application holds a platform instance. If registering throws, the engine is
 * first set up from the XML run config and registration is tried again. A touch-down that lands
 * outside the window is consumed.
 */
package com.garnetix.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.garnetix.engine.GarnetixApplication;
import com.garnetix.engine.GarnetixPlatform;
import com.garnetix.engine.GarnetixRunConfig;
import com.garnetix.engine.controller.EngineController;

public abstract class LoginActivity extends FragmentActivity
{
	protected FragmentManager fragmentManager;
	private GarnetixPlatform platform;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		try
		{
			// Any exception here sends control to the catch, which initialises the engine and
			// retries once; a second failure propagates out of onCreate.
			EngineController.getInstance().getLoginManager().setLoginActivity(this);
		}
		catch(Exception e)
		{
			EngineController.init(GarnetixRunConfig.initFromXML(this));
			EngineController.getInstance().getLoginManager().setLoginActivity(this);
		}
		fragmentManager = getSupportFragmentManager();
		// platform stays null when the application has no platform instance, and each forwarding
		// method below checks for that.
		if (((GarnetixApplication) (getApplication())).getGarnetixPlatformInstance() != null)
		{
			platform = GarnetixPlatform.getInstance();
		}
		((GarnetixApplication) (getApplication())).getInstance().addActivity(this);
	}
    @Override
	protected void onDestroy() {
		EngineController.getInstance().getLoginManager().clearLoginActivity();
		super.onDestroy();
	}	
	@Override
	protected void onStart()
	{
		// The platform is told about the start before super.onStart runs, and about the stop
		// before super.onStop runs.
		if(platform != null){
			platform.onActivityStart();
		}
		super.onStart();
	}
	
	@Override
	protected void onStop()
	{
		if(platform != null){
			platform.onActivityStop();
		}
		super.onStop();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		if(platform != null){
			platform.onActivityResult(requestCode, resultCode, intent);
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event){
		// Only the down event outside the window is consumed, so the base handler never sees it;
		// in the base handler such a touch can finish an activity whose window closes on outside
		// touch.
		if(event.getAction() == MotionEvent.ACTION_DOWN && isTouchOutside(this, event)){
			return true;
		}
		return super.onTouchEvent(event);
	}

    private boolean isTouchOutside(Activity activity, MotionEvent event) {
        int x = (int)event.getX();
        int y = (int)event.getY();
        final int slop = ViewConfiguration.get(activity).getScaledWindowTouchSlop();
        View decorView = activity.getWindow().getDecorView();
        // With a slop of 16 px and a width of 600, x=-20 or x=620 counts as outside, while x=610
        // does not.
        if(x < -slop || y < -slop || x > decorView.getWidth() + slop || y > decorView.getHeight() + slop) {
            return true;
        }else {
            return false;
        }
    }
}
