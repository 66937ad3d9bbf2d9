/*
 * Shared focus callback for both login fields: it stores each field's reported value in the
 * activity and enables the login button only while both phone and password have reported true.
 */
package tj.proj.org.aprojectemployee.activitys.login;

import android.view.View;

import tj.proj.org.aprojectemployee.views.EditTextWithTextWatcher;

class UserLoginInputListener implements EditTextWithTextWatcher.OnFocusChangeCallback {

    final UserLoginActivity activity;

    UserLoginInputListener(UserLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFocusChanged(View v, boolean hasFocus) {
        if (v == activity.pwdInput) {
            activity.pwdValid = hasFocus;
        } else if (v == activity.phoneInput) {
            activity.phoneValid = hasFocus;
        }

        boolean enabled = activity.phoneValid && activity.pwdValid;
        // setEnabled is called only when the state actually changes.
        if (activity.loginButton.isEnabled() != enabled) {
            activity.loginButton.setEnabled(enabled);
        }
    }
}
