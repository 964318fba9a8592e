/*
 * Base fragment for each step of the login flow, with shared helpers. finishLogin ends the flow.
 * showError toasts a message and shakes the current fragment through the host activity. The three
 * validate methods turn a Validator error string into that toast. Subclasses override onConfirm,
 * onClearClicked and getReturnStage as needed. By default the first two do nothing and
 * getReturnStage reads the host activity's previousStage.
 */
package com.garnetix.ui.origin;

import android.support.v4.app.Fragment;

import com.garnetix.engine.controller.EngineController;
import com.garnetix.event.UserLoginEvent;
import com.garnetix.event.UserUpgradeEvent;
import com.garnetix.utils.Validator;

public abstract class Stage extends Fragment {
    protected void finishLogin(boolean result) {
        // Only a true result dispatches the login and upgrade events, each built with code 1 and
        // no payload. Hiding loading and finishing the activity happen either way.
        if (result) {
            EngineController.getInstance().getEventManager().dispatch(new UserLoginEvent(1, null));
            EngineController.getInstance().getEventManager().dispatch(new UserUpgradeEvent(1, null));
        }
        EngineController.getInstance().hideLoading();
        // A detached fragment has no activity, so the events and the loading state are still
        // handled but nothing is finished.
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    protected Stage getReturnStage() {
        // The host must be an OriginalLoginActivity for this cast to hold.
        return ((OriginalLoginActivity) getActivity()).previousStage;
    }

    protected void onConfirm() {
    }

    public void onClearClicked() {
    }

    protected void returnToLogin() {
        if (getActivity() != null) {
            ((OriginalLoginActivity) getActivity()).shakeFragment();
        }
    }

    protected void showError(String message) {
        EngineController.getInstance().showToast(message);
        returnToLogin();
    }

    protected boolean validateUsername(String username) {
        // A null result means the input passed. Any other result is used as the error text, shown
        // as a toast and followed by a shake, and the method returns false.
        String error = Validator.validateUsername(username);
        if (error != null) {
            showError(error);
            return false;
        }
        return true;
    }

    protected boolean validatePassword(String password) {
        String error = Validator.validatePassword(password);
        if (error != null) {
            showError(error);
            return false;
        }
        return true;
    }

    protected boolean validateEmail(String email) {
        String error = Validator.validateEmail(email);
        if (error != null) {
            showError(error);
            return false;
        }
        return true;
    }
}
