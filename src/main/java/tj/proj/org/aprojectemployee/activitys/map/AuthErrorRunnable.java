/*
 * Shows a navigation key-check failure message as a toast on the UI thread, but skips the toast
 * when the message is null or empty.
 */
package tj.proj.org.aprojectemployee.activitys.map;

import android.text.TextUtils;

class AuthErrorRunnable implements Runnable {

    final NaviInitCallback callback;
    final String message;

    AuthErrorRunnable(NaviInitCallback callback, String message) {
        this.callback = callback;
        this.message = message;
    }

    @Override
    public void run() {
        if (!TextUtils.isEmpty(message)) {
            callback.activity.showToast(message);
        }
    }

}
