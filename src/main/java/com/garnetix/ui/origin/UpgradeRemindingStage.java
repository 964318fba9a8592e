/*
 * Prompt shown before binding an account to a third-party platform. The platform name comes from
 * the arguments under "tpName". The confirm button looks that platform up and calls requestBind.
 * The return button and onConfirm show the stage stored by setReturnStage.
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

public class UpgradeRemindingStage extends Stage {
    /**
     * Set only through setReturnStage. getReturnStage and onConfirm read it.
     */
    private Stage returnStage;
    public UpgradeRemindingStage() {
    }

    public void setReturnStage(Stage stage) {
        this.returnStage = stage;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.garnetix_fragment_upgrade_reminding, null);
        view.findViewById(R.id.upgrade_sure_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String platformName = null;
                Bundle args = getArguments();
                if (args != null) {
                    platformName = args.getString("tpName");
                }
                // With no arguments or no name, the click only writes an info log and nothing is
                // bound.
                if (platformName != null) {
                    ThirdPlatform platform = EngineController.getInstance().getThirdPlatformManager().getThirdPlatformByName(platformName);
                    platform.requestBind();
                }else{
                    Logger.info("UpgradeRemindingStage ======>>>>  tpName = null");
                }
            }
        });
        view.findViewById(R.id.upgrade_reminding_return).setOnClickListener(new View.OnClickListener() {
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

    @Override
    public Stage getReturnStage() {
        // Overrides the base version, so the activity's previousStage is not used here, unlike in
        // SwichtRemindingStage.
        return returnStage;
    }
}
