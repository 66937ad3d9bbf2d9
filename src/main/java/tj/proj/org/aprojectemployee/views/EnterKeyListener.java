package tj.proj.org.aprojectemployee.views;

import android.view.KeyEvent;
import android.widget.TextView;

/**
 * Returning true consumes the Enter key, so the editor takes no further action. Other keys and
 * actions return false and proceed normally.
 */
class EnterKeyListener implements TextView.OnEditorActionListener {
    final MaxLengthTextWatcher owner;
    EnterKeyListener(MaxLengthTextWatcher maxLengthTextWatcher) {
        owner = maxLengthTextWatcher;
    }
    @Override
    public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        // keyEvent is null when the action comes from the soft keyboard's action button
        if (keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            return true;
        }
        return false;
    }
}
