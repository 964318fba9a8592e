/*
 * Confirms a bound email: onStart shows the "email" argument, which both bind stages place in the
 * bundle they pass to showBindEmailSuccessStage. The confirm button dispatches a UserLoginEvent,
 * then a PreLoginEvent, then a BindEmailEvent, and ends login through onConfirm.
 */
package com.garnetix.ui.origin;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garnetix.R;
import com.garnetix.engine.controller.EngineController;
import com.garnetix.event.BindEmailEvent;
import com.garnetix.event.PreLoginEvent;
import com.garnetix.event.UserLoginEvent;

public class BindEmailSuccessStage extends Stage {

    private TextView messageView;

    private String email;


    BindEmailStage bindEmailStage = new BindEmailStage();
    String TOURIST_LOGIN_TAG = "TouristLoginStage";
    String LOGIN_TAG = "LoginStage";
    String LOGIN_TAG_2 = "LoginTwoStage";
    Bundle mArgs = new Bundle();

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.garnetix_fragment_bind_email_success, null);

        root.findViewById(R.id.bindemailsuccess_sure_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The events go out with codes 1, 0 and 0, and all three reach the event manager
                // before finishLogin runs.
                EngineController.getInstance().getEventManager().dispatch(new UserLoginEvent(1, null));
                EngineController.getInstance().getEventManager().dispatch(new PreLoginEvent(0, null));
                EngineController.getInstance().getEventManager().dispatch(new BindEmailEvent(0, ""));
                onConfirm();
            }
        });
        messageView = (TextView) root.findViewById(R.id.bindemailsuccess_message);
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Read in onStart, after onCreateView has set messageView; with no arguments the layout's
        // own text stays.
        Bundle mArgs = getArguments();
        if (mArgs != null) {
            email = mArgs.getString("email");
            messageView.setText(email);
        }
    }

    @Override
    protected void onConfirm() {
        finishLogin(true);
    }
}
