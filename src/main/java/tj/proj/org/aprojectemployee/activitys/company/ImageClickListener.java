/*
 * Opens the picture browser for a tapped introduction image and ignores taps that follow within
 * 500 ms.
 */
package tj.proj.org.aprojectemployee.activitys.company;

import android.content.Intent;
import android.os.SystemClock;
import android.view.View;

import tj.proj.org.aprojectemployee.activitys.image.PictureBrowserActivity;

/**
 * Name: ImageClickListener.java
 * Description: 图片点击监听器
 *
 */
class ImageClickListener implements View.OnClickListener {
    final CompanyInfoActivity activity;
    ImageClickListener(CompanyInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The tag is the Integer index set in showContentBlocks, matching the picture's position
        // in activity.imageItems.
        int index = (Integer) v.getTag();
        long nowTime = SystemClock.elapsedRealtime();
        // elapsedRealtime is monotonic, so changes to the wall clock cannot block or allow clicks.
        if ((nowTime - activity.lastClickTime) >= 500L) {// 防止点击太快
            activity.lastClickTime = nowTime;
            // The whole picture list goes through application temp data and only the start index
            // goes in the intent.
            activity.application.putTempData("ImageUrl", activity.imageItems);
            Intent intent = new Intent(activity, PictureBrowserActivity.class);
            intent.putExtra("ImageIndex", index);
            activity.startActivity(intent);
        }
    }
}
