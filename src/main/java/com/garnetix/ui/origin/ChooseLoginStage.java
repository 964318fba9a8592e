/*
 * Shows the login choice screen and runs the automatic login that follows the login buttons'
 * callback. startLogin refuses to start twice, reads the stored username and password, builds a
 * guest request and shows a blocking loading dialog. If both values are empty, it sends the guest
 * request after a one second delay on a background thread; otherwise it logs in with the
 * credentials. Each success saves the user on the engine, updates the session, finishes login and
 * records the login in the user store on the UI thread. Each failure shows a toast. loggingIn,
 * loginRequest and loadingDialog are shared by the UI thread, the delay thread and the request
 * callbacks.
 */
package com.garnetix.ui.origin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garnetix.R;
import com.garnetix.engine.controller.EngineController;
import com.garnetix.network.GuestLoginRequest;
import com.garnetix.network.LoginRequest;
import com.garnetix.ui.views.LoginButtonsBuilder;
import com.garnetix.utils.Logger;
import com.garnetix.utils.UserDao;

public class ChooseLoginStage extends Stage {
    private Dialog loadingDialog;
    /**
     * Set by startLogin and cleared on every failure, on a switch-button press and after each
     * success, so a new login can start.
     */
    public boolean loggingIn = false;

    /**
     * Recreated on every startLogin, even when credentials are used; the switch button interrupts
     * this object only.
     */
    private GuestLoginRequest loginRequest;
    private UserDao loginTracker;

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.garnetix_fragment_choose_login, null);
        final LoginButtonsBuilder loginButtonBuilder = new LoginButtonsBuilder();
        loginButtonBuilder.build(root, getActivity());


        // The host activity is asked to finish before login starts; the loading dialog is then
        // built on EngineController's context rather than that activity.
        loginButtonBuilder.setStageCallback(new ReturnListener() {
            @Override
            public void onReturn() {

                if (getActivity() != null) {
                    getActivity().finish();
                }
                startLogin();
            }

        });

        root.findViewById(R.id.register_return_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onConfirm();
            }
        });
        return root;
    }


    @Override
    protected void onConfirm() {
        super.onConfirm();
        finishLogin(true);
    }

    /**
     * 登录按钮区域使用的回调。
     */
    public static interface ReturnListener {
        void onReturn();
    }

    private void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * 登录流程，先判断是否已经存有用户名密码，
     * 如果已有，则直接登录，否则，用游客登录。
     */
    public void startLogin() {
        // A second call, for example from a double tap, returns here until the running attempt
        // clears loggingIn.
        if (loggingIn) {
            return;
        }
        this.loggingIn = true;
        // 先取得存储的用户名密码
        final String username = EngineController.getInstance().getAccountInfo().getUsername();
        final String password = EngineController.getInstance().getAccountInfo().getPassword();
        createLoginRequest();
        showLoadingDialog();

        // Guest login needs both values empty. With just one empty the credential path runs, and
        // loginWithCredentials then reloads both from account info.
        if (TextUtils.isEmpty(username) && TextUtils.isEmpty(password)) {
            guestLoginAfterDelay();
        } else {
            // 如果取到用户名密码，则直接用用户名密码登录
            loginWithCredentials(username, password);
        }
    }

    private void guestLoginAfterDelay() {
        // The sleep runs off the UI thread. A switch-button press during that second marks the
        // request interrupted, so connect is skipped.
        new Thread() {
            @Override
            public void run() {
                try {
                    // An interrupt of this thread only cuts the wait short; the request check
                    // below still decides whether to connect.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    // ignore
                }
                if (!loginRequest.isInterrupted()) {
                    loginRequest.connect();
                }
            }
        }.start();
    }

    private void createLoginRequest() {
        loginRequest = new GuestLoginRequest() {
            @Override
            protected void onLoginSuccess(final String userId, final String username, final String sessionToken,
                                          final String alienToken, final String accountType, final String nickName, final String userSource) {

                // 存储用户信息
                EngineController.getInstance().saveUserInfo(userId, username, sessionToken, alienToken, accountType, nickName, userSource);
                // 更新登录状态
                EngineController.getInstance().setLoggingIn(false);
                EngineController.getInstance().updateSession(sessionToken, accountType);
                dismissLoadingDialog();
                finishLogin(true);
                EngineController.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loginTracker = EngineController.getInstance().getUserDao();
                        // 保存
                        long time = System.currentTimeMillis();
                        // Records the login with the current time in milliseconds and the value 1;
                        // loggingIn is cleared only after this record, inside the posted runnable.
                        loginTracker.saveUser(userId, username, sessionToken, alienToken,
                                accountType, nickName, time, 1);
                        loggingIn = false;
                    }
                });


            }

            @Override
            protected void onFailure(final int errCode, final String message) {
                // 展示登录失败信息
                EngineController.getInstance().showToast(message);
                dismissLoadingDialog();
                // Clearing the flag lets startLogin run again after a failed attempt.
                loggingIn = false;
            }
        };
    }

    private void showLoadingDialog() {

        // The dialog is built and shown through the engine's UI-thread runner; a dialog still
        // showing from an earlier attempt is dismissed and replaced.
        EngineController.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                loadingDialog = new Dialog(EngineController.getInstance().getContext(), R.style.garnetix_fullscreen_transparent_dialog);
                loadingDialog.setContentView(R.layout.garnetix_login_loading);
                // The switch button appears only while EngineController.switchEnabled is true.
                loadingDialog.findViewById(R.id.garnetix_loginloading_switch_btn).setVisibility(EngineController.switchEnabled ? View.VISIBLE
                        : View.GONE);

                loadingDialog.findViewById(R.id.garnetix_loginloading_switch_btn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (loginRequest != null) {
                            // The interrupt marks the guest request, so the delay thread skips
                            // connect if it has not yet sent it.
                            loginRequest.interrupt();
                        }
                        if (loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        loggingIn = false;
                        // Opens the switch screen on the engine's current activity, with isLogin
                        // false.
                        switchActivity(EngineController.getInstance().getActivity(), false);
                    }
                });
                loadingDialog.show();
                // 登陆的时候，按钮不允许返回
                loadingDialog.setCancelable(false);
            }
        });
    }

    public void switchActivity(final Activity activity, final boolean isLogin) {
        startSwitchActivity(activity, isLogin);
    }

    /**
     * OriginalLoginActivity is started with "IK_REQUEST_STAGE" set to "SWITCH_ACTIVITY" and
     * "LOGIN_SWITCH_IS_LOGIN_STAGE" set to isLogin.
     */
    private void startSwitchActivity(final Activity activity, final boolean isLogin) {
        Logger.warn("startSwitchActivity ===========>");
        Intent switchIntent = new Intent(activity, OriginalLoginActivity.class);
        switchIntent.putExtra("IK_REQUEST_STAGE", "SWITCH_ACTIVITY");
        switchIntent.putExtra("LOGIN_SWITCH_IS_LOGIN_STAGE", isLogin);
        activity.startActivity(switchIntent);
    }

    public void loginWithCredentials(String username, String password) {
        // If either argument is empty, both are replaced by the stored pair, so passing null and
        // null logs in with the saved account.
        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
            username = EngineController.getInstance().getAccountInfo().getUsername();
            password = EngineController.getInstance().getAccountInfo().getPassword();
        }
        new LoginRequest(username, password) {
            @Override
            protected void onLoginSuccess(final String userId, final String name, final String sessionToken, final String alienToken,
                                          final String accountType, final String nickName, final String userSource) {
                // User info and the engine flag are set here and again inside the posted runnable,
                // which alone updates the session and finishes login. dismissLoadingDialog is
                // called after the post, not from inside the runnable.
                EngineController.getInstance().saveUserInfo(userId, name, sessionToken, alienToken, accountType, nickName, userSource);
                EngineController.getInstance().setLoggingIn(false);
                EngineController.getInstance().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        loggingIn = false;
                        EngineController.getInstance().saveUserInfo(userId, name, sessionToken, alienToken, accountType, nickName, userSource);
                        EngineController.getInstance().updateSession(sessionToken, accountType);
                        EngineController.getInstance().setLoggingIn(false);
                        finishLogin(true);
                        // 存储登录信息
                        EngineController.getInstance().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Made in a separately posted runnable, stamped with the time that
                                // runnable runs.
                                loginTracker = EngineController.getInstance().getUserDao();
                                long time = System.currentTimeMillis();
                                loginTracker.saveUser(userId, name, sessionToken, alienToken, accountType,
                                        nickName, time, 1);
                            }
                        });
                    }
                });
                dismissLoadingDialog();
            }

            @Override
            protected void onFailure(int errCode, String message) {
                // 登录失败
                EngineController.getInstance().showToast(message);
                dismissLoadingDialog();
                // Resets the flag so another attempt can start; the toast shows the server's
                // message.
                loggingIn = false;
            }
        }.connect();
    }
}
