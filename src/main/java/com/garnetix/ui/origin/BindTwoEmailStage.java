/*
 * Binds an email to an account named by username and password instead of the current session. The
 * submit handler checks username, then password, then email, stops at the first bad field and
 * flashes its icon. It then sends a BindEmailRequest with the credentials and email, and with null
 * bind mode, user id and token. On success the engine stores the returned email and the success
 * stage receives username, password and email. Where return leads depends on previousStage, which
 * must be set before the view is created.
 */
package com.garnetix.ui.origin;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.garnetix.R;
import com.garnetix.engine.controller.EngineController;
import com.garnetix.network.BindEmailRequest;
import com.garnetix.ui.views.InputFieldDecorator;

public class BindTwoEmailStage extends Stage {

    private InputFieldDecorator usernameView;
    private InputFieldDecorator emailView;
    private InputFieldDecorator passwordView;
    private Stage previousStage;
    String TOURIST_LOGIN_TAG = "TouristLoginStage";
    String LOGIN_TAG = "LoginStage";
    String LOGIN_TAG_2 = "LoginTwoStage";
    /**
     * When true, onCreateView switches the password field to masked text input.
     */
    private Boolean inputTypeEnabled = true;


    /**
     * Call this before onCreateView: the return icon is chosen when the view is inflated, while
     * onConfirm reads the stage each time it runs.
     */
    public void setPreviousStage(Stage stage) {
        this.previousStage = stage;
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.garnetix_fragment_bind_email, null);
        usernameView = new InputFieldDecorator((EditText) root.findViewById(R.id.bindemail_username_edittext),
                (ImageView) root.findViewById(R.id.bindemail_username_clear), (ImageView) root.findViewById(R.id.bindemail_username_alert));
        passwordView = new InputFieldDecorator((EditText) root.findViewById(R.id.bindemail_password_edittext),
                (ImageView) root.findViewById(R.id.bindemail_password_clear), (ImageView) root.findViewById(R.id.bindemail_password_alert));
        emailView = new InputFieldDecorator((EditText) root.findViewById(R.id.bindemail_email_edittext),
                (ImageView) root.findViewById(R.id.bindemail_email_clear), (ImageView) root.findViewById(R.id.bindemail_email_alert));
        // 提交按钮
        root.findViewById(R.id.bindemail_sure_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Final so the success callback can pass the typed username and password on to the
                // success stage.
                final String username = usernameView.getInputText().toString();
                final String password = passwordView.getInputText().toString();
                final String email = emailView.getInputText().toString();
                if (!validateUsername(username)) {
                    usernameView.flashStatusIcon();
                    return;
                }

                if (!validatePassword(password)) {
                    passwordView.flashStatusIcon();
                    return;
                }

                if (!validateEmail(email)) {
                    emailView.flashStatusIcon();
                    return;
                }

                new BindEmailRequest(username, password, email, null, null, null) {
                    @Override
                    protected void onSuccess(String email) {
                        EngineController.getInstance().setEmail(email);
                        Bundle args = new Bundle();
                        args.putString("username", username);
                        args.putString("password", password);
                        // This email is the callback's parameter, the value the request returns,
                        // which shadows the typed email.
                        args.putString("email", email);
                        if (getActivity() != null) {
                            ((OriginalLoginActivity) getActivity()).showBindEmailSuccessStage(args);
                        }
                    }

                    @Override
                    protected void onFailure(int errCode, String message) {
                        showError(message);
                    }
                }.connect();
            }
        });
        // 返回按钮
        ImageView returnImage = (ImageView) root.findViewById(R.id.bindemail_return_btn);
        // With no previous stage the button becomes a close icon, matching onConfirm finishing the
        // activity.
        if (previousStage == null) {
            returnImage.setImageResource(R.drawable.garnetix_close_btn);
        }
        returnImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onConfirm();
            }
        });

        if (inputTypeEnabled) {
            // Text class with the password variation, so typed characters are masked.
            passwordView.setInputMode(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        return root;
    }

    @Override
    protected void onConfirm() {
        // With no return stage the host activity closes; otherwise the host shows previousStage
        // again, with false passed to showStage.
        if (getReturnStage() == null) {
            ((OriginalLoginActivity) this.getActivity()).finish();
        } else {
            ((OriginalLoginActivity) this.getActivity()).showStage(getReturnStage(), false);
        }
    }

    /**
     * The return target is whatever setPreviousStage last stored, or null.
     */
    @Override
    public Stage getReturnStage() {
        return previousStage;
    }
}
