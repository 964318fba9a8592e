/*
 * Runs the guest upgrade form. onCreateView wraps three input fields and wires the confirm and
 * return buttons. attemptUpgrade validates the input in order and sends one request carrying the
 * signed-in guest's token and user id. On success it records the new account with the engine
 * controller and the user store, then swaps in the success stage; on failure it shows the reported
 * message. Returning goes to previousStage when one was set, and otherwise ends the login flow.
 */
package com.garnetix.ui.origin;

import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.garnetix.R;
import com.garnetix.engine.controller.EngineController;
import com.garnetix.engine.manager.AccountInfo;
import com.garnetix.network.GuestUpgradeRequest;
import com.garnetix.ui.views.InputFieldDecorator;

/**
 * Upgrades the current guest account to a Garnetix account with a username, a password and an
 * email; success leads to TouristUpgradeSuccessStage.
 */
public class GuestUpgradeStage extends Stage {
	
	/**
	 * Each decorator wraps an edit text, an action icon and an alert icon. The password field gets
	 * its visible icon where the other two get a clear icon.
	 */
	private InputFieldDecorator usernameField, passwordField, emailField;
	/**
	 * Stays null unless setPreviousStage is called. It decides where the return button leads and
	 * is also what getReturnStage reports.
	 */
	private Stage previousStage;
	// set on the GUEST_2GARNETIX_STAGE path: a guest goes straight to a Garnetix account
	private Boolean guestToGarnetix = false;
	
	public void setPreviousStage(Stage stage) {
		this.previousStage = stage;
	}
	
	public void setGuestToGarnetix(Boolean guestToGarnetix) {
		this.guestToGarnetix = guestToGarnetix;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.garnetix_fragment_guest_upgrade, null);
		
		this.usernameField = new InputFieldDecorator((EditText) view.findViewById(R.id.guest_upgrade_username_edittext),
				(ImageView) view.findViewById(R.id.guest_upgrade_username_clear),
				(ImageView) view.findViewById(R.id.guest_upgrade_username_alert));
		this.passwordField = new InputFieldDecorator((EditText) view.findViewById(R.id.guest_upgrade_password_edittext),
				(ImageView) view.findViewById(R.id.guest_upgrade_password_visible),
				(ImageView) view.findViewById(R.id.guest_upgrade_password_alert));
		// Text class with the password variation, so the typed characters are masked.
		this.passwordField.setInputMode(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
		this.emailField = new InputFieldDecorator((EditText) view.findViewById(R.id.guest_upgrade_email_edittext),
				(ImageView) view.findViewById(R.id.guest_upgrade_email_clear),
				(ImageView) view.findViewById(R.id.guest_upgrade_email_alert));
		
		view.findViewById(R.id.guest_upgrade_sure_btn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				attemptUpgrade();
			}
		});
		
		view.findViewById(R.id.guest_upgrade_return_btn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onConfirm();
			}
		});
		
		return view;
	}
	
	/**
	 * Checks run username, then password, then email, and stop at the first invalid field. One
	 * attempt therefore flashes at most one alert icon and sends nothing; the request goes out
	 * only when all three pass.
	 */
	private void attemptUpgrade() {
		final String username = this.usernameField.getInputText();
		final String password = this.passwordField.getInputText();
		final String email = this.emailField.getInputText();
		
		if (!validateUsername(username)) {
			this.usernameField.flashStatusIcon();
			return;
		}
		if (!validatePassword(password)) {
			this.passwordField.flashStatusIcon();
			return;
		}
		if (!validateEmail(email)) {
			this.emailField.flashStatusIcon();
			return;
		}
		
		// The token and user id come from the engine's current account info, so the request
		// upgrades whichever guest is signed in at the moment of the tap.
		AccountInfo guest = EngineController.getInstance().getAccountInfo();
		new GuestUpgradeRequest(username, password, email, guest.getTouristLoginToken(), guest.getTouristUserId()) {
			
			// The username and password parameters shadow the typed values; the code below uses
			// the ones the request passes back, along with the new userId and token.
			@Override
			protected void onUpgradeSuccess(final String username, final String password, final String userId,
					final String displayName, final String loginToken, final String userType, String extraData) {
				
				// The account is saved, then bound with the new id, display name and token, then
				// marked as a GARNETIX_LOGIN non-guest login. Only after that is the stored user
				// record written through runOnUiThread, with the current time and 1.
				EngineController.getInstance().saveAccount(username, password, displayName);
				EngineController.getInstance().bindSuccess(userId, displayName, loginToken, null, null, userType, extraData);
				EngineController.getInstance().setLoginType("GARNETIX_LOGIN");
				EngineController.getInstance().setGuestLogin(Boolean.valueOf(false));
				
				EngineController.getInstance().runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						EngineController.getInstance().getUserDao().saveUser(username, password, userId,
								displayName, loginToken, userType, System.currentTimeMillis(), 1);
					}
				});
				
				// If the stage no longer has an activity when the answer arrives, the success
				// screen is skipped, although the account was already saved and bound.
				if (getActivity() != null) {
					((OriginalLoginActivity) getActivity()).showStage(new TouristUpgradeSuccessStage(), true);
				}
			}
			
			@Override
			protected void onFailure(int errorCode, String errorMessage) {
				// Shows the reported message; the form keeps its input so the user can correct it
				// and try again.
				showError(errorMessage);
			}
		}.connect();
	}
	
	@Override
	protected void onConfirm() {
		// Without a previous stage, returning ends the flow with finishLogin(true); with one, that
		// stage is shown again with false.
		if (this.previousStage == null) {
			finishLogin(true);
		} else {
			((OriginalLoginActivity) getActivity()).showStage(this.previousStage, false);
		}
	}
	
	@Override
	public Stage getReturnStage() {
		// Null when no previous stage was set.
		return this.previousStage;
	}
}
