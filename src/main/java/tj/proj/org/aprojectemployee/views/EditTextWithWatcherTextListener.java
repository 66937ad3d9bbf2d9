/*
 * After each edit of an EditTextWithTextWatcher, validates the full text and reports the result
 * through focusCallback, passing the owner as the view. It then toggles the clear view by whether
 * text remains. When the text becomes empty, it also calls clearListener.onClear.
 */
package tj.proj.org.aprojectemployee.views;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

class EditTextWithWatcherTextListener implements TextWatcher {
    final EditTextWithTextWatcher owner;
    EditTextWithWatcherTextListener(EditTextWithTextWatcher editTextWithTextWatcher) {
        owner = editTextWithTextWatcher;
    }
    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        String text = editable.toString();
        // Validation runs on every edit, not only on focus loss, so the callback may fire many
        // times while typing.
        boolean isPass = owner.validate(text);
        if(owner.focusCallback != null){
            owner.focusCallback.onFocusChanged(owner,isPass);
        }
        if(owner.clearView != null){
            if(!TextUtils.isEmpty(editable.toString())){
                if(owner.clearView.getVisibility() == View.GONE){
                    owner.clearView.setVisibility(View.VISIBLE);
                }
            }else{
                if(owner.clearView.getVisibility() == View.VISIBLE){
                    owner.clearView.setVisibility(View.GONE);
                }
                // This branch sits inside the clearView check, so a field without a clear view
                // never reports clearing. It fires on any edit that leaves the field empty, not
                // only on clear-button taps.
                if(owner.clearListener != null){
                    owner.clearListener.onClear();
                }
            }
        }
    }
}
