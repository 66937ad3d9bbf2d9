/*
 * Deletes the adapter's selected messages once the user confirms the delete dialog opened from
 * MessageFragment.
 */
package tj.proj.org.aprojectemployee.fragments;

import tj.proj.org.aprojectemployee.uis.dialogs.ConfirmDialog;

class DeleteConfirmListener implements ConfirmDialog.ConfirmCallback {
    final MessageFragment f;

    DeleteConfirmListener(MessageFragment f) {
        this.f = f;
    }

    @Override
    public void onConfirm(boolean confirm) {
        // Cancel leaves the selection and the list unchanged.
        if (confirm) {
            f.adapter.deleteSelected();
        }
    }
}
