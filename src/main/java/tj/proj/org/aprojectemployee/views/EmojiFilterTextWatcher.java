/*
 * Blocks emoji from a FilterEmojiEditText by remembering the text before each edit and putting it
 * back when an inserted chunk contains a character that hasInvalidChar rejects. The owner's
 * filtering flag marks the restoring setText, so its own change callbacks neither overwrite
 * lastText nor filter again.
 */
package tj.proj.org.aprojectemployee.views;

import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;

class EmojiFilterTextWatcher implements TextWatcher {
    final FilterEmojiEditText owner;
    EmojiFilterTextWatcher(FilterEmojiEditText filterEmojiEditText) {
        owner = filterEmojiEditText;
    }
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
        // Skipping this during the restore keeps lastText at the text from before the emoji.
        if(!owner.filtering) {
            owner.lastText = s.toString();
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if(!owner.filtering){
            if (count >= 2) {// 表情符号的字符长度最小为2
                // The inserted chunk is read from start; start 4
                // with count 2 reads characters 4 and 5.
                CharSequence input = s.subSequence(start, start + count);
                if (owner.hasInvalidChar(input.toString())) {  // 过滤掉表情符
                    // The flag is set before setText because setText calls these callbacks again
                    // synchronously.
                    owner.filtering = true;
                    owner.setText(owner.lastText);
                    CharSequence text = owner.getText();
                    if (text instanceof Spannable) {
                        Spannable spanText = (Spannable)text;
                        // The cursor is placed at the end of the restored text.
                        Selection.setSelection(spanText, text.length());
                    }
                }
            }
        }else{
            // The restoring setText's onTextChanged lands here and clears the flag, so the next
            // user edit is checked again.
            owner.filtering = false;
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
