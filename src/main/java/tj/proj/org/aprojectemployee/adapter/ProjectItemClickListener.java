/*
 * Opens ProjectDetailActivity for result (request code 3) for the tapped project row. The row's
 * ProjectListItem is handed over through application temp data under "projItemData".
 */
package tj.proj.org.aprojectemployee.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import tj.proj.org.aprojectemployee.AProjectApplication;
import tj.proj.org.aprojectemployee.activitys.mine.ProjectDetailActivity;

class ProjectItemClickListener implements View.OnClickListener{
    final ProjectListAdapter adapter;

    ProjectItemClickListener(ProjectListAdapter projectListAdapter) {
        adapter = projectListAdapter;
    }

    @Override
    public void onClick(View v) {
        ((AProjectApplication) adapter.context.getApplicationContext()).putTempData("projItemData", v.getTag());
        Intent intent = new Intent(adapter.context, ProjectDetailActivity.class);
        intent.putExtra("isFromOrderProjet", true);
        ((Activity) adapter.context).startActivityForResult(intent, 3);
    }
}
