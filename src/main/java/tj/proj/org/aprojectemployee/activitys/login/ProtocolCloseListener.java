/*
 * Click listener that closes ProtocolActivity by calling finish, with no result set, whichever
 * view it is attached to.
 */
package tj.proj.org.aprojectemployee.activitys.login;

import android.view.View;

class ProtocolCloseListener implements View.OnClickListener {

    final ProtocolActivity activity;

    ProtocolCloseListener(ProtocolActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
