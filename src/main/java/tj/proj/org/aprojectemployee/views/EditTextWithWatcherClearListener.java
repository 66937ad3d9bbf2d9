/*
 * Sets the owning EditTextWithTextWatcher's text to an empty string when its clear view is
 * clicked.
 */
package tj.proj.org.aprojectemployee.views;

import android.view.View;

class EditTextWithWatcherClearListener implements View.OnClickListener{
    final EditTextWithTextWatcher owner;
    EditTextWithWatcherClearListener(EditTextWithTextWatcher editTextWithTextWatcher) {
        owner = editTextWithTextWatcher;
    }
    @Override
    public void onClick(View view) {
        // setText runs any attached TextWatcher, just as typed input does.
        owner.setText("");
    }
}
