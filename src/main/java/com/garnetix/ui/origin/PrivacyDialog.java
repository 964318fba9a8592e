package com.garnetix.ui.origin;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.garnetix.R;
import com.garnetix.engine.manager.impl.UserInfoStore;

/**
 * Full-screen privacy consent dialog. After consent is saved, show() skips the dialog and calls
 * the listener directly.
 */
public class PrivacyDialog extends Dialog {
    ConsentListener consentListener;
    PrivacyDialog owner = this;
    /**
     * The store is built during field initialization, once the Dialog constructor has set the
     * context.
     */
    public UserInfoStore consentManager = new UserInfoStore(owner.getContext());

    public PrivacyDialog(Context paramContext) {
        super(paramContext, R.style.privace_dialog);
    }

    private void bindButtons() {
        //设置同意前,打开隐私政策的逻辑
        findViewById(R.id.privace_prohibit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View paramAnonymousView) {
                openPrivacyPolicy();
            }
        });
        //设置点击触发回调,同意隐私政策
        findViewById(R.id.privace_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View paramAnonymousView) {
               // The listener is called before the consent is saved and the dialog is dismissed.
               if (consentListener != null) {
                    consentListener.onConsent();
               }

                consentManager.savePrivacyAgreed();
                owner.dismiss();
            }
        });
        //设置查看全部协议内容链接
        ((TextView) findViewById(R.id.garnetix_privace_readmore_text))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View paramAnonymousView) {
                        openPrivacyPolicy();
                    }
                });
    }

    private void openPrivacyPolicy() {
        Uri uri =Uri.parse("https://api.sdkvendor.example/privacy");
        Intent intent = new Intent(Intent.ACTION_VIEW,uri);
        owner.getContext().startActivity(intent);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent paramKeyEvent) {
        // Key code 4 is BACK, and it is swallowed so the dialog cannot be closed without agreeing.
        if (paramKeyEvent.getKeyCode() == 4) {
           return true;
        }
        // Every other key goes to the dialog's views as usual.
        return super.dispatchKeyEvent(paramKeyEvent);
    }

    @Override
    protected void onCreate(Bundle paramBundle) {
        // Feature 1 is FEATURE_NO_TITLE. It has to be requested before the content is set.
        requestWindowFeature(1);
        super.onCreate(paramBundle);
        setContentView(R.layout.garnetix_privace);
        // 设置窗口背景
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        //铺满窗口并全屏显示
        getWindow().setLayout(-1, -1);
        // 1024 is FLAG_FULLSCREEN, which hides the status bar.
        getWindow().setFlags(1024, 1024);
        bindButtons();
    }

    @Override
    public void show() {
        // When consent was already given, the dialog never appears, but the listener still fires,
        // so callers run the same path either way.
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
