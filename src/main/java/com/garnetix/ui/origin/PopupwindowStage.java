/*
 * Shows the privacy policy web page in a WebView with a close button. Closing goes back to the
 * stage's return stage through the activity's backward switch, and link taps stay inside the same
 * WebView.
 */
package com.garnetix.ui.origin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garnetix.R;
import com.garnetix.engine.controller.EngineController;

public class PopupwindowStage extends Stage {
	
	private String policyText, url;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View view = View.inflate(getActivity(), R.layout.garnetix_fragment_popupwindow, null);
		WebView webView = (WebView) view.findViewById(R.id.popupwindow_webView);
		
		view.findViewById(R.id.popwindow_close_btn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onConfirm();
			}
		});
		
		// The policy text is read from the controller, while the page shown comes from the fixed
		// address below.
		policyText = EngineController.getInstance().getPolicyText();
		url = "http://api.privacy-host.example/privacy";
		webView.loadUrl(url);
		webView.setWebViewClient(new PopupWebViewClient());
		
		return view;
	}

	/**
	 * A null return stage reaches switchStage, which returns without doing anything.
	 */
	@Override
	protected void onConfirm() {
		
		((OriginalLoginActivity) getActivity()).showStage(getReturnStage(),
				false);
	}
	
	private class PopupWebViewClient extends WebViewClient {
		
		@Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the URL here and returning true keeps navigation inside this WebView instead
            // of handing links to another app.
            view.loadUrl(url);
            return true;
        }
	}
}
