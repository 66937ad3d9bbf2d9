/*
 * Handles a tap in MyProjectActivity's project list. In choose mode it ends the screen with
 * RESULT_OK; otherwise it opens ProjectDetailActivity with request code 2.
 */
package tj.proj.org.aprojectemployee.activitys.mine;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import tj.proj.org.aprojectemployee.model.ProjectListItem;

class MyProjectItemClickListener implements AdapterView.OnItemClickListener {
    final MyProjectActivity activity;

    MyProjectItemClickListener(MyProjectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tapped item is kept in activity.project, and a null item does nothing further.
        activity.project = (ProjectListItem) parent.getItemAtPosition(position);
        if (activity.project != null) {
            Intent intent = new Intent();
            // In both branches the project goes through application.putTempData under "projItemData",
            // not through the intent.
            activity.application.putTempData("projItemData", activity.project);
            if (activity.isChooseMode) {
                // setResult passes only RESULT_OK with no data intent. The chosen project is
                // reachable only through the temp data stored above.
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
            } else {
                intent.setClass(activity, ProjectDetailActivity.class);
                activity.startActivityForResult(intent, 2);
            }
        }
    }
}
