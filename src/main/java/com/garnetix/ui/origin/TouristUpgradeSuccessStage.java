package com.garnetix.ui.origin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garnetix.R;

/**
 * Screen shown after a guest account upgrade. The button only closes, while onConfirm posts the
 * login and upgrade events.
 */
public class TouristUpgradeSuccessStage extends Stage {
    public TouristUpgradeSuccessStage() {
    }

    @Override
    public View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle) {
        View localView = paramLayoutInflater.inflate(R.layout.garnetix_fragment_tourist_upgrade_success, null);
        localView.findViewById(R.id.tourist_sure_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View paramAnonymousView) {
                finishLogin(false);
            }
        });
        return localView;
    }

    @Override
    protected void onConfirm() {
        finishLogin(true);
    }
}
