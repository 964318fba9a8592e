/*
 * Opens the login screens and runs the automatic login. Each show method launches
 * OriginalLoginActivity with the screen orientation taken from EngineController, plus an
 * IK_REQUEST_STAGE extra that picks the screen. autoLogin builds a guest request or a
 * saved-account request into a shared field, shows a loading dialog and connects after a
 * one-second delay on a new thread. The dialog's switch button can interrupt that request. Success
 * callbacks save the account through EngineController and the user DAO and close the dialog. Soft
 * references hold the login and secondary activities that those activities register.
 */
package com.garnetix.engine.manager.impl;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.garnetix.R;
import com.garnetix.engine.GarnetixRunConfig;
import com.garnetix.engine.controller.EngineController;
import com.garnetix.engine.manager.EngineManager;
import com.garnetix.engine.thirdplatform.ThirdPlatform;
import com.garnetix.network.GuestLoginRequest;
import com.garnetix.network.LoginRequest;
import com.garnetix.network.NetworkRequest;
import com.garnetix.ui.origin.OriginalLoginActivity;
import com.garnetix.utils.GarnetixString;
import com.garnetix.utils.Logger;
import com.garnetix.utils.UserDao;

import java.lang.ref.SoftReference;

public class LoginManager implements EngineManager {

    private Context context;
    private UserDao userDao;
    /**
     * This field is shared by autoLogin, the delay thread and the dialog's switch button. It holds
     * either the guest request or the saved-account request.
     */
    private NetworkRequest autoLoginRequest;
    private Dialog loadingDialog;
    /**
     * showLogin, showUpgrade and showGuestToGarnetix set it. clearLoginActivity clears it.
     * isLoginActivityAlive returns false while it is false.
     */
    private boolean loginActive = false;//是否处于活动状态
    /**
     * This field is not assigned here. While it is null or cleared, getActivity falls back to
     * EngineController's activity.
     */
    protected SoftReference<Activity> activityRef;
    /**
     * A soft reference leaves the activity collectable, so get() may return null at any time.
     */
    private SoftReference<Activity> loginActivityRef;
    private SoftReference<Activity> secondaryActivityRef;
    @Override
    public void init(GarnetixRunConfig config) {
        context = config.getContext();
    }

    @Override
    public void release() {

    }

    /**
     * 显示登录或注册页面
     */
    public void showLogin(Activity activity ) {

        loginActive = true;
        startOriginalLogin(activity);
    }


    /**
     * 显示游客升级
     */
    public void showUpgrade(Activity activity ){
        loginActive = true;
        startUpgrade(activity);
    }
    /**
     * 显示游客升级
     */
    public void showGuestToGarnetix(Activity activity ){
        loginActive = true;
        startGuest2Garnetix(activity);
    }

    /**
     * 显示注册页面
     */
    public void showRegister(Activity activity ){
        // Unlike showLogin, this does not set loginActive, so isLoginActivityAlive keeps whatever
        // state the flag already had.
        startRegister(activity);
    }
    /**
     * 显示切换账号
     */
    public void showSwitch(Activity activity,boolean isLoginStage){
        startSwitch(activity,isLoginStage);
    }
    /**
     * 显示登录切换
     */
    public void showLoginSwitch(Activity activity){
        startLoginSwitch(activity);
    }
    /**
     * 显示绑定邮箱
     */
    public void showBindEmail(Activity activity) {
        startBindEmail(activity);
    }


    private void startOriginalLogin(Activity activity) {
        // No stage extra is put here. The start methods below differ only in the IK_REQUEST_STAGE
        // value they add.
        Intent intent = new Intent(activity, OriginalLoginActivity.class);
        putScreenOrientation(intent);
        activity.startActivity(intent);
    }

    private void putScreenOrientation(Intent intent) {
        intent.putExtra("screen_orientation",
                EngineController.getInstance().getScreenOrientation());
    }

    private void startChooseLogin(Activity activity) {
        Intent intent = new Intent(activity, OriginalLoginActivity.class);
        putScreenOrientation(intent);
        intent.putExtra("IK_REQUEST_STAGE", "CHOOSW_LOGIN_STATE");
        activity.startActivity(intent);
    }

    private void startUpgrade(Activity activity) {
        Logger.warn("startUpgradeActivity ===========>");
        Intent intent = new Intent(activity, OriginalLoginActivity.class);
        putScreenOrientation(intent);
        intent.putExtra("IK_REQUEST_STAGE", "GUEST_UPGRADE_STAGE");
        activity.startActivity(intent);

    }

    private void startRegister(Activity activity) {
        Logger.warn("startRegisterActivity ===========>");
        Intent intent = new Intent(activity, OriginalLoginActivity.class);
        putScreenOrientation(intent);
        intent.putExtra("IK_REQUEST_STAGE", "GARNETIX_REGISTER_STAGE");
        activity.startActivity(intent);

    }

    private void startSwitch(Activity activity,boolean isLoginStage) {
        Logger.warn("startSwitchActivity ===========>");
        Intent intent = new Intent(activity, OriginalLoginActivity.class);
        putScreenOrientation(intent);
        intent.putExtra("IK_REQUEST_STAGE", "SWITCH_ACTIVITY");
        // showLoadingDialog's switch button passes false here.
        intent.putExtra("LOGIN_SWITCH_IS_LOGIN_STAGE",isLoginStage);
        activity.startActivity(intent);
    }

    private void startLoginSwitch(Activity activity) {
        Logger.warn("startLoginSwitchActivity ===========>");
        Intent intent = new Intent(activity, OriginalLoginActivity.class);
        putScreenOrientation(intent);
        intent.putExtra("IK_REQUEST_STAGE", "LOGIN_SWITCH_ACTIVITY");
        activity.startActivity(intent);
    }
    /**
     * 显示绑定邮箱
     */
    private void startBindEmail(Activity activity) {
        Intent intent = new Intent(activity, OriginalLoginActivity.class);
        putScreenOrientation(intent);
        intent.putExtra("IK_REQUEST_STAGE", "BINDEMAIL_SINGLE_ACTIVITY");
        activity.startActivity(intent);
    }

    private void startGuest2Garnetix(Activity activity) {
        Intent intent = new Intent(activity, OriginalLoginActivity.class);
        putScreenOrientation(intent);
        intent.putExtra("IK_REQUEST_STAGE", "GUEST_2GARNETIX_STAGE");
        activity.startActivity(intent);
    }
    public void setSecondaryActivity(Activity activity){
        secondaryActivityRef = new SoftReference<Activity>(activity);
    }
    public void setLoginActivity(Activity activity) {
        this.loginActivityRef = new SoftReference<Activity>(activity);
    }

    public void clearLoginActivity() {
        // Clearing the flag makes isLoginActivityAlive return false until another show call sets
        // it again.
        loginActive = false;
        if (loginActivityRef != null) {
            loginActivityRef.clear();
            loginActivityRef = null;
        }
    }

    public boolean isLoginActivityAlive() {
        // The result is true only if the flag is set, the reference exists, its activity has not
        // been collected and that activity is not finishing.
        if (!loginActive) {
            return false;
        }
        if (loginActivityRef == null) {
            return false;
        }
        if (loginActivityRef.get() == null) {
            return false;
        }
        return loginActivityRef.get().isFinishing() ? false : true;
    }

    public void loginWithGoogle() {
        // If no platform is registered under this name, or it does not support Google, guestLogin
        // opens the choose-login screen. If Google login fails, autoLogin runs instead. The
        // success callback does nothing here.
        ThirdPlatform thirdPlatform = EngineController.getInstance().getThirdPlatformManager().getThirdPlatformByName("GoogleGame");
        Log.e("","thirdPlatform = " + thirdPlatform);
        if (thirdPlatform != null && thirdPlatform.isSupportGoogle() ) {
            thirdPlatform.requestLogin(new ThirdPlatform.LoginCallback() {
                @Override
                public void onLoginFailed() {
                    Log.e("","onLoginFailed  登录失败 游客登录");
                    autoLogin();
                }

                @Override
                public void onLoginSuccess() {

                }
            });

        } else {
            Log.e("","不支持Google 游客登录");
            guestLogin();
        }
    }
    /**
     * 游客登录
     */
    private void guestLogin() {
        // getActivity may return EngineController's activity when no activity reference was set.
        startChooseLogin(getActivity());
    }
    /**
     * 自动线上登录, 使用该接口会在登录过程中显示Loading对话框
     */
    public void autoLogin() {

        // An empty saved username and password means no account was stored, so a guest login is
        // made. Any other case sends the saved account's login (createLoginRequest).
        String username = EngineController.getInstance().getAccountInfo().getUsername();
        String password = EngineController.getInstance().getAccountInfo().getPassword();
        // The guest request is created before the dialog is shown. The dialog's switch button
        // interrupts whatever request is in autoLoginRequest at the time it is clicked.
        createGuestRequest();
        // The dialog is posted to the UI thread, so it may appear after this method returns.
        showLoadingDialog();
        // Example: username "a" and password "" pass this test. createLoginRequest then sees the
        // empty password and re-reads both values from the saved account.
        if (!TextUtils.isEmpty(username) || !TextUtils.isEmpty(password)) {
            autoLoginRequest = createLoginRequest(username, password);
        }
        connectAfterDelay();
    }

    private void connectAfterDelay() {
        new Thread() {
            @Override
            public void run() {
                try {
                    // The one-second wait gives the switch button a window before any network
                    // call. An interrupt of the sleep is ignored and the check below still runs.
                    Thread.sleep(1000);
                } catch (InterruptedException ignored) {
                }
                // The field is read after the wait. If autoLogin runs again within that second,
                // both threads see and connect the newer request.
                if (!autoLoginRequest.isInterrupted()) {
                    autoLoginRequest.connect();
                }
            }
        }.start();
    }

    private void createGuestRequest() {
        // On success the account goes to EngineController on the callback's thread. The DAO write
        // and the dialog close then run on the UI thread.
        autoLoginRequest = new GuestLoginRequest() {
            @Override
            protected void onLoginSuccess(final String userId, final String username, final String password,
                                          final String loginToken, final String displayName, final String email,
                                          final String userType) {
                Log.e("","游客登录成功，请求回调");
                EngineController.getInstance().saveUserInfo(userId, username, password, loginToken, displayName, email, userType);
                EngineController.getInstance().setLoggingIn(false);
                EngineController.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        userDao = EngineController.getInstance().getUserDao();
                        long timestamp = System.currentTimeMillis();
                        userDao.saveUser(userId, username, password, loginToken, displayName, email, timestamp, 1);
                        dismissLoadingDialog();
                    }
                });
            }

            @Override
            protected void onFailure(int code, String description) {
                EngineController.getInstance().showToast(description);
                dismissLoadingDialog();
            }
        };
    }

    private void showLoadingDialog() {
        EngineController.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Any dialog still showing is closed first, so only one loading dialog is on
                // screen.
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                loadingDialog = new Dialog(EngineController.getInstance().getContext(), R.style.garnetix_fullscreen_transparent_dialog);
                loadingDialog.setContentView(R.layout.garnetix_login_loading);

                // The switch button is visible only when EngineController.switchEnabled is true.
                loadingDialog.findViewById(R.id.garnetix_loginloading_switch_btn).setVisibility(EngineController.switchEnabled ? View.VISIBLE : View.GONE);
                loadingDialog.findViewById(R.id.garnetix_loginloading_switch_btn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (autoLoginRequest != null) {
                            // Interrupting the request stops the delayed connect if it has not
                            // run yet, and drops its answer if it has.
                            autoLoginRequest.interrupt();
                        }
                        if (loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        // Passing false tells the switch screen it was not opened from the login
                        // stage.
                        showSwitch(EngineController.getInstance().getActivity(),false);
                    }
                });
                loadingDialog.show();
                // With cancel off, the back key cannot close the dialog. Only success, failure or
                // the switch button close it.
                loadingDialog.setCancelable(false);
            }
        });
    }

    private void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * 登录
     *
     * @param username
     * @param password
     */
    public void loginWithAccount(String username, String password) {
        // The request connects at once, with no dialog and no delay. It is not stored in
        // autoLoginRequest, so the switch button cannot interrupt it.
        createLoginRequest(username, password).connect();
    }

    private LoginRequest createLoginRequest(String username, String password) {
        // 未传入账号时使用已保存的账号
        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
            // Example: loginWithAccount("bob", "") replaces both values and logs in with the saved
            // account, not with bob.
            username = EngineController.getInstance().getAccountInfo().getUsername();
            password = EngineController.getInstance().getAccountInfo().getPassword();

        }

        return new LoginRequest(username, password) {
            @Override
            protected void onLoginSuccess(final String userId, final String username, final String password,
                                          final String loginToken, final String displayName, final String email,
                                          final String userType) {
                // saveUserInfo and setLoggingIn run here on the callback's thread and again inside
                // the UI runnable. updateSession runs only in the UI pass.
                EngineController.getInstance().saveUserInfo(userId, username, password, loginToken, displayName, email, userType);
                EngineController.getInstance().setLoggingIn(false);
                EngineController.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        EngineController.getInstance().saveUserInfo(userId, username, password, loginToken, displayName, email, userType);
                        EngineController.getInstance().updateSession(password, displayName);
                        EngineController.getInstance().setLoggingIn(false);
                        // The nested post queues the DAO write to run after the current UI
                        // runnable finishes.
                        EngineController.getInstance().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                userDao = EngineController.getInstance().getUserDao();
                                long timestamp = System.currentTimeMillis();
                                userDao.saveUser(userId, username, password, loginToken, displayName, email, timestamp, 1);
                            }
                        });

                    }
                });
                // This runs on the callback's thread right after the post, so the dialog may close
                // before the posted UI work runs.
                dismissLoadingDialog();
            }

            @Override
            protected void onFailure(int code, String description) {
                EngineController.getInstance().showToast(description);
                dismissLoadingDialog();
            }
        };
    }

    /**
     * 设备被封禁（服务器错误 -28001）时的提示
     */
    public void showDeviceBannedDialog(final Activity activity) {
        // Posting to the UI thread lets network callbacks call this. The OK button has no
        // listener, so it only closes the dialog.
        EngineController.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(activity)
                        .setMessage(GarnetixString.forbidden_login)
                        .setPositiveButton(android.R.string.ok, null)
                        .show();
            }
        });
    }

    public Activity getLoginActivity() {
        return loginActivityRef == null ? null : loginActivityRef.get();
    }
    public Activity getSecondaryActivity(){
        return secondaryActivityRef == null ? null : secondaryActivityRef.get();
    }
    public Activity getActivity() {
        // This returns EngineController's activity when no reference was set or its activity was
        // collected.
        if (activityRef == null) {
            return EngineController.getInstance().getActivity();
        } else if (activityRef.get() == null) {
            return EngineController.getInstance().getActivity();
        }
        return activityRef.get();
    }
}
