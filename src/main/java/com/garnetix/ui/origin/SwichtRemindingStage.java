package com.garnetix.ui.origin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garnetix.R;
import com.garnetix.engine.controller.EngineController;
import com.garnetix.engine.thirdplatform.ThirdPlatform;
import com.garnetix.utils.Logger;

/**
 * Asks the user to confirm switching to the third-party platform named by the "tpName" argument.
 */
public class SwichtRemindingStage extends Stage {
    public SwichtRemindingStage() {
    }

    @Override
    public View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle) {
        View localView = paramLayoutInflater.inflate(R.layout.garnetix_fragment_swicht_reminding, null);
        localView.findViewById(R.id.swicht_sure_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View paramAnonymousView) {
                String str = null;
                // "tpName" is put in by TouristLoginStage when a platform icon is tapped. A
                // missing bundle or key is only logged.
                Bundle localBundle = getArguments();
                if (localBundle != null) {
                    str = localBundle.getString("tpName");
                }
                if(str != null) {
                    // The lookup result is used without a null check, so a name with no registered
                    // platform would throw here.
                    ThirdPlatform localThirdPlatform = EngineController.getInstance().getThirdPlatformManager().getThirdPlatformByName(str);
                    localThirdPlatform.requestLogin(null);
                } else {
                    Logger.warn("SwichtRemindingStage ======>>>>  tpName = null");
                }
            }
        });
        localView.findViewById(R.id.swicht_reminding_return).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View paramAnonymousView) {
                onConfirm();
            }
        });
        return localView;
    }

    @Override
    protected void onConfirm() {
        ((OriginalLoginActivity) getActivity()).showStage(getReturnStage(), false);
    }
}
