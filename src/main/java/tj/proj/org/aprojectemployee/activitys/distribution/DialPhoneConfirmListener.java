/*
 * Asks for confirmation on the finished-distribution screen, then places a phone call to the
 * stored number. When the user confirms, it builds an ACTION_CALL intent with a tel: URI. It
 * starts that intent only if the CALL_PHONE permission is granted. On cancel or without the
 * permission, nothing happens.
 */
package tj.proj.org.aprojectemployee.activitys.distribution;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import tj.proj.org.aprojectemployee.uis.dialogs.ConfirmDialog;

/**
 * <p/>
 * Description:配送拨打电话确认弹出框回调.
 */
class DialPhoneConfirmListener implements ConfirmDialog.ConfirmCallback {
    final FinishedDistributionActivity activity;
    final String phoneNumber;

    DialPhoneConfirmListener(FinishedDistributionActivity finishedDistributionActivity, String str) {
        activity = finishedDistributionActivity;
        phoneNumber = str;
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
