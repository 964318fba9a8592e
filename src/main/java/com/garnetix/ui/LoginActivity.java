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
			EngineController.getInstance().getLoginManager().setLoginActivity(this);
		}
		catch(Exception e)
		{
			EngineController.init(GarnetixRunConfig.initFromXML(this));
			EngineController.getInstance().getLoginManager().setLoginActivity(this);
		}
		fragmentManager = getSupportFragmentManager();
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
	protected void onActivityResult(int arg0, int arg1, Intent intent)
	{
		if(platform != null){
			platform.onActivityResult(arg0, arg1, intent);
		}
		super.onActivityResult(arg0, arg1, intent);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event){
		if(event.getAction() == MotionEvent.ACTION_DOWN && isTouchOutside(this, event)){
			return true;
		}
		return super.onTouchEvent(event);
	}

    private boolean isTouchOutside(Activity laActivity, MotionEvent inetEvent) {
        int laX = (int)inetEvent.getX();
        int laY = (int)inetEvent.getY();
        final int laScaledWindowTouchSlop = ViewConfiguration.get(laActivity).getScaledWindowTouchSlop();
        View laRootView = laActivity.getWindow().getDecorView();
        if(laX < -laScaledWindowTouchSlop || laY < -laScaledWindowTouchSlop || laX > laRootView.getWidth() + laScaledWindowTouchSlop || laY > laRootView.getHeight() + laScaledWindowTouchSlop) {
            return true;
        }else {
            return false;
        }
    }
}
