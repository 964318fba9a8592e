// Stand-in for the Adjust SDK's install-referrer receiver, reached by reflection from GarnetixReferrerReceiver:
// nothing is sent anywhere; each referrer it is handed is kept in RECEIVED.
package com.adjust.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ReferrerReceiver extends BroadcastReceiver {
	public static final List<String> RECEIVED = Collections.synchronizedList(new ArrayList<String>());

	@Override
	public void onReceive(Context context, Intent intent) {
		RECEIVED.add(intent.getStringExtra("referrer"));
	}
}
