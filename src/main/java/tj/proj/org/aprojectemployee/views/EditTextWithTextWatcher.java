/*
 * EditText whose constructors attach nothing. Listeners are bound only when setupValidation or
 * setupClear is called. Each setup method stores the type, focus callback and clear view, then
 * binds either the validation pair or the clear pair of listeners, which are built with this view
 * and can read those package-visible fields. validate maps validationType to a ValidationUtil
 * check. Calling a setup method again replaces the focus listener but adds another text watcher,
 * because addTextChangedListener appends.
 */
package tj.proj.org.aprojectemployee.views;

import android.content.Context;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

import tj.proj.org.aprojectemployee.utils.ValidationUtil;

public class EditTextWithTextWatcher extends EditText {

	OnFocusChangeCallback                 focusCallback;
	View clearView;
	private View.OnClickListener clearClickListener = new EditTextWithWatcherClearListener(this);

	OnClearListener clearListener;
	// 256: phone number, 257: password, 258: alphanumeric password, -1: no validation
	private int                       validationType         = 256;
	private View.OnFocusChangeListener validateFocusListener = new EditTextWithWatcherFocusListener(this);
	private View.OnFocusChangeListener clearFocusListener    = new EditTextWithWatcherFocusButtonListener(this);
	/**
	 * The validation pair uses EditTextWithWatcherTextListener. The clear pair, clearTextWatcher,
	 * uses EditTextWithWatcherValidationListener.
	 */
	private TextWatcher validateTextWatcher    = new EditTextWithWatcherTextListener(this);
	private TextWatcher clearTextWatcher       = new EditTextWithWatcherValidationListener(this);

	public EditTextWithTextWatcher(Context ct) {
		super(ct);
	}

	public EditTextWithTextWatcher(Context ct, AttributeSet attrs) {
		super(ct, attrs);
	}

	public EditTextWithTextWatcher(Context ct, AttributeSet attrs, int defStyle) {
		super(ct, attrs, defStyle);
	}

	private void bindValidation() {
		// Type -1 binds nothing. The clear view gets no click listener and keeps its current
		// visibility, though the setup method has already stored the type, callback and view.
		if (validationType == -1)
			return;

		setOnFocusChangeListener(validateFocusListener);
		addTextChangedListener(validateTextWatcher);

		if (clearView != null) {
			clearView.setOnClickListener(clearClickListener);
			String text = getText().toString();
			// Starting visibility: shown only when focused with text, GONE in every other case.
			if (this.isFocused()) {
				if (!TextUtils.isEmpty(text))
					clearView.setVisibility(View.VISIBLE);
				else
					clearView.setVisibility(View.GONE);
			} else {
				clearView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Any type other than 256, 257 or 258 (the search box's 0) checks nothing and passes.
	 */
	boolean validate(String text) {
		boolean result = false;
		// Example: type 257 returns isValidPassword(text), and type 0 returns true without reading
		// text.
		switch (validationType) {
			case 256:
				result = ValidationUtil.isPhoneNumber(text);
				break;

			case 257:
				result = ValidationUtil.isValidPassword(text);
				break;

			case 258:
				result = ValidationUtil.isAlphanumericPassword(text);
				break;

			default:
				result = true;
				break;
		}
		return result;
	}

	private void bindClear() {
		if (validationType == -1)
			return;

		// Same -1 guard and visibility rule as bindValidation, but with the clear-mode focus
		// listener and watcher.
		setOnFocusChangeListener(clearFocusListener);
		addTextChangedListener(clearTextWatcher);

		if (clearView != null) {
			String text = getText().toString();
			if (this.isFocused()) {
				if (!TextUtils.isEmpty(text))
					clearView.setVisibility(View.VISIBLE);
				else
					clearView.setVisibility(View.GONE);
			} else {
				clearView.setVisibility(View.GONE);
			}

			clearView.setOnClickListener(clearClickListener);
		}
	}

	public void setupValidation(int validationType, View clearView, OnFocusChangeCallback callback) {
		// Fields are stored before binding because bindValidation reads validationType and
		// clearView.
		this.validationType = validationType;
		this.focusCallback = callback;
		this.clearView = clearView;
		bindValidation();
	}

	public void setOnClearListener(OnClearListener listener) {
		this.clearListener = listener;
	}

	public void setupClear(int validationType, View clearView, OnFocusChangeCallback callback) {
		this.validationType = validationType;
		this.focusCallback = callback;
		this.clearView = clearView;

		bindClear();
	}

	public interface OnFocusChangeCallback {
		void onFocusChanged(View view, boolean hasFocus);
	}

	public interface OnClearListener {
		void onClear();
	}
}
