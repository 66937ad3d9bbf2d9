/*
 * Opens CompanyDetailActivity for the Supplier tapped in MyFollowActivity's list and keeps that
 * Supplier in activity.selectedItem.
 */
package tj.proj.org.aprojectemployee.activitys.mine;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import tj.proj.org.aprojectemployee.activitys.company.CompanyDetailActivity;
import tj.proj.org.aprojectemployee.model.Supplier;

class MyFollowItemClickListener implements AdapterView.OnItemClickListener {
    final MyFollowActivity activity;

    MyFollowItemClickListener(MyFollowActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        activity.selectedItem = (Supplier) parent.getItemAtPosition(position);
        // A null item leaves selectedItem null and starts nothing.
        if (activity.selectedItem != null) {
            Intent intent = new Intent(activity, CompanyDetailActivity.class);
            intent.putExtra("item", activity.selectedItem);
            // The supplier travels as the "item" extra, and activity.pageStart is used as the
            // request code for the returned result.
            activity.startActivityForResult(intent, activity.pageStart);
        }
    }
}
