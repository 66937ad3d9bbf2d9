/*
 * Confirm-dialog callback that dials the stored number directly once the user taps the positive
 * button.
 */
package tj.proj.org.aprojectemployee.activitys.distribution;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import tj.proj.org.aprojectemployee.uis.dialogs.ConfirmDialog;

class CallPhoneConfirmListener implements ConfirmDialog.ConfirmCallback {
    final DistributionDetailActivity activity;
    final String phoneNumber;

    CallPhoneConfirmListener(DistributionDetailActivity activity, String phoneNumber) {
        this.activity = activity;
        this.phoneNumber = phoneNumber;
    }

    @Override
    public void onConfirm(boolean ok) {
        if (ok) {
            // The number is prefixed with tel:, so 12345 becomes the URI tel:12345. ACTION_CALL
            // dials it without first showing the dialer.
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumber));
            // The intent is started only when CALL_PHONE is already granted. A missing permission
            // leaves the tap without effect.
            if (activity.checkCallingOrSelfPermission(Manifest.permission.CALL_PHONE) ==
                    PackageManager.PERMISSION_GRANTED) {
                activity.startActivity(intent);
            }
        }
    }
}
