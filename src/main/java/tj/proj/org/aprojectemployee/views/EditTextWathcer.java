/*
 * EditText that pairs with an optional clear view. Every constructor attaches the focus listener
 * and text watcher. setClearView wires the clear view's click to EditTextClearListener and sets
 * its starting visibility. clearView is package-visible, so the same-package listener classes
 * built with this view can reach it.
 */
package tj.proj.org.aprojectemployee.views;

import android.content.Context;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

public class EditTextWathcer extends EditText {
	View           clearView;
	private View.OnFocusChangeListener focusListener = new EditTextFocusListener(this);
	private TextWatcher                textWatcher   = new EditTextTextListener(this);
	private View.OnClickListener clickListener = new EditTextClearListener(this);

	public EditTextWathcer(Context ct) {
		super(ct);
		initListeners();
	}

	public EditTextWathcer(Context ct, AttributeSet attrs) {
		super(ct, attrs);
		initListeners();
	}

	public EditTextWathcer(Context ct, AttributeSet attrs, int defStyle) {
		super(ct, attrs, defStyle);
		initListeners();
	}

	private void initListeners() {
		setOnFocusChangeListener(focusListener);
		addTextChangedListener(textWatcher);
	}

	public void setClearView(View clearView) {
		// A null argument leaves any earlier clear view and its click listener as they were.
		if (clearView != null) {
			this.clearView = clearView;
			this.clearView.setOnClickListener(clickListener);

			String text = getText().toString();
			// Visible only when the field is focused and non-empty. Otherwise it is GONE, so it
			// takes no layout space.
			if (this.isFocused() && !TextUtils.isEmpty(text)) {
				clearView.setVisibility(View.VISIBLE);
			} else {
				clearView.setVisibility(View.GONE);
			}
		}
	}
}
