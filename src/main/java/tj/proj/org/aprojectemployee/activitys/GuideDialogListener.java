/*
 * Confirmation callback for GuideActivity. A positive answer finishes the guide activity, and a
 * negative one leaves it open.
 */
package tj.proj.org.aprojectemployee.activitys;

import tj.proj.org.aprojectemployee.uis.dialogs.ConfirmDialog;

class GuideDialogListener implements ConfirmDialog.ConfirmCallback {
	final GuideActivity activity;

	GuideDialogListener(GuideActivity activity) {
		this.activity = activity;

	}

	@Override
	public void onConfirm(boolean confirmed) {
		if (confirmed) {
			activity.finish();
		}
	}
}
