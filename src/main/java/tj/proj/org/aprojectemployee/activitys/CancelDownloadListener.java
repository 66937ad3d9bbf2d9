/*
 * Handles the answer to the cancel-download confirmation that WelcomeActivity shows from its
 * cancel icon.
 */
package tj.proj.org.aprojectemployee.activitys;

import android.content.Intent;

import tj.proj.org.aprojectemployee.services.DownLoadFileService;
import tj.proj.org.aprojectemployee.uis.dialogs.ConfirmDialog;

class CancelDownloadListener implements ConfirmDialog.ConfirmCallback {
	final WelcomeActivity activity;

	CancelDownloadListener(WelcomeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onConfirm(boolean confirmed) {
		// Declining does nothing, so the download keeps going. Confirming hands the cancel action
		// to DownLoadFileService through startService, the same way the download itself was
		// started.
		if (confirmed) {
			Intent intent = new Intent(activity, DownLoadFileService.class);
			intent.setAction("intent_cancel_download");
			activity.startService(intent);
		}
	}
}
