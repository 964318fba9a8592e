/*
 * Base for callbacks on an AdditionalEvent: a private method marked @Handle reads the event's
 * result code and routes it to one of three abstract methods. Every matched case also calls
 * finishRequest on the EngineController singleton.
 */
package com.garnetix.event.handler;

import com.garnetix.engine.controller.EngineController;
import com.garnetix.event.AdditionalEvent;
import com.garnetix.event.Handle;

public abstract class AdditionalHandler implements OnceEventHandler{
    @Handle(AdditionalEvent.class)
    private void onAdditional(AdditionalEvent event) {
        // A result matching no case runs neither a callback nor finishRequest. On success,
        // finishRequest runs before the callback; on cancel or failure it runs after.
        switch (event.getResult()) {
            case AdditionalEvent.SUCCESS:
                EngineController.getInstance().finishRequest();
                getAdditionalSuccess(event.getAdditional());
                break;
            case AdditionalEvent.USER_CANCEL:
                onCancel();
                EngineController.getInstance().finishRequest();
                break;
            case AdditionalEvent.FAILED:
                getAdditionalFailed();
                EngineController.getInstance().finishRequest();
                break;
        }
    }

    protected abstract void getAdditionalFailed();

    protected abstract void getAdditionalSuccess(String additional);

    protected abstract void onCancel();
}
