/*
 * Handles the update dialog being cancelled rather than answered. An optional upgrade still
 * continues into the app after the short delay, while a forced upgrade closes the welcome screen.
 */
package tj.proj.org.aprojectemployee.activitys;

import android.content.DialogInterface;

class DialogCancelListener implements DialogInterface.OnCancelListener {
	final WelcomeActivity activity;

	DialogCancelListener(WelcomeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCancel(DialogInterface arg0) {
		if (activity.upgradeOptional) {
			activity.delayedGoToMain();
		} else {
			activity.finish();
		}
	}
}
