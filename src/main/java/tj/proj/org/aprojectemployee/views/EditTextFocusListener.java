/*
 * Shows the owner's clear view only while the field has focus and holds text, and hides it
 * otherwise. With no clearView set, it does nothing.
 */
package tj.proj.org.aprojectemployee.views;

import android.text.TextUtils;
import android.view.View;

class EditTextFocusListener implements View.OnFocusChangeListener{
    final EditTextWathcer owner;
    EditTextFocusListener(EditTextWathcer editTextWathcer) {
        owner = editTextWathcer;
    }
    @Override
    public void onFocusChange(View view, boolean b) {
        String text = owner.getText().toString();
        if (owner.clearView != null) {
            if (b && !TextUtils.isEmpty(text)) {
                // Only GONE is switched to VISIBLE and only VISIBLE to GONE, so an INVISIBLE clear
                // view is left alone.
                if (owner.clearView.getVisibility() == View.GONE) {
                    owner.clearView.setVisibility(View.VISIBLE);
                }
            } else if (owner.clearView.getVisibility() == View.VISIBLE) {
                owner.clearView.setVisibility(View.GONE);
            }
        }
    }
}
