/*
 * Caps an EditText's text at maxLength, as measured by DateUtil2.getLength on previousText,
 * cutting at the index that DateUtil2.getCutIndex returns. Any exception in that step is reported
 * to CrashHandler and not thrown. When maxLines is positive and reached, it also installs an
 * EnterKeyListener on the field.
 */
package tj.proj.org.aprojectemployee.views;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import tj.proj.org.aprojectemployee.CrashHandler;
import tj.proj.org.aprojectemployee.utils.DateUtil2;

public class MaxLengthTextWatcher implements TextWatcher {
	/**
	 * Defaults to 20 and is replaced by the constructor's argument.
	 */
	private int maxLength = 20;

	private CharSequence previousText;
	public EditText editText;
    /**
     * With 0, the line-count step in afterTextChanged is skipped.
     */
    private int maxLines = 0;
	public MaxLengthTextWatcher(int maxLen, EditText editText) {
        this.editText = editText;
		maxLength = maxLen;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		this.previousText = s;
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable arg0) {
			try {
				if (DateUtil2.getLength(previousText.toString()) > maxLength) {
					// Deletes from one before the cut index to the end; for example, a cut index
					// of 21 keeps the first 20 characters.
					arg0.delete(DateUtil2.getCutIndex(previousText.toString(), maxLength) - 1, arg0.length());
					editText.setText(arg0);
					editText.setSelection(arg0.length());
				}
			}catch (Exception e){
				CrashHandler.getInstance().reportCrash(e,getClass());
			}

        if(maxLines > 0){
            if(editText.getLineCount() >= maxLines){
                // setOnEditorActionListener replaces any earlier editor action listener, and a new
                // one is set on each edit while at the line limit.
                editText.setOnEditorActionListener(new EnterKeyListener(this));
            }
        }
	}

}
