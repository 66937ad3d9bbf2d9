/*
 * An untitled dialog with one line of text, preset to the loading_data string and replaceable by
 * resource id or plain text.
 */
package tj.proj.org.aprojectemployee.uis.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import tj.proj.org.aprojectemployee.R;

public class WaitingDialog extends Dialog {
    private TextView messageText;

    public WaitingDialog(Context context) {
        super(context, R.style.DialogStyle);
        // Must come before setContentView, since Android rejects window features requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.waiting_dialog_layout);
        messageText = ((TextView) findViewById(R.id.left_textView));
        messageText.setText(R.string.loading_data);
    }

    public void setMessageText(int id) {
        messageText.setText(id);
    }

    public void setMessageText(String message) {
        messageText.setText(message);
    }
}
