/*
 * Toggles the owner's clear view after every text edit, regardless of focus. The view is visible
 * when the text is non-empty and gone when it is empty. The before and on-change callbacks are
 * empty because only the final text is checked.
 */
package tj.proj.org.aprojectemployee.views;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

class EditTextTextListener implements TextWatcher {
    final EditTextWathcer owner;
    EditTextTextListener(EditTextWathcer editTextWathcer) {
        owner = editTextWathcer;
    }
    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        if(owner.clearView != null){
            if(!TextUtils.isEmpty(editable.toString())){
                // Only GONE and VISIBLE are switched, so an INVISIBLE state set elsewhere
                // persists.
                if(owner.clearView.getVisibility() == View.GONE){
                    owner.clearView.setVisibility(View.VISIBLE);
                }
            }else{
                if(owner.clearView.getVisibility() == View.VISIBLE){
                    owner.clearView.setVisibility(View.GONE);
                }

            }
        }
    }
}
