/*
 * Handles the remove control in a NewProjectActivity contact row. The tapped view's tag holds the
 * row, and the row's name and phone fields decide whether to remove it at once or ask first.
 */
package tj.proj.org.aprojectemployee.activitys.mine;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import tj.proj.org.aprojectemployee.R;

class ContactRowClickListener implements View.OnClickListener {
    final NewProjectActivity activity;

    ContactRowClickListener(NewProjectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The tag must hold the row view. Otherwise the cast or the findViewById lookups fail.
        View rowView = (View) v.getTag();
        EditText contactName = (EditText) rowView.findViewById(R.id.remove_contact_name);
        EditText contactTel = (EditText) rowView.findViewById(R.id.remove_contact_tel);
        CharSequence name = contactName.getText();
        CharSequence tel = contactTel.getText();

        // A row with both fields empty is dropped without a dialog. Otherwise confirmRemoveContact
        // gets both texts.
        if (TextUtils.isEmpty(name) && TextUtils.isEmpty(tel)) {
            activity.contactGroup.removeView(rowView);
        } else {
            activity.confirmRemoveContact(rowView, name.toString(), tel.toString());
        }
    }
}
