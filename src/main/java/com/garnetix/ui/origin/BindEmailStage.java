/*
 * Binds an email address to the account that is already logged in. submit checks the typed text,
 * then sends a BindEmailRequest with the email, bind mode "1", and the user id and login token
 * from the engine's account info, leaving username and password null. On success the engine stores
 * the returned email and the hosting OriginalLoginActivity shows the success stage with it. On
 * failure the server message is shown. The return button closes the host activity.
 */
package com.garnetix.ui.origin;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.garnetix.R;
import com.garnetix.engine.controller.EngineController;
import com.garnetix.entity.User;
import com.garnetix.network.BindEmailRequest;
import com.garnetix.ui.views.InputFieldDecorator;

public class BindEmailStage extends Stage {
    /**
     * Sent unchanged as the request's bind-mode argument.
     */
    private String bindMode = "1";
    private InputFieldDecorator inputView;

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.garnetix_fragment_bind_email_single, null);

        inputView = new InputFieldDecorator((EditText) root.findViewById(R.id.bindemail_edittext),
                (ImageView) root.findViewById(R.id.bindemail_email_clear), (ImageView) root.findViewById(R.id.bindemail_email_alert));
        // 提交按钮
        ((Button) root.findViewById(R.id.bindemail_sure_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        // 返回按钮
        root.findViewById(R.id.bindemail_return_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onConfirm();
            }
        });
        return root;
    }

    private void submit() {
        String email = inputView.getInputText().toString();
        // Email text is checked with validateEmail here; a failure only flashes the field's
        // status icon.
        if (!validateEmail(email)) {
            inputView.flashStatusIcon();
            return;
        }
        // Either value may be null, for example userId when no User is stored; the request is
        // still sent.
        String userId = getUserId();
        String sessionToken = getSessionToken();
        new BindEmailRequest(null, null, email, bindMode, userId, sessionToken) {
            @Override
            protected void onSuccess(String email) {
                EngineController.getInstance().setEmail(email);
                Bundle args = new Bundle();
                args.putString("email", email);
                // The response can arrive after the stage is detached; then navigation is skipped,
                // though the engine already holds the email.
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

    private String getSessionToken() {
        return EngineController.getInstance().getAccountInfo().getLoginToken();
    }

    private String getUserId() {
        User user = EngineController.getInstance().getAccountInfo().getUser();
        if (user != null) {
            return user.getUserId();
        }
        return null;
    }

    /**
     * Closes the whole host activity, which must be an OriginalLoginActivity for the cast to
     * succeed.
     */
    @Override
    protected void onConfirm() {
        ((OriginalLoginActivity) this.getActivity()).finish();
    }
}
