/*
 * Shows the newly registered account and lets the user log in with it at once. onStart reads the
 * username, password and email from the arguments RegisterStage supplies, and shows them as
 * labelled lines. The "login now" button sends a LoginRequest with those values. On success it
 * fills the controller session, records the user through UserDao and calls finishLogin(false); the
 * login type was already set by RegisterStage.
 */
package com.garnetix.ui.origin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garnetix.R;
import com.garnetix.engine.controller.EngineController;
import com.garnetix.network.LoginRequest;
import com.garnetix.utils.GarnetixString;
import com.garnetix.utils.UserDao;
import com.garnetix.utils.Validator;

public class RegisterSuccessStage extends Stage {
	
	private TextView messageView;
	private TextView bindHintView;
	
	/**
	 * Filled in onStart from the arguments; they stay null if no arguments were given, and then
	 * the login button sends null credentials.
	 */
	private String username, password, email;
	private UserDao loginRecorder;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.garnetix_fragment_register_success, null);
		
		view.findViewById(R.id.registersuccess_loginnow_btn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// This relies on onStart having copied the arguments into the fields, which
				// happens before the view can receive taps.
				new LoginRequest(username, password) {
					
					@Override
					protected void onLoginSuccess(final String username, final String password,
							final String userId, final String sessionToken, final String email, 
							final String extraInfo, final String channelId) {
						
						EngineController.getInstance().saveUserInfo(username, password, userId, sessionToken, email, extraInfo, channelId);
						
						EngineController.getInstance().updateSession(userId, email);
						EngineController.getInstance().setGuestLogin(Boolean.valueOf(false));
						
						// The user record is saved through the controller's UI-thread runner, with
						// the current time, in the same way as in LoginStage.
						EngineController.getInstance().runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								
								long now = System.currentTimeMillis();
								RegisterSuccessStage.this.loginRecorder.saveUser(username, password, userId,
										sessionToken, email, extraInfo, now, 1);
								
							}
						});

						finishLogin(false);
					}

					@Override
					protected void onFailure(int errorCode, String reason) {
						
						showError(reason);
					}
				}.connect();
				
			}
		});
		
		messageView = (TextView) view.findViewById(R.id.registersuccess_message);
		bindHintView = (TextView) view.findViewById(R.id.garnetix_register_bind_text);
		
		this.loginRecorder = EngineController.getInstance().getUserDao();
		
		return view;
	}
	
	@Override
	public void onStart() {
		
		super.onStart();
		
		// Everything in this block, including the bind-hint visibility, is skipped when no
		// arguments are set, and the layout then keeps its inflated defaults.
		Bundle args = getArguments();
		if (args != null) {
			this.username = args.getString("username");
			this.password = args.getString("password");
			this.email = args.getString("email");

			StringBuilder sb = new StringBuilder();
			sb.append(GarnetixString.username_hint);
			sb.append(" : ");
			sb.append(this.username);
			sb.append("\r\n");
			sb.append(GarnetixString.password_hint);
			sb.append(" : ");
			sb.append(this.password);
			sb.append("\r\n");

			// The email line is added only when the email is not blank. For example, "user1",
			// "pw1" and "" give just the username and password lines.
			if (Validator.isNotBlank(this.email)) {
				sb.append(GarnetixString.email_hint);
				sb.append(" : ");
				sb.append(this.email);
				sb.append("\r\n");
			}

			this.messageView.setText(sb.toString());
			
			// The bind hint follows the static controller flag and is checked again on every
			// onStart.
			if (EngineController.showBindHint) {
				
				bindHintView.setVisibility(View.VISIBLE);
			} else {
				
				bindHintView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Back and confirm close the flow with finishLogin(true) rather than going back to the
	 * registration form.
	 */
	@Override
	protected void onConfirm() {
		
		finishLogin(true);
	}
}
