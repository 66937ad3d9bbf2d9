/*
 * Click handler for the add button in the top contact block of ProjectDetailActivity. It appends
 * one empty, removable contact row for the user to fill in.
 */
package tj.proj.org.aprojectemployee.activitys.mine;

import android.view.View;

class AddContactClickListener implements View.OnClickListener {
    final ProjectDetailActivity activity;

    AddContactClickListener(ProjectDetailActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.addContactRow(null);
    }
}
