/*
 * Handles the prompt shown when the network type is neither -1 nor 1. Confirming starts the
 * download. Declining continues after a delay when the upgrade is optional, or finishes the
 * activity when it is forced.
 */
package tj.proj.org.aprojectemployee.activitys;

import tj.proj.org.aprojectemployee.uis.dialogs.ConfirmDialog;

class WelcomeUpdateListener implements ConfirmDialog.ConfirmCallback {
	final WelcomeActivity activity;

	WelcomeUpdateListener(WelcomeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onConfirm(boolean confirmed) {
		if (confirmed) {
			activity.startDownload();
		} else {
			if (activity.upgradeOptional) {
				activity.delayedGoToMain();
			} else {
				activity.finish();
			}
		}
	}
}
