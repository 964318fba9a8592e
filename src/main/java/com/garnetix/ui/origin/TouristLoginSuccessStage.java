/*
 * Screen shown after a guest login. Its button calls finishLogin(false), which only hides loading
 * and finishes the activity. onConfirm calls finishLogin(true), which first dispatches the login
 * and upgrade events.
 */
package com.garnetix.ui.origin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garnetix.R;

public class TouristLoginSuccessStage extends Stage {
    public TouristLoginSuccessStage() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.garnetix_fragment_tourist_login_success, null);
        view.findViewById(R.id.tourist_sure_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishLogin(false);
            }
        });
        return view;
    }

    @Override
    protected void onConfirm() {
        finishLogin(true);
    }
}
