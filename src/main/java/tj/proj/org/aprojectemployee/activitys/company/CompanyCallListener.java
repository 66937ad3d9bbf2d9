/*
 * Places a phone call once the user confirms a ConfirmDialog. The call goes through only when the
 * dialog reports true and the activity holds the CALL_PHONE permission. Otherwise nothing happens
 * and no message is shown.
 */
package tj.proj.org.aprojectemployee.activitys.company;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import tj.proj.org.aprojectemployee.uis.dialogs.ConfirmDialog;

class CompanyCallListener implements ConfirmDialog.ConfirmCallback {
    final CompanyInfoActivity activity;
    final String phoneNumber;

    CompanyCallListener(CompanyInfoActivity activity, String phoneNumber) {
        this.activity = activity;
        this.phoneNumber = phoneNumber;
    }

    @Override
    public void onConfirm(boolean state) {
        if (state) {
            // ACTION_CALL dials the "tel:" URI directly, without the dialer's confirmation step,
            // which is why a granted CALL_PHONE permission is checked first.
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(
                    "tel:" + phoneNumber));
            if (activity.checkCallingOrSelfPermission(Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                activity.startActivity(intent);
            }
        }
    }
}
