package com.garnetix.ui.authorize;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.garnetix.R;
import com.garnetix.engine.GarnetixPlatform;
import com.garnetix.engine.controller.EngineController;
import com.garnetix.event.exevent.AuthorizeEvent;
import com.garnetix.utils.Logger;

@SuppressWarnings("deprecation")
public class AuthorizeActivity extends Activity {
    private WebView webView;
    private Dialog loadingDialog;
    private String platformName;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        platformName = getIntent().getStringExtra("PlatformName");
        String url = getIntent().getStringExtra("AuthorizeURL");

        // 创建外层布局
        LinearLayout rootLayout = new LinearLayout(this);

        // 设置布局属性
        rootLayout.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));

        // 创建WebView
        webView = new WebView(this);

        // 设置WebView的布局属性
        LinearLayout.LayoutParams webViewParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        webView.setLayoutParams(webViewParams);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String inurl) {
                // 去掉查询和片段部分，避免令牌写入日志
                String loggedUrl = inurl.split("[?#]", 2)[0];
                Logger.info("shouldOverrideUrlLoading : " + loggedUrl);
                if (inurl.startsWith("fbconnect://success")) {
                    try {
                        // 从回调地址中截取access_token
                        String token = inurl.split("access_token=", 2)[1].split("&")[0];
                        finishWithResult(0, token);
                    } catch (Exception e) {
                        finishWithResult(1, null);
                    }
                } else {
                    // Loading the URL here and returning true keeps the navigation inside this
                    // WebView.
                    view.loadUrl(inurl);
                }
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // showLoading first dismisses any dialog still up, so each page start leaves
                // exactly one spinner.
                showLoading();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                dismissLoading();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Logger.info("onReceivedError : " + errorCode + " , " + description);
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Any load error ends the whole flow as a failure.
                finishWithResult(1, null);
            }
        });

        webView.setVisibility(View.VISIBLE);
        // 将WebView添加到布局中
        rootLayout.addView(webView);
        // 设置内容视图
        setContentView(rootLayout);

        webView.loadUrl(url);
    }

    /**
     * accessToken is null for types 1 and 2 at each call site, and the event's last argument is
     * always null.
     */
    private synchronized void finishWithResult(int type, String accessToken) {
        // one result per authorization: a later error or back press finds the activity finishing
        if (isFinishing()) {
            return;
        }
        EngineController.getInstance().getEventManager().dispatch(new AuthorizeEvent(type, platformName, accessToken, null));
        dismissLoading();
        finish();
    }

    private void showLoading() {
        dismissLoading();
        loadingDialog = new Dialog(this, R.style.garnetix_transparent_dialog);
        loadingDialog.setContentView(new ProgressBar(this));
        loadingDialog.setCancelable(true);
        // Cancelling the spinner, for example with back while a page loads, stops the load and
        // steps back in history instead of ending the flow.
        loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                webView.stopLoading();
                webView.goBack();
            }
        });
        loadingDialog.show();
    }

    private void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    @Override
    public void onBackPressed() {
        // Back walks the WebView history first; only on the first page does it report type 2.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finishWithResult(2, null);
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissing here keeps a spinner from outliving the activity when it closes mid-load.
        dismissLoading();
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        // The platform singleton is told of start and stop before the framework callbacks run.
        GarnetixPlatform.getInstance().onActivityStart();
        super.onStart();
    }

    @Override
    protected void onStop() {
        GarnetixPlatform.getInstance().onActivityStop();
        super.onStop();
    }
}
