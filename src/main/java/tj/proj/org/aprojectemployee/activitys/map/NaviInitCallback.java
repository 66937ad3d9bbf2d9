/*
 * Records the navigation SDK's init outcome in two MapGuideActivity flags and reports key-check
 * failures on screen.
 */
package tj.proj.org.aprojectemployee.activitys.map;

import com.baidu.navisdk.adapter.BaiduNaviManager;

class NaviInitCallback implements BaiduNaviManager.NaviInitListener {

    final MapGuideActivity activity;

    NaviInitCallback(MapGuideActivity activity) {
        this.activity = activity;
    }

    /**
     * Both outcome callbacks set both flags: naviInitialized means init has finished and
     * naviEngineReady says whether it succeeded. initStart changes neither flag.
     */
    @Override
    public void initFailed() {
        activity.naviInitialized = true;
        activity.naviEngineReady = false;
    }

    @Override
    public void initStart() {
    }

    @Override
    public void initSuccess() {
        activity.naviInitialized = true;
        activity.naviEngineReady = true;
    }

    @Override
    public void onAuthResult(int status, String msg) {
        // Status 0 passes silently. Any other status builds a message and posts AuthErrorRunnable
        // with runOnUiThread, so the toast is shown on the UI thread.
        if (status != 0) {
            String result = "key校验失败, " + msg;
            activity.runOnUiThread(new AuthErrorRunnable(this, result));
        }
    }

}
