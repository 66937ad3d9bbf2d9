/*
 * Handles the server reply to SetUserPwdActivity's create-user or reset-password upload. It logs
 * the raw reply and lets the activity's handleState filter the task state. It then parses the JSON
 * into Response<Object> and, on stat 1, hands control back through startAutoLoginAndFinish.
 */
package tj.proj.org.aprojectemployee.activitys.login;

import android.util.Log;

import tj.proj.org.aprojectemployee.R;
import tj.proj.org.aprojectemployee.model.Response;
import tj.proj.org.aprojectemployee.network.ResultListener;
import tj.proj.org.aprojectemployee.network.TaskState;
import tj.proj.org.aprojectemployee.utils.JSONUtil;

class SetUserPwdRequestListener implements ResultListener {

    final SetUserPwdActivity activity;

    SetUserPwdRequestListener(SetUserPwdActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(TaskState state, String result, int code) {
        Log.i(this.activity.className, result);
        // When handleState returns false, the reply is not parsed and nothing more happens here.
        if (!activity.handleState(state, result, true)) {
            return;
        }
        Response<Object> response = JSONUtil.fromJson(result,
                new SetUserPwdResultType(this));
        // A reply that cannot be parsed comes back as null and gets a fixed error toast.
        if (response == null) {
            activity.showToast(R.string.failed_to_get_identifying_code);
            return;
        }
        // stat 0 shows the server's message and keeps the screen open; any value other than 0 or 1
        // is ignored.
        switch (response.getStat()) {
            case 0:
                activity.showToast(response.getMsg());
                break;
            case 1:
                activity.startAutoLoginAndFinish();
                break;
            default:
                break;
        }
    }
}
