package tj.proj.org.aprojectemployee.views;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import tj.proj.org.aprojectemployee.R;

class EditTextWithWatcherValidationListener implements TextWatcher {
    final EditTextWithTextWatcher owner;
    EditTextWithWatcherValidationListener(EditTextWithTextWatcher editTextWithTextWatcher) {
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

        // Unlike the focus listener, the red border appears at once on any failing edit, including
        // empty text if validate rejects it. onFocusChanged gets a null view here, so callbacks must
        // not rely on it.
        if(!owner.validate(editable.toString())){
            owner.setBackgroundResource(R.drawable.red_rect_shape);
            if (owner.focusCallback != null) {
                owner.focusCallback.onFocusChanged(null,false);
            }
        }else{
            owner.setBackgroundResource(android.R.color.transparent);
            if (owner.focusCallback != null) {
                owner.focusCallback.onFocusChanged(null,true);
            }
        }
        // The clear button follows the text alone, regardless of focus; no onClear is fired
        // here.
        if(owner.clearView != null){
            if(!TextUtils.isEmpty(editable.toString())){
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
