/*
 * Builds the upgrade choice screen in code. It inflates a list layout, adds one button for the own
 * account, then adds one button per enabled third platform in the order the platform manager lists
 * them, and wires the layout's return button. Each button only asks the host OriginalLoginActivity
 * to show the next stage, so the host must be that activity or the cast fails. A platform button
 * passes the platform's name in the stage arguments.
 */
package com.garnetix.ui.origin;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.garnetix.R;
import com.garnetix.engine.controller.EngineController;
import com.garnetix.engine.thirdplatform.ThirdPlatform;
import com.garnetix.ui.views.ChooseLoginButtonView;
import com.garnetix.ui.views.item.ItemView;

import java.util.List;

/**
 * Picks how a guest account is upgraded: to a Garnetix account, or by binding one of the enabled
 * third platforms. Returning cancels the upgrade.
 */
public class ChooseUpgradeStage extends Stage {

    /**
     * Inflates with a null parent, which the lint suppression covers, and leaves container unused.
     * With no enabled platforms, the screen holds only the own-account button above the return
     * button.
     */
    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        LinearLayout root = (LinearLayout) inflater.inflate(R.layout.garnetix_fragment_choose_login, null);
        Context context = getActivity();

        ItemView garnetixButton = new ChooseLoginButtonView(context);
        // The icon and the text come from this package's resources; for platforms they come from
        // the resource ids that each ThirdPlatform reports.
        garnetixButton.setImageIcon(context.getResources().getDrawable(R.drawable.garnetix_icon_red));
        garnetixButton.setText(context.getResources().getText(R.string.garnetix_movgalogin_text));
        garnetixButton.refresh();
        root.addView(garnetixButton.getView());
        garnetixButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((OriginalLoginActivity) getActivity()).showGuestUpgradeGarnetixStage();
            }
        });

        // The names are read each time the view is created. Each name is then looked up again to
        // get that platform's icon and login text resources.
        List<String> platformNames = EngineController.getInstance().getThirdPlatformManager().getEnabledThirdPlatformNames();
        for (final String platformName : platformNames) {
            ThirdPlatform platform = EngineController.getInstance().getThirdPlatformManager().getThirdPlatformByName(platformName);
            ItemView platformButton = new ChooseLoginButtonView(context);
            platformButton.setImageIcon(context.getResources().getDrawable(platform.getIconResource()));
            platformButton.setText(context.getResources().getText(platform.getResourceLoginText()));
            platformButton.refresh();
            root.addView(platformButton.getView());
            platformButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle args = new Bundle();
                    // The chosen platform travels under the key tpName. platformName is final so
                    // the anonymous listener can capture it.
                    args.putString("tpName", platformName);
                    ((OriginalLoginActivity) getActivity()).showUpgradeRemindingStage(args);
                }
            });
        }

        root.findViewById(R.id.register_return_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onConfirm();
            }
        });
        return root;
    }

    @Override
    protected void onConfirm() {
        // Reached from the return button; passes true to finishLogin.
        finishLogin(true);
    }
}
