/*
 * Computes and installs the starting crop rectangle for the crop screen. run() stores the crop
 * view's current image matrix and posts a CropInitDoneRunnable, which then calls back into
 * initCropOverlay. That order matters because initCropOverlay passes imageMatrix to the highlight,
 * and imageMatrix stays null until run() has stored it. initCropOverlay replaces any earlier
 * secondary highlight, sizes a centred rectangle from the bitmap and the optional aspect ratio,
 * and registers the new highlight with the crop view.
 */
package tj.proj.org.aprojectemployee.activitys.image;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;

//初始化剪切窗口
class CropInitRunnable implements Runnable {
    Matrix imageMatrix;
    float scale;
    final PictureCropAcitvity activity;

    CropInitRunnable(PictureCropAcitvity activity) {
        this.activity = activity;
        scale = 1F;
    }

    /**
     * Removing the old secondaryHighlight first keeps repeated setup from leaving a stale overlay
     * registered on the crop view.
     */
    final void initCropOverlay() {

        if (activity.secondaryHighlight != null) {
            activity.cropImage.remove(activity.secondaryHighlight);
        }

        activity.secondaryHighlight = new CropHighlightView(activity.cropImage);

        int width = activity.bitmap.getWidth();
        int height = activity.bitmap.getHeight();

        //图片大小
        Rect imageRect = new Rect(0, 0, width, height);
        Log.i(activity.className, "显示图大小:W=" + width + ";Y=" + height);

        //剪切区域范围大小
        int cropWidth = Math.min(width, height) * 4 / 5;
        @SuppressWarnings("SuspiciousNameCombination")
        int cropHeight = cropWidth;

        // The ratio is applied only when both aspect values are non-zero, and the dimension for
        // the smaller aspect term is reduced: with 16:9 the 640 square becomes 640x360, and with
        // 3:4 it becomes 480x640.
        if (activity.aspectX != 0 && activity.aspectY != 0) {
            if (activity.aspectX > activity.aspectY) {
                cropHeight = cropWidth * activity.aspectY / activity.aspectX;
            } else {
                cropWidth = cropHeight * activity.aspectX / activity.aspectY;
            }
        }

        //剪切区域左上角
        int x = (width - cropWidth) / 2;
        int y = (height - cropHeight) / 2;

        //开始剪切范围大小
        RectF startCropRectF;

        //根据加载方式设置开始剪切区域
        if (activity.fullWidth) {
            startCropRectF = new RectF(0, y, width, y + width);
        } else {
            startCropRectF = new RectF(x, y, x + cropWidth, y + cropHeight);
        }

        Log.i(activity.className, "选择区域范围:W=" + startCropRectF.width() + ";Y=" + startCropRectF.height());

        // The last argument tells the highlight whether an aspect ratio is in force, using the
        // same both-non-zero test as above.
        activity.secondaryHighlight.setup(imageMatrix, imageRect, startCropRectF, activity.cancelled,
                activity.aspectX != 0 && activity.aspectY != 0);
        activity.cropImage.addHighlight(activity.secondaryHighlight);
    }

    @Override
    public void run() {
        imageMatrix = activity.cropImage.getImageMatrix();
        scale = 1F / scale;

        // Posting moves the overlay setup to the handler's thread instead of the thread that is
        // executing run().
        activity.handler.post(new CropInitDoneRunnable(this));
    }
}
