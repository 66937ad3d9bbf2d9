/*
 * After the call dialog is confirmed, dials the stored number directly, but only when CALL_PHONE
 * permission is granted.
 */
package tj.proj.org.aprojectemployee.activitys.company;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import tj.proj.org.aprojectemployee.uis.dialogs.ConfirmDialog;

class PhoneCallConfirmListener implements ConfirmDialog.ConfirmCallback {
    final CompanyDetailActivity activity;
    final String phoneNumber;
    PhoneCallConfirmListener(CompanyDetailActivity activity, String phoneNumber) {
        this.activity = activity;
        this.phoneNumber = phoneNumber;
    }

    @Override
    public void onConfirm(boolean callPhone) {
        // A false argument, when the user declines, does nothing.
        if (callPhone) {
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumber));
            // Without the permission the intent is not started and nothing happens.
            if (activity.checkCallingOrSelfPermission(Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED)
                activity.startActivity(intent);
        }
    }
}
