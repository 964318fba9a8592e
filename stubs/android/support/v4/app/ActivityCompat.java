// Stand-in for the support library's ActivityCompat (support-v4 r7 lacks the runtime-permission API):
// the called member only, handed on to the framework's Activity.requestPermissions.
package android.support.v4.app;

import android.app.Activity;
import android.support.v4.content.ContextCompat;

public class ActivityCompat extends ContextCompat {
	public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
		// This always calls the framework method; the support library falls back below API 23.
		activity.requestPermissions(permissions, requestCode);
	}
}
