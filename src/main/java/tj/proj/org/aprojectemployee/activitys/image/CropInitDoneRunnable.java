/*
 * Runs on the activity's handler after CropInitRunnable has captured the image matrix: it builds
 * the crop overlay, redraws the crop view and, if exactly one highlight exists, makes that
 * highlight the activity's enabled active one.
 */
package tj.proj.org.aprojectemployee.activitys.image;

//发布剪切初始化窗口
class CropInitDoneRunnable implements Runnable {
    final CropInitRunnable owner;

    CropInitDoneRunnable(CropInitRunnable owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.initCropOverlay();

        //这个方法会调用onDraw方法
        owner.activity.cropImage.invalidate();
        //设置剪切窗口
        if (owner.activity.cropImage.highlightViews.size() == 1) {
            owner.activity.highlight = owner.activity.cropImage.highlightViews.get(0);
            owner.activity.highlight.setEnabled(true);
        }
    }
}
