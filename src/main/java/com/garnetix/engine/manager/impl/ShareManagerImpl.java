/*
 * Routes share requests to a named third-party platform through the engine singleton and reports
 * outcomes as ThiredPlatFormEvent dispatches. requestShare keeps a single registered handler by
 * unregistering the previous one and sets the calling activity as the login manager's secondary
 * activity. It then either calls the enabled platform or dispatches PLATFORM_DISABLED at once.
 */
package com.garnetix.engine.manager.impl;

import android.app.Activity;

import com.garnetix.engine.controller.EngineController;
import com.garnetix.engine.thirdplatform.BaseThirdPlatform;
import com.garnetix.event.ThiredPlatFormEvent;
import com.garnetix.event.handler.ThiredPlatFormHandler;
import com.garnetix.manager.ShareManager;

import java.util.List;

public class ShareManagerImpl implements ShareManager {
    /**
     * the handler registered by the last requestShare; it is replaced only when a non-null handler
     * is passed.
     */
    protected ThiredPlatFormHandler lastHandler;

    @Override
    public void requestShare(Activity activity,String platformName, ShareRequest request, ThiredPlatFormHandler handler) {
        if(lastHandler != null) {
            EngineController.getInstance().getEventManager().unregister(lastHandler);
        }
        if(handler != null) {
            EngineController.getInstance().getEventManager().register(handler);
            lastHandler = handler;
        }
        // set before the platform call, so the login manager holds this activity while the share
        // runs.
        EngineController.getInstance().getLoginManager().setSecondaryActivity(activity);
        if(EngineController.getInstance().getThirdPlatformManager().isThirdPlatformEnabled(platformName)) {
            // the request goes into the static holder before the platform is called, so it is in
            // place during that call.
            ShareRequest.ShareRequestHolder.instance = request;
            BaseThirdPlatform thirdPlatform = (BaseThirdPlatform) EngineController.getInstance().getThirdPlatformManager()
                    .getThirdPlatformByName(platformName);
            thirdPlatform.requestShare(request);
        } else {
            // dispatched right away, to the handler registered just above.
            notifyPlatformDisabled();
        }
    }

    /**
     * success carries the message; failure and both platform states carry null.
     */
    protected void notifyShareSuccess(String msg) {
        EngineController.getInstance().getEventManager().dispatch(
                new ThiredPlatFormEvent(ThiredPlatFormEvent.SUCCESS, msg));
    }

    protected void notifyShareFailed() {
        EngineController.getInstance().getEventManager().dispatch(
                new ThiredPlatFormEvent(ThiredPlatFormEvent.FAILED, null));
    }

    protected void notifyPlatformDisabled() {
        EngineController.getInstance().getEventManager().dispatch(
                new ThiredPlatFormEvent(ThiredPlatFormEvent.PLATFORM_DISABLED, null));
    }

    protected void notifyPlatformNotSupport() {
        EngineController.getInstance().getEventManager().dispatch(
                new ThiredPlatFormEvent(ThiredPlatFormEvent.PLATFORM_NOT_SUPPORT, null));
    }

    @Override
    public List<String> getEnabledPlatformNames() {
        return EngineController.getInstance().getThirdPlatformManager().getEnabledThirdPlatformNames();
    }

    @Override
    public boolean isPlatformEnabled(String platformName) {
        return EngineController.getInstance().getThirdPlatformManager().isThirdPlatformEnabled(platformName);
    }

}
