package com.peltetra.framework;

import android.app.Activity;
import android.os.Bundle;

/**
 * The debug channel's pay screen (DebugWrapper.startActivity("pay")): IAPDebug's simulated payment dialog
 * for the product it keeps.
 */
public class DebugPayActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The payment dialog opens as soon as the activity is created.
		IAPDebug.getInstance().pay(this);
	}
}
