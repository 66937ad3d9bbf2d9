/*
 * Focus callback for the repeat-password field: it enables SetUserPwdActivity's submit button on
 * true and disables it on false, whatever the first field reported.
 */
package tj.proj.org.aprojectemployee.activitys.login;

import android.view.View;

import tj.proj.org.aprojectemployee.views.EditTextWithTextWatcher;

class SetUserPwdAgainInputListener implements
		EditTextWithTextWatcher.OnFocusChangeCallback {

	final SetUserPwdActivity activity;

	SetUserPwdAgainInputListener(SetUserPwdActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onFocusChanged(View v, boolean hasFocus) {
		activity.submitButton.setEnabled(hasFocus);
	}
}
