/*
 * Unregisters the crop task from the activity's lifecycle listeners, then dismisses the task's
 * progress dialog, skipping the dismiss when the dialog has no window.
 */
package tj.proj.org.aprojectemployee.activitys.image;

class DismissDialogRunnable implements Runnable {
    final PictureCropAcitvity.CropTask dialogHolder;

    DismissDialogRunnable(PictureCropAcitvity.CropTask dialogHolder) {
        this.dialogHolder = dialogHolder;
    }

    @Override
    public void run() {
        dialogHolder.activity.removeLifecycleListener(dialogHolder);
        if (dialogHolder.progressDialog.getWindow() != null) {
            dialogHolder.progressDialog.dismiss();
        }
    }
}
