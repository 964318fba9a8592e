/*
 * Shows the account login screen and sends its credentials to the server. attemptLogin checks the
 * username and then the password with the inherited validators and, if both pass, sends a
 * LoginRequest. On success it stores the session in EngineController, records the account through
 * UserDao and calls finishLogin(false). The activity calls setParentStage before the view is
 * built, and onCreateView reads that value to show either a return arrow or a close button.
 * Third-party icons come from the platform manager and open the switch-reminder stage, passing the
 * platform name in the "tpName" argument.
 */
package com.garnetix.ui.origin;

import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garnetix.R;
import com.garnetix.engine.controller.EngineController;
import com.garnetix.engine.thirdplatform.ThirdPlatform;
import com.garnetix.network.LoginRequest;
import com.garnetix.ui.views.InputFieldDecorator;
import com.garnetix.utils.UserDao;

import java.util.List;

public class LoginStage extends Stage {
	
	/**
	 * Both wrappers are rebuilt in every onCreateView, so they always refer to the views currently
	 * shown; attemptLogin reads its input only through them.
	 */
	private InputFieldDecorator usernameField, passwordField;
	/**
	 * Holds the stage that was current when the activity called showLoginStage; getReturnStage
	 * returns it and onCreateView uses it to pick the header button.
	 */
	private Stage parentStage;
	/* 返回和关闭按钮 */
	private ImageView returnButton, closeButton;
	/**
	 * Fetched from EngineController at the end of onCreateView; the success callback in
	 * attemptLogin writes the login record through it.
	 */
	private UserDao loginRecorder;
	
	
	public void setParentStage(Stage stage) {
		this.parentStage = stage;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.garnetix_fragment_login, null);
		returnButton = (ImageView) view.findViewById(R.id.login_stage_return_btn);
		closeButton = (ImageView) view.findViewById(R.id.login_stage_close_btn);
		// The return arrow appears only when the string form of the parent stage contains
		// "ChooseLoginStage", which is what showLoginStage produces when called from the
		// choose-login screen. With no parent stage, or any other parent, the close button is
		// shown instead.
		if (getReturnStage() != null && getReturnStage().toString().contains("ChooseLoginStage")) {
			
			this.returnButton.setVisibility(View.VISIBLE);
			this.closeButton.setVisibility(View.GONE);
			
			// Going back rebuilds the choose-login screen through the activity; the cast assumes
			// this stage is hosted by OriginalLoginActivity.
			this.returnButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					((OriginalLoginActivity) getActivity()).showChooseLoginStage();
				}
			});
		
		} else {
			
			this.returnButton.setVisibility(View.GONE);
			this.closeButton.setVisibility(View.VISIBLE);
			
			this.closeButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
						// Closing passes true to finishLogin, as onConfirm does, while a
						// successful login passes false.
						finishLogin(true);
				}
			});
		}
		
		/* 用户登录 */
		view.findViewById(R.id.login_login_btn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				attemptLogin();
			}
		});
		
		/* 用户注册 */
		view.findViewById(R.id.login_to_register_btn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((OriginalLoginActivity) getActivity()).showRegisterStage();
			}
		});
		
		/* 用户绑定输入两个邮箱 */
		view.findViewById(R.id.login_to_bindemail_btn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((OriginalLoginActivity) getActivity()).showBindTwoEmailStage();
			}
		});
		
		/* 忘记密码 */
		view.findViewById(R.id.login_to_restorepassword_btn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((OriginalLoginActivity) getActivity()).showRestorePasswordStage();
			}
		});
		
		this.usernameField = new InputFieldDecorator((EditText) view.findViewById(R.id.login_username_edittext),
				(ImageView) view.findViewById(R.id.login_username_clear),
				(ImageView) view.findViewById(R.id.login_username_alert));
		
		this.passwordField = new InputFieldDecorator((EditText) view.findViewById(R.id.login_password_edittext),
				(ImageView) view.findViewById(R.id.login_password_visible),
				(ImageView) view.findViewById(R.id.login_password_alert));
		// The text class and password variation are combined so that the password field shows
		// masked input.
		this.passwordField.setInputMode(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
		
		/* 设置第三方登录按钮 */
		setupThirdPartyLogins(view);
		
		// Records this stage's name on the shared controller each time the view is built, not only
		// the first time.
		EngineController.getInstance().setStageName("LoginStage");
		this.loginRecorder = EngineController.getInstance().getUserDao();
		
		return view;
	}
	
	/**
	 * Validation stops at the first bad field, so at most one alert icon flashes per tap. For an
	 * empty username with a valid password, only the username icon flashes and no request is sent.
	 */
	private void attemptLogin() {

		final String username = this.usernameField.getInputText().toString();
		final String password = this.passwordField.getInputText().toString();
		
		if (!validateUsername(username)) {
			this.usernameField.flashStatusIcon();
			return;
		}
		
		if (!validatePassword(password)) {
			this.passwordField.flashStatusIcon();
			return;
		}
		
		// Each tap builds a new anonymous request whose callbacks close over this stage. That is
		// why loginRecorder must already be set, which onCreateView does before any tap can
		// happen.
		new LoginRequest(username, password) {
			
			@Override
			protected void onLoginSuccess(final String username, final String password,
					final String userId, final String sessionToken, final String email, 
					final String extraInfo, final String channelId) {
				
				// The order sets the user info first, then the login type, then the session, and
				// finally clears the guest flag, so later readers of the controller see a
				// non-guest account login.
				EngineController.getInstance().saveUserInfo(username, password, userId, sessionToken, email, extraInfo, channelId);
				
				EngineController.getInstance().setLoginType("GARNETIX_LOGIN");
				
				EngineController.getInstance().updateSession(userId, email);
				EngineController.getInstance().setGuestLogin(Boolean.valueOf(false));
				
				// The database write is handed to EngineController.runOnUiThread with the current
				// time, while finishLogin is called directly after the handoff.
				EngineController.getInstance().runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						
						long now = System.currentTimeMillis();
						LoginStage.this.loginRecorder.saveUser(username, password, userId,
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
	
	/**
	 * Builds one square icon per enabled platform, in the manager's order, and adds each one to
	 * the horizontal login layout.
	 */
	private void setupThirdPartyLogins(View view) {
		
		final ThirdPlatform googleGameTp = EngineController.getInstance().getThirdPlatformManager().getThirdPlatformByName("GoogleGame");
		// Stays false when no "GoogleGame" platform is registered, and then the Google icons are
		// filtered out further down.
		boolean isSupportGoogle = false;
		if (googleGameTp != null) {
			isSupportGoogle = googleGameTp.isSupportGoogle();
		}

		List<String> platforms = EngineController.getInstance().getThirdPlatformManager().getEnabledThirdPlatformNames();
		LinearLayout tpLayout = (LinearLayout) view.findViewById(R.id.login_tplogin_layout);
		
		// When no platforms are enabled, the divider is hidden as well as the icon row, so the
		// screen shows no empty section.
		if (platforms.size() == 0) {
			
			/* 隐藏第三方登录区域 */
			tpLayout.setVisibility(View.GONE);
			view.findViewById(R.id.login_tplogin_divider).setVisibility(View.GONE);
			
		} else {
			final String googlePlatformName = "GoogleGame";
			final String google2PlatformName = "GooglePlus";
			for (int i = 0; i < platforms.size(); i++) {
				
				final String platformName = platforms.get(i);
				final ThirdPlatform platform = EngineController.getInstance().getThirdPlatformManager().getThirdPlatformByName(platformName);
				ImageView iv = new ImageView(view.getContext());
				iv.setImageResource(platform.getIconResource());
				
				int size = (int) view.getContext().getResources().getDimension(R.dimen.garnetix_layout_value_40);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
				// Only index 0 gets no left margin. The check uses the position in the enabled
				// list, not the number of icons already added.
				if (i > 0) {
					int horizontalMargin = (int) view.getContext().getResources().getDimension(R.dimen.garnetix_layout_value_12);
					params.leftMargin = horizontalMargin;
				}
				iv.setLayoutParams(params);
				
				/* 点击图标，传入第三方平台名称 */
				iv.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Bundle args = new Bundle();
						// The captured platform name travels to the next stage under the "tpName"
						// key.
						args.putString("tpName", platformName);
						((OriginalLoginActivity) getActivity()).showSwichtRemindingStage(args);
					}
				});
				
				// If Google support is off, icons named "GoogleGame" or "GooglePlus" (any letter
				// case) are skipped. For example, for ["GooglePlus", "X"] only X's icon is added.
				if (isSupportGoogle) {
					tpLayout.addView(iv);
				} else {
					if (platformName.equalsIgnoreCase(googlePlatformName) || platformName.equalsIgnoreCase(google2PlatformName)) {
						continue;
					}
					
					tpLayout.addView(iv);
					
				}

			}
		}
	}
	
	/**
	 * The activity's back-press handler calls this, so Back closes the login flow in the same way
	 * as the close button.
	 */
	@Override
	protected void onConfirm() {
		finishLogin(true);
	}
	
	@Override
	public Stage getReturnStage() {
		return this.parentStage;
	}
}
