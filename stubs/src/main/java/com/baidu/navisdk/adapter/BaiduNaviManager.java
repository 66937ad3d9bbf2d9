// Stand-in for the Baidu navigation SDK's BaiduNaviManager (a closed vendor SDK, not on Maven Central; the
// real one runs a native route engine). init reports success on the main thread when the SDK folder
// exists; launchNavigator plans no real route: given a start and an end node at two different points it
// reports a planned route (onJumpToNavigator), otherwise that planning failed, on the main thread.
package com.baidu.navisdk.adapter;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.util.List;

public class BaiduNaviManager {

    public interface NaviInitListener {
        void onAuthResult(int status, String msg);

        void initStart();

        void initSuccess();

        void initFailed();
    }

    public interface RoutePlanListener {
        void onJumpToNavigator();

        void onRoutePlanFailed();
    }

    private static final BaiduNaviManager instance = new BaiduNaviManager();

    public static BaiduNaviManager getInstance() {
        return instance;
    }

    /**
     * Ignores the path; the real SDK loads its native libraries from it.
     */
    public void setNativeLibraryPath(String path) {
    }

    /** ttsCallback: the app passes null. */
    public void init(Activity activity, String sdcardRoot, String appFolderName,
                     final NaviInitListener listener, Object ttsCallback) {
        // Only checks that the folder exists: no authorisation runs, so onAuthResult is never
        // called and ttsCallback is unused.
        final boolean ok = sdcardRoot != null && appFolderName != null
                && new File(sdcardRoot, appFolderName).isDirectory();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.initStart();
                if (ok) {
                    listener.initSuccess();
                } else {
                    listener.initFailed();
                }
            }
        });
    }

    public void launchNavigator(Activity activity, List<BNRoutePlanNode> nodes, int preference,
                                boolean isGPSNav, final RoutePlanListener listener) {
        // activity, preference and isGPSNav are ignored; the real navigator plans the route by the
        // preference.
        final boolean planned = nodes != null && nodes.size() >= 2
                && (nodes.get(0).getLatitude() != nodes.get(nodes.size() - 1).getLatitude()
                || nodes.get(0).getLongitude() != nodes.get(nodes.size() - 1).getLongitude());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (planned) {
                    listener.onJumpToNavigator();
                } else {
                    listener.onRoutePlanFailed();
                }
            }
        });
    }
}
