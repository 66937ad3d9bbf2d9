/*
 * Asks for confirmation on the finished-distribution screen, then dials the stored number. Only a
 * positive answer builds an ACTION_CALL intent for a tel: URI. The intent is started only when the
 * CALL_PHONE permission is granted. Otherwise the dialog's result is dropped without feedback.
 */
package tj.proj.org.aprojectemployee.activitys.distribution;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import tj.proj.org.aprojectemployee.uis.dialogs.ConfirmDialog;

/**
 * <p/>
 * Description:已配送拨打电话确认弹出框回调.
 */
class PhoneCallConfirmListener implements ConfirmDialog.ConfirmCallback {
    final FinishedDistributionActivity activity;
    final String phoneNumber;

    PhoneCallConfirmListener(FinishedDistributionActivity finishedDistributionActivity, String phoneNumber) {
        this.activity = finishedDistributionActivity;
        this.phoneNumber = phoneNumber;
    }

    @Override
    public void onConfirm(boolean ok) {
        if (ok) {
            Intent intent = new Intent("android.intent.action.CALL", Uri.parse("tel:" + phoneNumber));
            if (activity.checkCallingOrSelfPermission(Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                activity.startActivity(intent);
            }
        }
    }
}
