package tj.proj.org.aprojectemployee.views;

import android.text.TextUtils;
import android.view.View;

import tj.proj.org.aprojectemployee.R;

class EditTextWithWatcherFocusListener implements View.OnFocusChangeListener{
    final EditTextWithTextWatcher owner;
    EditTextWithWatcherFocusListener(EditTextWithTextWatcher editTextWithTextWatcher) {
        owner = editTextWithTextWatcher;
    }
    @Override
    public void onFocusChange(View view, boolean b) {
        String text = owner.getText().toString();
        boolean isPass = owner.validate(text);
        // The red border appears only when the text fails validate, the field has lost focus, and it
        // is non-empty. While focused or empty, the background stays transparent, so nothing is
        // flagged mid-typing.
        if(!isPass){
            if(!b && !TextUtils.isEmpty(text)){
                owner.setBackgroundResource(R.drawable.red_rect_shape);
            }else{
                owner.setBackgroundResource(android.R.color.transparent);
            }
        }else{
            owner.setBackgroundResource(android.R.color.transparent);
        }
        // Reported on every focus change, gained or lost, with the focused view.
        if(owner.focusCallback != null){
            owner.focusCallback.onFocusChanged(view,isPass);
        }
        if(owner.clearView != null){
            // The clear button shows only while focused with non-empty text.
            if(b && !TextUtils.isEmpty(text)){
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
