/*
 * Handles the update dialog's buttons. Upgrade goes through the network check before downloading.
 * The other button enters the app after a short delay when the upgrade is optional, or closes the
 * welcome screen when it is forced.
 */
package tj.proj.org.aprojectemployee.activitys;

import tj.proj.org.aprojectemployee.uis.dialogs.ConfirmDialog;

class WelcomeConfirmListener implements ConfirmDialog.ConfirmCallback {
	final WelcomeActivity activity;

	WelcomeConfirmListener(WelcomeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onConfirm(boolean confirmed) {
		if (confirmed) {
			activity.checkNetworkThenDownload();
		} else {
			if (activity.upgradeOptional) {
				activity.delayedGoToMain();
			} else {
				activity.finish();
			}
		}
	}
}
