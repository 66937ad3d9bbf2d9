/*
 * Click handler for the remove button of a contact row. It reads the row from the button's tag. An
 * empty row, with no name and no phone, is removed at once. A row with any text first asks the
 * user to confirm through the activity.
 */
package tj.proj.org.aprojectemployee.activitys.mine;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import tj.proj.org.aprojectemployee.R;

class RemoveContactClickListener implements View.OnClickListener {
    final ProjectDetailActivity activity;

    RemoveContactClickListener(ProjectDetailActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        View wParent = (View) v.getTag();
        EditText contactName = (EditText) wParent.findViewById(R.id.remove_contact_name);
        EditText contactTel = (EditText) wParent.findViewById(R.id.remove_contact_tel);
        CharSequence vName = contactName.getText();
        CharSequence vMobile = contactTel.getText();
        // Both fields must be empty to skip the dialog; one filled field is enough to ask.
        if (TextUtils.isEmpty(vName) && TextUtils.isEmpty(vMobile)) {
            activity.contactGroup.removeView(wParent);
        } else {
            activity.confirmRemoveContact(wParent, vName.toString(), vMobile.toString());
        }
    }
}
