/*
 * Confirmation screen shown after a reset request. It displays the email passed under "email" in
 * its arguments. Its button ends the flow through finishLogin(false), which fires no events and
 * only hides loading and finishes the activity.
 */
package com.garnetix.ui.origin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garnetix.R;

public class RestorePasswordSuccessStage extends Stage {
    private String email;
    private TextView messageView;

    public RestorePasswordSuccessStage() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.garnetix_fragment_restore_password_success, null);
        view.findViewById(R.id.restorepasswordsuccess_sure_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onConfirm();
            }
        });
        messageView = (TextView) view.findViewById(R.id.restorepasswordsuccess_message);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // This runs in onStart rather than onCreateView. messageView is already set by then
        // because onCreateView runs earlier in the fragment lifecycle. With no arguments, the text
        // stays as the layout defines it.
        Bundle args = getArguments();
        if (args != null) {
            this.email = args.getString("email");
            this.messageView.setText(this.email);
        }
    }


    @Override
    protected void onConfirm() {
        finishLogin(false);
    }
}
