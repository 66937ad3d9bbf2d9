/*
 * Focus callback for a RetrievePwdActivity input field: it enables the next button whenever the
 * field reports true and disables it on false.
 */
package tj.proj.org.aprojectemployee.activitys.login;

import android.view.View;

import tj.proj.org.aprojectemployee.views.EditTextWithTextWatcher;

class RetrievePwdInputListener implements EditTextWithTextWatcher.OnFocusChangeCallback {

    final RetrievePwdActivity activity;

    RetrievePwdInputListener(RetrievePwdActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFocusChanged(View v, boolean hasFocus) {
        activity.nextButton.setEnabled(hasFocus);
    }
}
