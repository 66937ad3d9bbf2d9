/*
 * Focus callback for the first password field: it enables SetUserPwdActivity's submit button on
 * true and disables it on false, whatever the other field reported.
 */
package tj.proj.org.aprojectemployee.activitys.login;

import android.view.View;

import tj.proj.org.aprojectemployee.views.EditTextWithTextWatcher;

class SetUserPwdInputListener implements
		EditTextWithTextWatcher.OnFocusChangeCallback {

	final SetUserPwdActivity activity;

	SetUserPwdInputListener(SetUserPwdActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onFocusChanged(View v, boolean hasFocus) {
		activity.submitButton.setEnabled(hasFocus);
	}
}
