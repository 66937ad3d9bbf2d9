/*
 * Captures a bitmap and a target path at construction and, when run, passes both unchanged to the
 * activity's saveBitmap, so the save can be scheduled as a Runnable.
 */
package tj.proj.org.aprojectemployee.activitys.image;

import android.graphics.Bitmap;

class SaveBitmapRunnable implements Runnable {
    final PictureCropAcitvity activity;
    final Bitmap bitmap;
    final String filePath;

    SaveBitmapRunnable(PictureCropAcitvity activity, Bitmap bitmap, String filePath) {
        this.activity = activity;
        this.bitmap = bitmap;
        this.filePath = filePath;
    }

    @Override
    public void run() {
        activity.saveBitmap(bitmap, filePath);
    }
}
