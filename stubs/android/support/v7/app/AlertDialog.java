// Stand-in for the appcompat-v7 AlertDialog, which no served package has; the code only holds it as a field type.
package android.support.v7.app;

import android.content.Context;

/**
 * This extends the framework AlertDialog, whereas appcompat's AlertDialog is an AppCompatDialog.
 */
public class AlertDialog extends android.app.AlertDialog {
	protected AlertDialog(Context context) {
		super(context);
	}
}
