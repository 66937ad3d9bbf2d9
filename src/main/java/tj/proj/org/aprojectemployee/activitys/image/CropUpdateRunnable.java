/*
 * Wraps a bitmap update so setBitmapState(target, immediate) runs later, at whatever point the
 * runnable is run, for example after being posted to a handler.
 */
package tj.proj.org.aprojectemployee.activitys.image;

/**
 * 显示图片更新
 *
 */
class CropUpdateRunnable implements Runnable {

    final RotatedBitmap target;
    final ImageViewTouchBaseCrop view;
    final boolean immediate;

    CropUpdateRunnable(ImageViewTouchBaseCrop view, RotatedBitmap rotatedBitmap, boolean add) {
        this.view = view;
        target = rotatedBitmap;
        immediate = add;
    }

    @Override
    public void run() {
        view.setBitmapState(target, immediate);
    }
}
