/*
 * Password reset screen. The user types an email, which is validated and sent as a
 * PasswordResetRequest. On success the host activity switches to the success stage and passes the
 * email in its arguments. On failure the server message goes to showError. Both the return button
 * and onConfirm go back to the stage stored by setPreviousStage, which getReturnStage also
 * returns.
 */
package com.garnetix.ui.origin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.garnetix.R;
import com.garnetix.network.PasswordResetRequest;
import com.garnetix.ui.views.InputFieldDecorator;

public class RestorePasswordStage extends Stage {
    /**
     * Set only through setPreviousStage. Both back paths pass this value to the host activity's
     * showStage.
     */
    private Stage previousStage;
    private InputFieldDecorator usernameInput;

    public RestorePasswordStage() {
    }

    public void setPreviousStage(Stage stage) {
        this.previousStage = stage;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.garnetix_fragment_restore_password, null);
        view.findViewById(R.id.restorepassword_sure_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // usernameInput is assigned further down in onCreateView. This listener only runs
                // after a click, and by then the field is set.
                final String email = usernameInput.getInputText().toString();
                // validateEmail checks the text as an email and already shows the error
                // message, so a failing check only needs to flash the field's icon.
                if (validateEmail(email)) {
                    new PasswordResetRequest(email) {
                        @Override
                        protected void onPasswordResetSuccess() {
                            Bundle bundle = new Bundle();
                            // The key "email" must match what RestorePasswordSuccessStage reads in
                            // onStart.
                            bundle.putString("email", email);
                            // the player may have left the screen before the answer came
                            if (getActivity() != null) {
                                ((OriginalLoginActivity) getActivity()).showRestorePasswordSuccessStage(bundle);
                            }
                        }

                        @Override
                        protected void onPasswordResetFailed(int errorCode, String message) {
                            showError(message);
                        }
                    }.connect();
                    // Returning here skips the icon flash, which is meant only for a failed check.
                    return;
                }
                usernameInput.flashStatusIcon();
            }
        });
        view.findViewById(R.id.restorepassword_return_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((OriginalLoginActivity) getActivity()).showStage(previousStage, false);
            }
        });
        // Created after the listeners are attached. The decorator ties together the text field,
        // its clear icon and its alert icon.
        usernameInput = new InputFieldDecorator((EditText) view.findViewById(R.id.restorepassword_username_edittext), (ImageView) view.findViewById(R.id.restorepassword_username_clear), (ImageView) view.findViewById(R.id.restorepassword_username_alert));
        return view;
    }

    @Override
    protected void onConfirm() {
        ((OriginalLoginActivity) getActivity()).showStage(previousStage, false);
    }

    @Override
    public Stage getReturnStage() {
        // Overrides the base version, which would read the activity's previousStage field instead
        // of this stage's own link.
        return previousStage;
    }
}
