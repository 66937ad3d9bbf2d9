/*
 * Confirm callback for the delete dialog in ProjectDetailActivity. On confirm it sends the delete
 * request for the current project's id, and the reply comes back with tag 2.
 */
package tj.proj.org.aprojectemployee.activitys.mine;

import tj.proj.org.aprojectemployee.uis.dialogs.ConfirmDialog;

class DeleteProjectConfirmListener implements ConfirmDialog.ConfirmCallback {
    final ProjectDetailActivity activity;

    DeleteProjectConfirmListener(ProjectDetailActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onConfirm(boolean confirm) {
        if (confirm) {
            activity.deleteProject(activity.projectItem.getId());
        }
    }
}
