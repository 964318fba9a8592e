/*
 * Hosts the login flow as a set of fragment stages shown one at a time in a single container.
 * onCreate makes the window full-screen and applies the requested orientation. It then creates
 * every stage and picks the first one from the "IK_REQUEST_STAGE" extra or from the current
 * account state. Every show method goes through switchStage, which runs on the main thread, flips
 * the container out, replaces the fragment, and then flips the new stage in. currentStage is
 * shared state: show methods store it as the new stage's return stage before switching, and
 * onBackPressed forwards Back to it.
 */
package com.garnetix.ui.origin;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;

import com.garnetix.R;
import com.garnetix.engine.GarnetixRunConfig;
import com.garnetix.engine.controller.EngineController;
import com.garnetix.engine.manager.AccountInfo;
import com.garnetix.ui.LoginActivity;
import com.garnetix.ui.animation.FlipAnimation;

public class OriginalLoginActivity extends LoginActivity {
	
	/**
	 * Updated only when a stage is actually placed: at once for the first stage, otherwise at the
	 * end of the first flip animation. A second switch made during the flip still compares against
	 * the old stage.
	 */
	protected Stage currentStage;
	protected Stage previousStage;
	
	/**
	 * Holds one of the GarnetixRunConfig orientation constants read from the launch intent; it
	 * defaults to AUTO.
	 */
	private int screenOrientation;
	protected View fragmentContainer;
	
	protected GuestUpgradeStage guestUpgradeStage;
	protected LoginStage loginStage;
	protected ChooseLoginStage chooseLoginStage;
	protected RegisterStage registerStage;
	protected RestorePasswordStage restorePasswordStage;
	protected BindEmailStage bindEmailStage;
	protected RegisterSuccessStage registerSuccessStage;
	protected RestorePasswordSuccessStage restorePasswordSuccessStage;
	protected BindEmailSuccessStage bindEmailSuccessStage;
	protected TouristLoginSuccessStage touristLoginSuccessStage;
	
	protected ChooseUpgradeStage chooseUpgradeStage;
	protected PopupwindowStage popupwindowStage;
	protected TouristLoginStage touristLoginStage;
	protected BindTwoEmailStage bindTwoEmailStage;
	
	protected SwichtRemindingStage swichtRemindingStage;
	protected UpgradeRemindingStage upgradeRemindingStage;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Applied before setContentView and applied again whenever the window regains focus,
		// because dialogs and the keyboard can bring the system bars back.
		setFullScreen();
		
		applyScreenOrientation();
		
		setContentView(R.layout.garnetix_fragment_layout);
		
		fragmentContainer = findViewById(R.id.garnetix_fragment_container);
		
		// Must run before handleLaunchStage, because every show method reads these fields; a null
		// stage would make switchStage return without showing anything.
		initStages();
		
		Intent intent = getIntent();
		handleLaunchStage(intent, intent.getStringExtra("IK_REQUEST_STAGE"));
		
		// The privacy dialog is created and shown on every onCreate, on top of whichever stage was
		// chosen.
		PrivacyDialog privacy = new PrivacyDialog(this);
		privacy.show();
	}
	
	protected void setFullScreen() {
		if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19) {
			View v = this.getWindow().getDecorView();
			v.setSystemUiVisibility(View.GONE);
		} else if (Build.VERSION.SDK_INT >= 19) {
			View decorView = getWindow().getDecorView();
			// Sticky immersive mode with layout-stable flags hides the status and navigation bars,
			// lets a swipe reveal them for a moment, and keeps the content from resizing as they
			// come and go.
			int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
					| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN
					| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION; // hide nav bar

			decorView.setSystemUiVisibility(uiOptions);
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus)
			setFullScreen();
	}
	
	/* 根据启动参数展示对应的 Stage */
	private void handleLaunchStage(final Intent intent, String requestStageName) {
		// A recognized name selects a stage directly. An unrecognized non-empty name matches no
		// branch, so no stage is added and the container stays empty.
		if (requestStageName != null && !TextUtils.isEmpty(requestStageName)) {
			if (requestStageName.equals("GUEST_UPGRADE_STAGE")) {
				showGuestUpgradeStage();
			} else if (requestStageName.equals("GUEST_2GARNETIX_STAGE")) {
				// The guest-to-account flag must be set on the stage before it is shown, so that
				// its view is built in that mode.
				guestUpgradeStage.setGuestToGarnetix(Boolean.valueOf(true));
				showGuestUpgradeGarnetixStage();
			} else if (requestStageName.equals("LOGIN_STAGE") || requestStageName.equals("LOGIN_SWITCH_ACTIVITY")) {
				showLoginStage();
			} else if (requestStageName.equals("SWITCH_ACTIVITY")) {
				// Under "SWITCH_ACTIVITY" the boolean extra chooses login, and its default of
				// false leads to the tourist login stage.
				boolean showLogin = intent.getBooleanExtra("LOGIN_SWITCH_IS_LOGIN_STAGE", false);
				if (showLogin) {
					showLoginStage();
				} else {
					showTouristLoginStage();
				}
			} else if (requestStageName.equals("BINDEMAIL_ACTIVITY")) {
				showBindTwoEmailStage();
			} else if (requestStageName.equals("BINDEMAIL_SINGLE_ACTIVITY")) {
				showBindEmailStage();
			} else if (requestStageName.equals("GARNETIX_REGISTER_STAGE")) {
				showRegisterStage();
			} else if (requestStageName.equals("CHOOSW_LOGIN_STATE")) {
				showChooseLoginStage();
			}
		} else {
			// With no requested stage, a stored tourist user id takes priority, then a logged-out
			// account goes to the choose screen; an already logged-in account closes the activity
			// at once.
			AccountInfo info = EngineController.getInstance().getAccountInfo();
			Boolean isLogin = EngineController.getInstance().getAccountInfo().isLoggedIn();
			
			if (!TextUtils.isEmpty(info.getTouristUserId())) {
				showTouristLoginStage();
			} else if (!isLogin){
				showChooseLoginStage();
			} else {
				finish();
			}
		}
	}
	
	/**
	 * Each stage is created once per activity instance and reused, so a stage shown again keeps
	 * its fields, such as the parent set by earlier navigation.
	 */
	private void initStages() {
		guestUpgradeStage = new GuestUpgradeStage();
		loginStage = new LoginStage();
		chooseLoginStage = new ChooseLoginStage();
		registerStage = new RegisterStage();
		restorePasswordStage = new RestorePasswordStage();
		bindEmailStage = new BindEmailStage();
		registerSuccessStage = new RegisterSuccessStage();
		restorePasswordSuccessStage = new RestorePasswordSuccessStage();
		bindEmailSuccessStage = new BindEmailSuccessStage();
		touristLoginSuccessStage = new TouristLoginSuccessStage();
		
		chooseUpgradeStage= new ChooseUpgradeStage();
		
		touristLoginStage = new TouristLoginStage();
		popupwindowStage = new PopupwindowStage();
		bindTwoEmailStage = new BindTwoEmailStage();
		
	    /* 切换帐号 和  游客升级时提示 */
		swichtRemindingStage = new SwichtRemindingStage();
		upgradeRemindingStage = new UpgradeRemindingStage();
	}
	
	private void applyScreenOrientation() {
		// Only the LANDSCAPE and PORTRAIT constants lock the screen; AUTO or any other value
		// leaves the orientation unchanged.
		this.screenOrientation = getIntent().getIntExtra("screen_orientation", GarnetixRunConfig.SCREEN_ORIENTATION_AUTO);
		if (this.screenOrientation == GarnetixRunConfig.SCREEN_ORIENTATION_LANDSCAPE) {
			// The orientation is requested only when it differs, because changing it can restart
			// the activity.
			if (this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
		} else if (this.screenOrientation == GarnetixRunConfig.SCREEN_ORIENTATION_PORTRAIT) {
			if (this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}
	
	public void shakeFragment() {

		// Posted to the container so that the shake starts on its UI thread after pending layout,
		// and callers may invoke it from any thread.
		fragmentContainer.post(new Runnable() {

			@Override
			public void run() {
				Animation shake = AnimationUtils.loadAnimation(OriginalLoginActivity.this,
						R.anim.garnetix_shake);
				fragmentContainer.startAnimation(shake);
			}
		});
	}
	
	protected void showBindEmailSuccessStage(Bundle arguments) {
		showStage(bindEmailSuccessStage, true, arguments);
	}
	
	protected void showGuestUpgradeStage() {
		// Despite its name, this shows the choose-upgrade stage, not guestUpgradeStage.
		showStage(this.chooseUpgradeStage, true);
	}
	
	protected void showPopupStage() {
		showStage(this.popupwindowStage, true);
	}
	
	protected void showTouristLoginStage() {
		// The return stage must be set from currentStage before showStage, because switchStage
		// later replaces currentStage. Coming from the choose-login screen, for example, the
		// tourist stage returns to it.
		this.touristLoginStage.setReturnStage(currentStage);
		
		showStage(touristLoginStage, true);
	}
	
	protected void showRestorePasswordSuccessStage(Bundle arguments) {
		
		showStage(restorePasswordSuccessStage, true, arguments);
	}
	
	protected void showRegisterSuccessStage(Bundle arguments) {
		
		showStage(this.registerSuccessStage, true, arguments);
	}
	
	protected void showSwichtRemindingStage(Bundle arguments) {
		
		showStage(swichtRemindingStage, true, arguments);
	}
	
	
	protected void showUpgradeRemindingStage(Bundle arguments) {
		this.upgradeRemindingStage.setReturnStage(currentStage);
		showStage(upgradeRemindingStage, true, arguments);
	}
	
	/**
	 * 邮箱注册之前需要在之前展示输入邮箱的window
	 */
	protected void showBindTwoEmailStage() {
		
		bindTwoEmailStage.setPreviousStage(currentStage);
		showStage(bindTwoEmailStage, true);
	}
	
	protected void showBindEmailStage() {
		showStage(bindEmailStage, true);
	}
	
	protected void showRestorePasswordStage() {
		
		this.restorePasswordStage.setPreviousStage(currentStage);
		showStage(restorePasswordStage, true);
	}
	
	public void showLoginStage() {
		
		// This makes the login screen show its return arrow when currentStage is chooseLoginStage,
		// and its close button otherwise.
		this.loginStage.setParentStage(currentStage);
		
		showStage(loginStage, true);
	}
	
	protected void showChooseLoginStage() {
		
		showStage(chooseLoginStage, true);
	}
	
	protected void showRegisterStage() {
		
		this.registerStage.setParentStage(currentStage);
		showStage(registerStage, true);
	}
	
	protected void showGuestUpgradeGarnetixStage() {
		
		this.guestUpgradeStage.setPreviousStage(currentStage);
		showStage(guestUpgradeStage, true);
	}
	
	protected void showStage(Stage stage, boolean forward) {
		switchStage(stage, forward, null);
	}

	protected void showStage(Stage stage, boolean forward, Bundle arguments) {
		switchStage(stage, forward, arguments);
	}
	
	/**
	 * Recurses through nested groups and changes only leaf views; groups keep their own clickable
	 * state.
	 */
	protected void setViewGroupClickable(ViewGroup vg, boolean clickable) {
		for (int i = vg.getChildCount() - 1; i >= 0; i--) {
			View view = vg.getChildAt(i);

			if (view instanceof ViewGroup) {
				setViewGroupClickable((ViewGroup) view, clickable);
			} else {
				view.setClickable(clickable);
			}
		}
	}
	
	protected void switchStage(final Stage stage, final boolean forward, final Bundle arguments) {
		// Skipping a null stage lets callers pass a missing return stage, and
		// RegisterStage.onConfirm relies on this.
		if (stage == null)
			return;
		// a stage called back from a network thread: the views change on the main thread
		if (Looper.myLooper() != Looper.getMainLooper()) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					switchStage(stage, forward, arguments);
				}
			});
			return;
		}
		// Asking for the stage already shown does nothing, so there is no flip and no fragment
		// transaction.
		if (stage == currentStage) {
			return;
		}

		// From the second stage on, the container flips out and back in; only the very first stage
		// is added without animation.
		if (currentStage != null) {
			previousStage = currentStage;

			// Disabling the old stage's leaf views stops taps from starting another switch while
			// it flips out. The replaced fragment brings new, clickable views.
			setViewGroupClickable((ViewGroup) fragmentContainer, false);

			InputMethodManager manager = (InputMethodManager) this
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			// Closes the soft keyboard of the outgoing stage so that it does not stay over the
			// incoming one.
			manager.hideSoftInputFromWindow(fragmentContainer.getWindowToken(), 0);

			// Posted so the container's width and height are read after layout; the flip rotates
			// around its center.
			fragmentContainer.post(new Runnable() {

				@Override
				public void run() {
					float centerX = fragmentContainer.getWidth() / 2.0f;
					float centerY = fragmentContainer.getHeight() / 2.0f;
					// forward chooses modes 1 then 0, and backward chooses 3 then 2, for the two
					// halves of the flip.
					FlipAnimation rotateAnimation = new FlipAnimation(centerX, centerY,
							forward ? 1 : 3);
					rotateAnimation.setFillEnabled(true);
					rotateAnimation.setFillAfter(true);
					rotateAnimation.setInterpolator(new AccelerateInterpolator());
					rotateAnimation.setAnimationListener(new Animation.AnimationListener() {

						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							// The arguments are set and the fragment is replaced only after the
							// first half ends, so the new stage appears while the container is
							// turned away.
							stage.setArguments(arguments);
							fragmentManager.beginTransaction()
									.replace(R.id.garnetix_fragment_container, stage).commit();

							currentStage = stage;

							float centerX = fragmentContainer.getWidth() / 2.0f;
							float centerY = fragmentContainer.getHeight() / 2.0f;

							// If the container has no size yet, it is measured unconstrained and
							// half of the measured size is used, so the pivot is not at 0,0.
							if (centerX == 0 || centerY == 0) {

								fragmentContainer.measure(0, 0);
								centerX = fragmentContainer.getMeasuredWidth() / 2.0f;
								centerY = fragmentContainer.getMeasuredHeight() / 2.0f;
							}

							FlipAnimation secondAnimation = new FlipAnimation(centerX, centerY,
									forward ? 0 : 2);
							secondAnimation.setInterpolator(new DecelerateInterpolator());
							secondAnimation.setFillEnabled(true);
							secondAnimation.setFillAfter(true);
							secondAnimation
									.setAnimationListener(new Animation.AnimationListener() {

										@Override
										public void onAnimationStart(Animation animation) {
										}

										@Override
										public void onAnimationRepeat(Animation animation) {

										}

										@Override
										public void onAnimationEnd(Animation animation) {

										}
									});

							fragmentContainer.startAnimation(secondAnimation);

						}
					});

					fragmentContainer.startAnimation(rotateAnimation);
				}
			});

		} else {
			// load with NO animation
			currentStage = stage;
			// The first stage is added rather than replaced, and it is marked visible to the user
			// straight away.
			fragmentManager.beginTransaction().add(R.id.garnetix_fragment_container, stage).commit();

			stage.setUserVisibleHint(true);
		}
	}
	
	@Override
	public void onBackPressed() {
		// super is never called, so Back never finishes the activity directly: each stage's
		// onConfirm decides, and with no stage nothing happens.
		if (currentStage != null)
			currentStage.onConfirm();
	}
}
