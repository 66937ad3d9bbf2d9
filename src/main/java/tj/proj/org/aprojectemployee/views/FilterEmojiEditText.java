/*
 * EditText that adds an EmojiFilterTextWatcher in its only constructor. hasInvalidChar reports
 * whether any UTF-16 unit of a string falls outside the ranges isValidChar accepts.
 */
package tj.proj.org.aprojectemployee.views;

import android.content.Context;
import android.text.InputFilter;
import android.widget.EditText;

public class FilterEmojiEditText extends EditText {

	private int maxLength = 50;
	String lastText;
	boolean filtering;

	public FilterEmojiEditText(Context context) {
		super(context);
		installWatcher();
	}

	private void installWatcher() {
		addTextChangedListener(new EmojiFilterTextWatcher(this));
	}

	private boolean isValidChar(char c)
	{
		// A Java char is one UTF-16 unit. Surrogate halves (0xD800–0xDFFF), which encode
		// characters above U+FFFF such as most emoji, match no range here. Neither do control
		// units below 0x20 other than tab, LF and CR, nor 0xFFFE and 0xFFFF.
		if ((c == 0x0000) || (c == 0x0009) || (c == 0x000A) || (c == 0x000D)
				|| ((c >= 0x0020) && (c <= 0xD7FF))
				|| ((c >= 0xE000) && (c <= 0xFFFD))
				|| ((c >= 0x10000) && (c <= 0x10FFFF)))
			return true;
		return false;
	}

	boolean hasInvalidChar(String string)
	{
		boolean hasEmoji = false;
		char[] chars = string.toCharArray();
		// Stops at the first rejected unit. An empty string returns false.
		for (int i = 0, len = chars.length; i < len; i++) {
			char c = chars[i];
			hasEmoji = !isValidChar(c);
			if (hasEmoji) {
				break;
			}
		}
		return hasEmoji;
	}

	@Override
	public void setFilters(InputFilter[] filters) {
		super.setFilters(filters);
	}
}
