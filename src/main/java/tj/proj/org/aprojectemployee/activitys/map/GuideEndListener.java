/*
 * Closes the guidance screen when the navigation SDK reports that guidance has ended, showing an
 * end toast and finishing BNDemoGuideActivity. Other action notifications are ignored.
 */
package tj.proj.org.aprojectemployee.activitys.map;

import com.baidu.navisdk.adapter.BNRouteGuideManager;

/**
 * 导航过程中的 监听UI变化事件
 */
class GuideEndListener implements BNRouteGuideManager.OnNavigationListener {

    final BNDemoGuideActivity activity;

    GuideEndListener(BNDemoGuideActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onNaviGuideEnd() {
        activity.showToast("结束导航");
        activity.finish();
    }

    @Override
    public void notifyOtherAction(int actionType, int arg1, int arg2, Object obj) {

    }

}
