/*
 * Maintenance screen that shows the text passed in the CONTENT_KEY extra, in the orientation given
 * by the "screen_orientation" extra. The button sends a pingback on a worker thread. The screen
 * closes when the response has no data, when "maintain.vacation" is anything but 1, or when
 * parsing fails; a vacation of 1 replaces the text with "maintain.text". setContentText posts each
 * text change to the main looper, because changes come from the worker thread. Back turns the
 * screen into an exit prompt whose button exits the application.
 */
package com.garnetix.ui;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnetix.R;
import com.garnetix.engine.GarnetixApplication;
import com.garnetix.engine.GarnetixRunConfig;
import com.garnetix.network.PingbackRequest;
import com.garnetix.network.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class SystemMaintenanceActivity extends Activity
{

	/**
	 * Intent extra key that callers use to pass the maintenance text.
	 */
	public static String CONTENT_KEY = "System_Maintain_Content_Key";
	private TextView contentText;
	private Button actionButton;
	private ImageView settingImage;
	private TextView titleText;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		((GarnetixApplication) getApplication()).getInstance().addActivity(this);
		applyOrientation();
		setContentView(R.layout.garnetix_system_maintenance);
		initViews();
		showContentFromIntent();

	}
	
	private void showContentFromIntent()
	{
		// A missing extra gives null, which shows as empty text.
		String content = getIntent().getStringExtra(CONTENT_KEY);
		contentText.setText(content);
	}
	
	private void initViews()
	{
		contentText = (TextView) findViewById(R.id.mainenance_textview);
		actionButton = (Button) findViewById(R.id.mainenance_btn);
		settingImage  = (ImageView)findViewById(R.id.mainenance_setting_image);
		titleText = (TextView)findViewById(R.id.mainenance_tittle);
		actionButton.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Ignores taps while a request is in progress; the flag is cleared on the worker
				// once send returns.
				if(requesting){
					return;
				}
				requesting = true;
				new Thread(){
					
					@Override
					public void run(){
						// The loading text goes through a main-thread post before the request is
						// built.
						setContentText(getResources().getString(R.string.garnetix_network_loading_loading));
						PingbackRequest pingbackRequest = new PingbackRequest(SystemMaintenanceActivity.this,null,1);
						pingbackRequest.request.setResponse(new Response(){

							@Override
							public void onResponse(Result result)
							{
								JSONObject data = result.getData();
								// No data in the response closes the screen.
								if(data!=null){
									handleMaintenanceData(data);
								}
								else{
									finish();
								}
							}
							
						});
						pingbackRequest.send();
						requesting = false;
					}
				}.start();
				
			}
		
		});

	}
	
	private void handleMaintenanceData(JSONObject data){
		try
		{
			// Expects {"maintain":{"vacation":1,"text":"..."}}; a missing key throws
			// JSONException, which also closes the screen.
			JSONObject maintenanceObj = data.getJSONObject("maintain");
			if(maintenanceObj!=null){
				int vacation = maintenanceObj.getInt("vacation");
				String text = maintenanceObj.getString("text");
				boolean inMaintenance = (vacation == 1);
				if(inMaintenance){
					setContentText(text);
				}
				else{
					finish();
				}
			}
		}
		catch (JSONException e)
		{
			finish();
		}
	}
	
	private void setContentText(final String text){
	    // Views must only be changed on the main thread, so the update is posted there.
	    Handler mainHandler = new Handler(Looper.getMainLooper());
	    mainHandler.post(new Runnable()
        {
            
            @Override
            public void run()
            {
                contentText.setText(text);
            }
        });
		
	}
	
	private void showExitScreen(){
	    // Reuses the same views and replaces the button listener, so the button no longer sends a
	    // pingback.
	    settingImage.setVisibility(View.GONE);
	    titleText.setText(R.string.garnetix_exit_game);
	    contentText.setText(R.string.garnetix_exit_game_content);
	    actionButton.setOnClickListener(new OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                ((GarnetixApplication) getApplication()).getInstance().exit();
            }
        });
	}
	
	private void applyOrientation() {
		// With the default of auto, neither branch runs and the requested orientation stays as it
		// is.
		int orientation = getIntent().getIntExtra("screen_orientation", GarnetixRunConfig.SCREEN_ORIENTATION_AUTO);
		if (orientation == GarnetixRunConfig.SCREEN_ORIENTATION_LANDSCAPE) {
			// The orientation is set only when it differs from the current request.
			if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
		} else if (orientation == GarnetixRunConfig.SCREEN_ORIENTATION_PORTRAIT) {
			if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		}
	}
	 
	/**
	 * Set in onClick on the main thread and cleared on the worker thread.
	 */
	boolean requesting = false;
	
	@Override
	public boolean onKeyDown(int keyCode ,KeyEvent event){
		// Every back press shows the exit screen; super is not called and false is returned, so
		// the default back handling never closes the screen.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			showExitScreen();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}


}
