/*
 * Hosts the Baidu turn-by-turn guidance screen: BNRouteGuideManager builds the content view in
 * onCreate, and each lifecycle callback shown here is forwarded to that singleton. A
 * BNRoutePlanNode passed in the launching intent is kept so showRouteNodeLayer can pin it on the
 * guidance map. A main-looper GuideMessageHandler is created in onCreate and receives message 1
 * five seconds after each resume.
 */
package tj.proj.org.aprojectemployee.activitys.map;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.baidu.navisdk.adapter.BNRouteGuideManager;
import com.baidu.navisdk.adapter.BNRoutePlanNode;

import java.util.ArrayList;
import java.util.List;

import tj.proj.org.aprojectemployee.R;
import tj.proj.org.aprojectemployee.activitys.CommonActivity;

public class BNDemoGuideActivity extends CommonActivity {

    private BNRoutePlanNode routePlanNode = null;

    private Handler guideHandler = null;

    /**
     * 设置将要传递给导航引擎的自定义图片项
     */
    final void showRouteNodeLayer() {
        List<BNRouteGuideManager.CustomizedLayerItem> items = new ArrayList<>();
        // With no node the item list is not pushed to the manager, but the custom layer is still
        // switched on.
        if (null != routePlanNode) {
            items.add(new BNRouteGuideManager.CustomizedLayerItem(
                    routePlanNode.getLongitude(),
                    routePlanNode.getLatitude(),
                    routePlanNode.getCoordinateType(),
                    getResources().getDrawable(R.mipmap.blue_biao),
                    1)
            );
            BNRouteGuideManager.getInstance().setCustomizedLayerItems(items);
        }
        BNRouteGuideManager.getInstance().showCustomizedLayer(true);
    }

    private void initGuideHandler() {
        if (null == guideHandler) {
            guideHandler = new GuideMessageHandler(this, this.getMainLooper());
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back presses go only to the guidance manager and do not finish
        // the activity here.
        BNRouteGuideManager.getInstance().onBackPressed(false);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        BNRouteGuideManager.getInstance().onConfigurationChanged(newConfig);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initGuideHandler();
        // The manager may return null, in which case this activity sets no content view of its
        // own.
        View view = BNRouteGuideManager.getInstance().onCreate(this, new GuideEndListener(this));
        if (view != null) {
            setContentView(view);
        }
        Intent intent = getIntent();
        if (null != intent) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                // The extra under this key must be a BNRoutePlanNode; any other serializable type
                // makes the cast throw ClassCastException.
                routePlanNode = (BNRoutePlanNode) bundle.getSerializable("routePlanNode");
            }
        }
    }

    @Override
    protected void onDestroy() {
        BNRouteGuideManager.getInstance().onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        BNRouteGuideManager.getInstance().onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        BNRouteGuideManager.getInstance().onResume();
        // Queued afresh on each resume; the handler created in onCreate gets what = 1 after 5000
        // ms.
        guideHandler.sendEmptyMessageDelayed(1, 5000);
    }

    @Override
    protected void onStop() {
        BNRouteGuideManager.getInstance().onStop();
        super.onStop();
    }
}
