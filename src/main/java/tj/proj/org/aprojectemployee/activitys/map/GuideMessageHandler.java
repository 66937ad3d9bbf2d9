package tj.proj.org.aprojectemployee.activitys.map;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.baidu.navisdk.adapter.BNRouteGuideManager;

/**
 * handle  message showCustomizedLayer and hiddenCustomizedLayer
 * 需要显示图片的 导航状态
 */
class GuideMessageHandler extends Handler {

    final BNDemoGuideActivity activity;

    /**
     * Messages are handled on the thread of the given looper.
     */
    GuideMessageHandler(BNDemoGuideActivity activity, Looper looper) {
        super(looper);
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        // what 1 calls showRouteNodeLayer and what 2 hides the customized layer. Other codes are
        // ignored.
        if (msg.what == 1) {
            activity.showRouteNodeLayer();
        } else if (msg.what == 2) {
            BNRouteGuideManager.getInstance().showCustomizedLayer(false);
        }
    }

}
