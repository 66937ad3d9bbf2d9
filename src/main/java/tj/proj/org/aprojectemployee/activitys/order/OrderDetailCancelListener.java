/*
 * Confirm-dialog callback for cancelling an order. On OK it calls cancelOrder only when the
 * activity's remark input has text; an empty remark shows a toast instead, and a Cancel answer
 * does nothing.
 */
package tj.proj.org.aprojectemployee.activitys.order;

import android.text.TextUtils;

import tj.proj.org.aprojectemployee.uis.dialogs.ConfirmDialog;

class OrderDetailCancelListener implements ConfirmDialog.ConfirmCallback {
    OrderDetailCancelListener(OrderDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConfirm(boolean isOk) {
        if (isOk) {
            if (!TextUtils.isEmpty(this.activity.remarkInput.getText())) {
                this.activity.cancelOrder();
            } else {
                activity.showToast("取消理由不能为空!");
            }
        }
    }

    final OrderDetailActivity activity;
}
