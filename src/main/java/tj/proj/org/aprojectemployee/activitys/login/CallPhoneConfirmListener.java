/*
 * When the user confirms the dialog, this callback starts an ACTION_CALL intent to a fixed tel:
 * number for FastRegisterActivity; declining does nothing.
 */
package tj.proj.org.aprojectemployee.activitys.login;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import tj.proj.org.aprojectemployee.uis.dialogs.ConfirmDialog;

class CallPhoneConfirmListener implements ConfirmDialog.ConfirmCallback {

    final FastRegisterActivity activity;

    CallPhoneConfirmListener(FastRegisterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConfirm(boolean confirm) {
        if (confirm) {
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
                    + "4000000000"));
            // The call starts only if CALL_PHONE is already granted. Otherwise the confirmation
            // does nothing and no permission is requested here.
            if (activity.checkCallingOrSelfPermission(Manifest.permission.CALL_PHONE)
                    == PackageManager.PERMISSION_GRANTED) {
                activity.startActivity(intent);
            }
        }
    }
}
