/*
 * Empties the owning EditTextWathcer when its clear view is clicked, by setting its text to an
 * empty string.
 */
package tj.proj.org.aprojectemployee.views;

import android.view.View;

class EditTextClearListener implements View.OnClickListener{
    final EditTextWathcer owner;
    EditTextClearListener(EditTextWathcer editTextWathcer) {
        owner = editTextWathcer;
    }
    @Override
    public void onClick(View view) {
        owner.setText("");
    }
}
