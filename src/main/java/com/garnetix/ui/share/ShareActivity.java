/*
 * Shows an editable preview of a pending ShareRequest and hands it to a named third-party
 * platform. The request comes from a static holder, and only the platform name travels as an
 * Intent extra. The share button writes the edited message back into the request, calls
 * requestShare on the platform looked up by that name, and closes. Back dispatches a
 * ThiredPlatFormEvent with code 4 and closes. Start, stop and activity results are forwarded to
 * GarnetixPlatform.
 */
package com.garnetix.ui.share;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnetix.R;
import com.garnetix.engine.GarnetixPlatform;
import com.garnetix.engine.controller.EngineController;
import com.garnetix.engine.thirdplatform.BaseThirdPlatform;
import com.garnetix.event.ThiredPlatFormEvent;
import com.garnetix.manager.ShareManager;

/**
 * Original Share Window
 */
public class ShareActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// set activity orientation
		if (EngineController.getInstance().getScreenOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
			// Matches EngineController's orientation, calling setRequestedOrientation only when it
			// differs; any other value leaves the requested orientation unchanged.
			if (this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
		} else if (EngineController.getInstance().getScreenOrientation() == Configuration.ORIENTATION_PORTRAIT) {
			if (this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		}
		this.setContentView(R.layout.garnetix_origin_share_view);
		Intent intent = this.getIntent();
		// get share data; it is cleared when the window closes (onDestroy), so a recreated window
		// shows it again
		final ShareManager.ShareRequest request = ShareManager.ShareRequest.ShareRequestHolder.instance;
		if (request == null) {
			// a restored process holds no share data
			finish();
			return;
		}
		final String platformName = intent.getStringExtra("platform_name");
		final EditText editText = (EditText) this.findViewById(R.id.garnetix_share_edittext);
		editText.setText(request.getMessage());
		((TextView) this.findViewById(R.id.garnetix_share_appname)).setText(request.getAppName());
		((TextView) this.findViewById(R.id.garnetix_share_description)).setText(request.getDescription());
		((TextView) this.findViewById(R.id.garnetix_share_caption)).setText(request.getCaption());
		findViewById(R.id.garnetix_share_sharebtn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The typed text overwrites the message on the shared request object, so the
				// platform receives the edited version.
				request.setMessage(editText.getText().toString());
				// requestShare is reached through a cast to BaseThirdPlatform on whatever the
				// manager returns for platformName.
				BaseThirdPlatform platform = (BaseThirdPlatform) EngineController.getInstance().getThirdPlatformManager()
						.getThirdPlatformByName(platformName);
				platform.requestShare(request);
				ShareActivity.this.finish();
			}
		});
		ImageView imageHolder = ((ImageView) this.findViewById(R.id.garnetix_share_image));
		// Without a bitmap the image view is set to GONE, so it takes no space in the layout.
		if (request.getPictureSource() != null) {
			imageHolder.setImageBitmap(request.getPictureSource());
		} else {
			this.findViewById(R.id.garnetix_share_image).setVisibility(View.GONE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results of activities started from this window reach GarnetixPlatform first, then the
		// default handling.
		GarnetixPlatform.getInstance().onActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		// isFinishing is true after the share button, a back press or the null-request finish, and
		// false when the system tears the window down to recreate it.
		if (isFinishing()) {
			ShareManager.ShareRequest.ShareRequestHolder.instance = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		// Start and stop are forwarded to GarnetixPlatform before the superclass call.
		GarnetixPlatform.getInstance().onActivityStart();
		super.onStart();
	}

	@Override
	protected void onStop() {
		GarnetixPlatform.getInstance().onActivityStop();
		super.onStop();
	}

	@Override
	public void onBackPressed() {
		EngineController.getInstance().getEventManager().dispatch(new ThiredPlatFormEvent(4, null));
		this.finish();
	}
}
