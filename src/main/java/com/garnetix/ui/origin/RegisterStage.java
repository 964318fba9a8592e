/*
 * Shows the account registration form. A tap on register checks the username, then the password,
 * then the email, flashes the first field that fails, and otherwise sends a RegisterRequest. On
 * success it saves the account, dispatches a UserRegisterEvent and passes the username, password
 * and email to RegisterSuccessStage in a Bundle. The agreement checkbox updates agreementChecked,
 * and the rules text opens the policy popup. Going back uses the parent stage set by the
 * activity's showRegisterStage, or closes the flow when there is none.
 */
package com.garnetix.ui.origin;

import android.graphics.Paint;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnetix.R;
import com.garnetix.engine.controller.EngineController;
import com.garnetix.event.UserRegisterEvent;
import com.garnetix.network.RegisterRequest;
import com.garnetix.ui.views.InputFieldDecorator;
import com.garnetix.ui.views.ToggleCheckBox;
import com.garnetix.utils.GarnetixString;

public class RegisterStage extends Stage {
	
	private TextView rulesTextView;/* 注册规则 */
	private InputFieldDecorator usernameField, passwordField,emailField;
	private ToggleCheckBox agreementCheckBox;
	/**
	 * Set by the activity from its currentStage just before switching here; onConfirm uses it to
	 * decide between going back and closing.
	 */
	private Stage parentStage;
	/* 是否选中注册协议 */
	protected boolean agreementChecked = false;
	protected Boolean autoRegister = true;
	
	/**
	 * Starts as true, so the password field always begins masked.
	 */
	private Boolean passwordMasked = true;
	
	public void setParentStage(Stage stage) {
		this.parentStage = stage;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.garnetix_fragment_register, null);
		
		view.findViewById(R.id.register_register_btn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if (!agreementChecked) {
					final String username = usernameField.getInputText().toString();
					final String password = passwordField.getInputText().toString();
					final String email = emailField.getInputText().toString();
					
					// Validation is ordered and stops at the first failure, so each tap shows at
					// most one alert.
					if (!validateUsername(username)) {
						// 验证注册用户名
						usernameField.flashStatusIcon();
						return;
					}
					
					if (!validatePassword(password)) {
						
						passwordField.flashStatusIcon();
						return;
					}
					
					if (!validateEmail(email)) {
						
						emailField.flashStatusIcon();
						return;
					}
					
					// email is captured from the form, because the success callback receives only
					// the username, password, id and token.
					new RegisterRequest(username, password, email) {
						
						@Override
						protected void onRegisterSuccess(final String username, final String password,
								final String userId, final String sessionToken) {
							
							// The loading indicator comes before the account save and the event,
							// and it covers the wait before the success stage appears.
							EngineController.getInstance().showLoading(GarnetixString.network_loading_login);
							
							EngineController.getInstance().saveAccount(username, password, username);
							EngineController.getInstance().getEventManager().dispatch(new UserRegisterEvent());
							
							Bundle args = new Bundle();
							args.putString("username", username);
							args.putString("password", password);
							args.putString("email", email);
							
							EngineController.getInstance().setLoginType("GARNETIX_LOGIN");
							
							// The callback can arrive after the fragment has been detached, when
							// getActivity() returns null; in that case the success stage is not
							// shown.
							if (getActivity() != null) {
								((OriginalLoginActivity) getActivity()).showRegisterSuccessStage(args);
							}
						}
						
						@Override
						protected void onRegisterFailed(int errorCode, String reason) {
							
							showError(reason);
						}
					}.connect();
				} else {
					
					EngineController.getInstance().showToast(GarnetixString.please_accept_agreement);
					returnToLogin();
				}
				

			}
		});
		
		/* 返回登录界面 */
		view.findViewById(R.id.register_return_btn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onConfirm();
			}
		});
		
		this.usernameField = new InputFieldDecorator((EditText) view.findViewById(R.id.register_username_edittext),
				(ImageView) view.findViewById(R.id.register_username_clear),
				(ImageView) view.findViewById(R.id.register_username_alert));
		
		this.passwordField = new InputFieldDecorator((EditText) view.findViewById(R.id.register_password_edittext),
				(ImageView) view.findViewById(R.id.login_password_visible),
				(ImageView) view.findViewById(R.id.register_password_alert));
		
		this.emailField = new InputFieldDecorator((EditText) view.findViewById(R.id.register_email_edittext), 
				(ImageView) view.findViewById(R.id.register_email_clear),
				(ImageView) view.findViewById(R.id.register_email_alert));
		
		if (passwordMasked) {
			this.passwordField.setInputMode(InputType.TYPE_TEXT_VARIATION_PASSWORD
					| InputType.TYPE_CLASS_TEXT);
		}
		
		this.rulesTextView = (TextView) view.findViewById(R.id.guest_register_rules_tv);
		this.rulesTextView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        
        this.rulesTextView.setOnClickListener(new View.OnClickListener() {
					
			@Override
			public void onClick(View v) {
				((OriginalLoginActivity)getActivity()).showPopupStage();
			}
		});
        
        // The checkbox starts from the current agreementChecked value and writes changes back to
        // it through the listener.
        this.agreementCheckBox = new ToggleCheckBox(view.findViewById(R.id.guest_register_rules_layout), 
				(ImageView) view.findViewById(R.id.guest_register_rules_checkbox), this.agreementChecked);
		this.agreementCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					agreementChecked = true;
				} else {
					agreementChecked = false;
				}
				
			}
		});
        
		return view;
	}
	
	/**
	 * showStage with a null return stage does nothing, so with no parent only finishLogin(true)
	 * acts. With a parent, the activity flips back to it.
	 */
	@Override
	protected void onConfirm() {
		((OriginalLoginActivity) getActivity()).showStage(getReturnStage(),
				false);
		
		if (getReturnStage() == null)
			finishLogin(true);
	}
	
	@Override
	public Stage getReturnStage() {

		return this.parentStage;
	}
}
