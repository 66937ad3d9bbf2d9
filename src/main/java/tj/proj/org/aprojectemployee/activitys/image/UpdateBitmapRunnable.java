/*
 * Runs on the activity's handler on behalf of PostAndWaitRunnable: when the crop view's scale is
 * exactly 1 it centres the image, then it counts down the latch that the posting thread waits on.
 */
package tj.proj.org.aprojectemployee.activitys.image;

import android.graphics.Bitmap;

import java.util.concurrent.CountDownLatch;

//发布加载的图片，并等待
class UpdateBitmapRunnable implements Runnable {
    final PostAndWaitRunnable parent;
    final CountDownLatch latch;

    UpdateBitmapRunnable(PostAndWaitRunnable parent, CountDownLatch latch) {
        this.parent = parent;
        this.latch = latch;
    }

    @Override
    public void run() {
        final Bitmap b = parent.activity.bitmap;
        if (b != parent.activity.bitmap && b != null) {
            ((ImageViewTouchBaseCrop) parent.activity.cropImage).setBitmapAndReset(b, true);
            parent.activity.bitmap.recycle();
            parent.activity.bitmap = b;
        }

        if (parent.activity.cropImage.getScale() == 1f) {
            ((ImageViewTouchBaseCrop) parent.activity.cropImage).centerImage(true, true);
        }

        // This countdown is what releases PostAndWaitRunnable; as the last step, it lets the
        // waiting thread resume only after the view work above.
        latch.countDown();
    }
}
