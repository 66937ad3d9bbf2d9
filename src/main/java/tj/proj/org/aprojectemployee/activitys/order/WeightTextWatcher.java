/*
 * Trims the weight text after each edit rather than filtering keys, so pasted text is cut too.
 */
package tj.proj.org.aprojectemployee.activitys.order;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Keeps the amount typed into the weight field to one decimal place, the precision the form shows
 * it with.
 */
class WeightTextWatcher implements TextWatcher {
    final SubmitOrderActivity activity;

    WeightTextWatcher(SubmitOrderActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        int dot = s.toString().indexOf('.');
        // Example: "12.345" has its dot at 2 and length 6 > 4, so the characters from index 4 go,
        // leaving "12.3". The deletion calls the watcher again, which then finds nothing to cut.
        if (dot >= 0 && s.length() > dot + 2) {
            s.delete(dot + 2, s.length());
        }
    }
}
