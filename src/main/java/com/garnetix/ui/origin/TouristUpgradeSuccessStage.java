/*
 * Screen shown after a guest account is upgraded. The button ends the flow through
 * finishLogin(false) without dispatching events. onConfirm uses finishLogin(true), which
 * dispatches the login and upgrade events before finishing.
 */
package com.garnetix.ui.origin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garnetix.R;

public class TouristUpgradeSuccessStage extends Stage {
    public TouristUpgradeSuccessStage() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.garnetix_fragment_tourist_upgrade_success, null);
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
