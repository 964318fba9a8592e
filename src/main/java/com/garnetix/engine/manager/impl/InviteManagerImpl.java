/*
 * Routes invite requests to a named third-party platform through the engine singleton, keeping one
 * handler registered for invite events at a time. requestInvite swaps the handler, records the
 * activity as the login manager's secondary activity, and calls the platform only when it is
 * enabled. The protected notify methods dispatch InviteEvent results.
 */
package com.garnetix.engine.manager.impl;

import android.app.Activity;

import com.garnetix.engine.controller.EngineController;
import com.garnetix.engine.thirdplatform.BaseThirdPlatform;
import com.garnetix.event.InviteEvent;
import com.garnetix.event.handler.InviteHandler;
import com.garnetix.manager.InviteManager;

import java.util.List;

public class InviteManagerImpl implements InviteManager {
    /**
     * the handler from the previous call; it is unregistered on the next call, so earlier handlers
     * stop receiving invite events.
     */
    protected InviteHandler lastHandler;
    @Override
    public void requestInvite(Activity activity,String platformName, InviteRequest request,
                               InviteHandler handler) {
        if(lastHandler != null) {
            EngineController.getInstance().getEventManager().unregister(lastHandler);
        }
        if(handler != null) {
            EngineController.getInstance().getEventManager().register(handler);
            lastHandler = handler;
        }
        EngineController.getInstance().getLoginManager().setSecondaryActivity(activity);
        // when the platform is not enabled, nothing is dispatched, unlike the share flow.
        if(EngineController.getInstance().getThirdPlatformManager()
                .isThirdPlatformEnabled(platformName)) {
            // stored in the static holder before the platform call, so it is already in place
            // while that call runs.
            InviteRequest.InviteRequestHolder.instance = request;
            BaseThirdPlatform thirdPlatform = (BaseThirdPlatform) EngineController.getInstance().
                    getThirdPlatformManager()
                    .getThirdPlatformByName(platformName);
            thirdPlatform.requestInvite(request);
        }
    }

    protected void notifyInviteSuccess(String msg) {
        // success dispatches code 0 with the message; failure dispatches code 2 with a null
        // message.
        EngineController.getInstance().getEventManager().dispatch(
                new InviteEvent(0, msg));
    }

    protected void notifyInviteFailed() {
        EngineController.getInstance().getEventManager().dispatch(
                new InviteEvent(2, null));
    }

    @Override
    public List<String> getEnabledPlatformNames() {
        return EngineController.getInstance().getThirdPlatformManager().getEnabledThirdPlatformNames();
    }

    @Override
    public boolean isPlatformEnabled(String platformName) {
        return EngineController.getInstance().getThirdPlatformManager()
                .isThirdPlatformEnabled(platformName);
    }

}
