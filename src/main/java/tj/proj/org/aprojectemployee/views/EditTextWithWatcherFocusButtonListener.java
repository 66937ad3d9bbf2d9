/*
 * Ties the clear view of an EditTextWithTextWatcher to focus. The view is shown when the field
 * gains focus with text in it and hidden when focus leaves or the field is empty. It changes no
 * background and calls no callback.
 */
package tj.proj.org.aprojectemployee.views;

import android.text.TextUtils;
import android.view.View;

class EditTextWithWatcherFocusButtonListener implements View.OnFocusChangeListener{
    final EditTextWithTextWatcher owner;
    EditTextWithWatcherFocusButtonListener(EditTextWithTextWatcher editTextWithTextWatcher) {
        owner = editTextWithTextWatcher;
    }
    @Override
    public void onFocusChange(View view, boolean b) {
        String text = owner.getText().toString();
        if(owner.clearView != null){
            // Only GONE and VISIBLE are switched, so an INVISIBLE clear view stays as it is.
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
