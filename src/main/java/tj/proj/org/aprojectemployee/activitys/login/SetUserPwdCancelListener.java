/*
 * Confirm-dialog callback for SetUserPwdActivity. A confirm sets RESULT_CANCELED and finishes the
 * activity; a decline leaves the screen open.
 */
package tj.proj.org.aprojectemployee.activitys.login;

import android.app.Activity;

import tj.proj.org.aprojectemployee.uis.dialogs.ConfirmDialog;

class SetUserPwdCancelListener implements ConfirmDialog.ConfirmCallback {

	final SetUserPwdActivity activity;

	SetUserPwdCancelListener(SetUserPwdActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onConfirm(boolean confirm) {
		if (confirm) {
			activity.setResult(Activity.RESULT_CANCELED);
			activity.finish();
		}
	}
}
