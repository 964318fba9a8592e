/*
 * Shows a full-screen privacy consent dialog only while no consent is stored, and reports consent
 * to a listener. show() first asks UserInfoStore whether consent was saved. If it was, the dialog
 * is skipped and the listener is called at once. Otherwise the dialog opens, onCreate binds its
 * buttons, and the agree button calls the listener, saves the flag and dismisses. The other two
 * controls open the policy page in an outside viewer and leave the dialog open.
 */
package com.garnetix.ui.origin;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.garnetix.R;
import com.garnetix.engine.manager.impl.UserInfoStore;

public class PrivacyDialog extends Dialog {
    /**
     * Package-private and null unless set from outside. Both show() and the agree click check it
     * for null, so with no listener the consent is still saved but no one is told.
     */
    ConsentListener consentListener;
    /**
     * Built from getContext() during construction, so it exists before onCreate and before the
     * first show() reads the consent flag.
     */
    public UserInfoStore consentManager = new UserInfoStore(getContext());

    public PrivacyDialog(Context context) {
        super(context, R.style.privace_dialog);
    }

    private void bindButtons() {
        //设置同意前,打开隐私政策的逻辑
        findViewById(R.id.privace_prohibit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPrivacyPolicy();
            }
        });
        //设置点击触发回调,同意隐私政策
        findViewById(R.id.privace_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // The listener runs before the flag is saved and before dismiss, so it still sees
               // the dialog on screen.
               if (consentListener != null) {
                    consentListener.onConsent();
               }

                consentManager.savePrivacyAgreed();
                dismiss();
            }
        });
        //设置查看全部协议内容链接
        ((TextView) findViewById(R.id.garnetix_privace_readmore_text))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openPrivacyPolicy();
                    }
                });
    }

    private void openPrivacyPolicy() {
        Uri uri =Uri.parse("https://api.sdkvendor.example/privacy");
        Intent intent = new Intent(Intent.ACTION_VIEW,uri);
        // The viewer is started from the dialog's own context without a new-task flag, so that
        // context must be able to start an activity.
        getContext().startActivity(intent);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // BACK is swallowed so the dialog cannot be closed without agreeing.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
           return true;
        }
        // Every other key goes to the dialog's views as usual.
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The feature has to be requested before the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.garnetix_privace);
        // 设置窗口背景
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        //铺满窗口并全屏显示
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // FLAG_FULLSCREEN hides the status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        bindButtons();
    }

    @Override
    public void show() {
        // Once the flag is saved, later calls never display the dialog and only repeat the consent
        // callback, so a caller can call show() on every launch.
        if (!this.consentManager.isPrivacyAgreed()) {
            super.show();
        } else if (consentListener != null) {
            consentListener.onConsent();
        }
    }

    public interface ConsentListener {
        //用户同意隐私协议后回调
        void onConsent();
    }
}
