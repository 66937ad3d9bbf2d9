package tj.proj.org.aprojectemployee.uis;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

/**
 * Suggestions appear even for empty text, because filtering is always allowed and runs again on
 * every focus change.
 */
public class CustomAutoCompleteTextView extends AutoCompleteTextView {

	public CustomAutoCompleteTextView(Context context) {
		super(context);
	}

	// always allow filtering, regardless of the typed text length
	@Override
	public boolean enoughToFilter() {
		return true;
	}

	public CustomAutoCompleteTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomAutoCompleteTextView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	// re-run the filter on the current text whenever the focus changes
	@Override
	protected void onFocusChanged(boolean focused, int direction,
			Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		// Key code 0 is passed because this filtering is not triggered by a key press.
		performFiltering(getText(), 0);
	}
}
