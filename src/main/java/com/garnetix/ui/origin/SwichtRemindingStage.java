/*
 * Prompt shown before switching to a third-party login. The platform name arrives in the arguments
 * under "tpName". The confirm button looks that platform up through the platform manager and calls
 * requestLogin(null). The return button and onConfirm go back to the stage from the base
 * getReturnStage, which reads the host activity's previousStage.
 */
package com.garnetix.ui.origin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garnetix.R;
import com.garnetix.engine.controller.EngineController;
import com.garnetix.engine.thirdplatform.ThirdPlatform;
import com.garnetix.utils.Logger;

public class SwichtRemindingStage extends Stage {
    public SwichtRemindingStage() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.garnetix_fragment_swicht_reminding, null);
        view.findViewById(R.id.swicht_sure_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String platformName = null;
                Bundle args = getArguments();
                if (args != null) {
                    // TouristLoginStage stores this key when a platform icon is tapped.
                    platformName = args.getString("tpName");
                }
                // With no arguments or no name, the click only logs a warning and the screen stays
                // as it is.
                if(platformName != null) {
                    ThirdPlatform platform = EngineController.getInstance().getThirdPlatformManager().getThirdPlatformByName(platformName);
                    platform.requestLogin(null);
                } else {
                    Logger.warn("SwichtRemindingStage ======>>>>  tpName = null");
                }
            }
        });
        view.findViewById(R.id.swicht_reminding_return).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onConfirm();
            }
        });
        return view;
    }

    @Override
    protected void onConfirm() {
        ((OriginalLoginActivity) getActivity()).showStage(getReturnStage(), false);
    }
}
