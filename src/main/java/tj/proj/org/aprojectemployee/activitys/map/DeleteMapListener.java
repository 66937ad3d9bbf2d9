/*
 * Click handler for a downloaded map row that asks for confirmation, naming the city, on the outer
 * DownLoadMapActivity. It passes itself to DeleteConfirmCallback, which later reads wrapper and
 * element back to remove the map.
 */
package tj.proj.org.aprojectemployee.activitys.map;

import android.view.View;

import com.baidu.mapapi.map.offline.MKOLUpdateElement;

import tj.proj.org.aprojectemployee.uis.dialogs.ConfirmDialog;

/**
 * 下载了的 删除点击监听
 */
class DeleteMapListener implements View.OnClickListener {

    final DownLoadMapActivity.OfflineMapAdapter wrapper;
    final MKOLUpdateElement element;

    DeleteMapListener(DownLoadMapActivity.OfflineMapAdapter wrapper, MKOLUpdateElement element) {
        this.wrapper = wrapper;
        this.element = element;
    }

    @Override
    public void onClick(View v) {
        new ConfirmDialog(wrapper.outer).showConfirm("确定删除 \"" + element.cityName + "\" 离线地图吗?",
                "确定", "取消", new DeleteConfirmCallback(this));
    }

}
