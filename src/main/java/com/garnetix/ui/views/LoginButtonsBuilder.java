/*
 * Fills a LinearLayout with login-choice rows in a fixed order: the built-in login first, then one
 * row per enabled third-party platform, then guest. Each row is a ChooseLoginButtonView that gets
 * its icon and text, then refresh, then addView. refresh creates the LinearLayout.LayoutParams
 * that the margin helpers read, cast and double. The first row calls showLoginStage on the context
 * cast to OriginalLoginActivity. Platform rows call requestLogin(null), and the guest row calls
 * stageCallback, which stays null until setStageCallback is called.
 */
package com.garnetix.ui.views;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.garnetix.R;
import com.garnetix.engine.controller.EngineController;
import com.garnetix.engine.thirdplatform.ThirdPlatform;
import com.garnetix.ui.origin.ChooseLoginStage;
import com.garnetix.ui.origin.OriginalLoginActivity;
import com.garnetix.ui.views.item.ItemView;

import java.util.List;

public class LoginButtonsBuilder {
	
	private Context context;
	
	private LinearLayout container;
	
	private ChooseLoginStage.ReturnListener stageCallback;
	
	public void build(View container, Context context) {
		// The container from the first call is kept; later calls ignore the passed view but append
		// all rows to the kept container again.
		if (this.container == null) {
			this.container = (LinearLayout) container;
		}
		this.context = context;
		
		// add garnetix login button
		addGarnetixLoginButton();
		// add third platform login buttons
		addThirdPlatformButtons();
		// add guest login button
		addGuestLoginButton();
	}

	/**
	 * Add garnetix login button to container
	 */
	private void addGarnetixLoginButton() {
		ItemView garnetixLoginButtonView = new ChooseLoginButtonView(context);
		garnetixLoginButtonView.setImageIcon(context.getResources().getDrawable(R.drawable.garnetix_icon_red));
		garnetixLoginButtonView.setText(context.getResources().getText(R.string.garnetix_movgalogin_text));
		// refresh must come before addView and applyTopMargin, because it creates the LayoutParams
		// these steps use.
		garnetixLoginButtonView.refresh();
		container.addView(garnetixLoginButtonView.getView());
		
		// Set Top Margin
		applyTopMargin(garnetixLoginButtonView);
		
		// Set Event
		garnetixLoginButtonView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((OriginalLoginActivity)context).showLoginStage();
			}
		});
	}

	/**
	 * Set TopMargin of GarnetixLogin Button
	 * @param garnetixLoginButtonView
	 */
	private void applyTopMargin(ItemView garnetixLoginButtonView) {
		LinearLayout.LayoutParams garnetixLoginButtonViewParams = (LinearLayout.LayoutParams) garnetixLoginButtonView.getView().getLayoutParams();
		// Only the first row's top margin is doubled, for example 40 px becomes 80 px.
		garnetixLoginButtonViewParams.topMargin = garnetixLoginButtonViewParams.topMargin * 2;
		garnetixLoginButtonView.getView().setLayoutParams(garnetixLoginButtonViewParams);
	}

	/**
	 * Add third platform login buttons to container
	 */
	private void addThirdPlatformButtons() {
		List<String> platformNameList = EngineController.getInstance().getThirdPlatformManager().getEnabledThirdPlatformNames();

		// With no enabled platforms, only the built-in and guest rows are added.
		if (platformNameList.size() != 0) {
			for (int i = 0; i < platformNameList.size(); i++) {
				String platformName = platformNameList.get(i);
				// Final so each row's click listener captures its own platform.
				final ThirdPlatform platform = EngineController.getInstance().getThirdPlatformManager().getThirdPlatformByName(platformName);

				ItemView platformLayout = new ChooseLoginButtonView(context);
				platformLayout.setImageIcon(context.getResources().getDrawable(platform.getIconResource()));
				platformLayout.setText(context.getResources().getText(platform.getResourceLoginText()));
				platformLayout.refresh();
				container.addView(platformLayout.getView());
				
				platformLayout.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Passes null as the login argument.
						platform.requestLogin(null);
					}
				});

			}
		}
	}

	/**
	 * Add guest login button to container
	 */
	private void addGuestLoginButton() {
		ItemView guestLoginButtonView = new ChooseLoginButtonView(context);
		guestLoginButtonView.setImageIcon(context.getResources().getDrawable(R.drawable.guest_icon));
		guestLoginButtonView.setText(context.getResources().getText(R.string.garnetix_guestlogin_text));
		guestLoginButtonView.refresh();
		container.addView(guestLoginButtonView.getView());
		
		// Set Event
		guestLoginButtonView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Calls whatever listener setStageCallback stored.
				stageCallback.onReturn();
			}
		});
		
		applyBottomMargin(guestLoginButtonView);
	}

	/**
	 * Set BottomMargin of GuestLogin Button
	 * @param guestLoginButtonView
	 */
	private void applyBottomMargin(ItemView guestLoginButtonView) {
		LinearLayout.LayoutParams guestLoginButtonViewParams = (LinearLayout.LayoutParams) guestLoginButtonView.getView().getLayoutParams();
		// Only the last row's bottom margin is doubled, and this runs after addView has attached
		// the row.
		guestLoginButtonViewParams.bottomMargin = guestLoginButtonViewParams.bottomMargin * 2;
		guestLoginButtonView.getView().setLayoutParams(guestLoginButtonViewParams);
	}

	public void setStageCallback(ChooseLoginStage.ReturnListener stageCallback) {
		this.stageCallback = stageCallback;
	}
	
}
