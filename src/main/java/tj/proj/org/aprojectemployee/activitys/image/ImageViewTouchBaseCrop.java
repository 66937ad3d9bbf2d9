/*
 * Image view whose on-screen matrix is baseMatrix, which rotates, fits and centres the bitmap,
 * followed by suppMatrix, which holds the user's zoom and pan. getScale reads suppMatrix, so 1
 * means the fitted size. Zoom, pan and recentring all edit suppMatrix, then push the combined
 * matrix with setImageMatrix. A bitmap supplied before the view has a width is kept as a pending
 * task and applied on the next layout.
 */
package tj.proj.org.aprojectemployee.activitys.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.ImageView;

abstract class ImageViewTouchBaseCrop extends ImageView {

    protected Matrix baseMatrix = new Matrix();
    protected Matrix suppMatrix = new Matrix();
    /**
     * The same instance is returned by every getImageViewMatrix call, so a caller must copy it to
     * keep a snapshot.
     */
    private final Matrix displayMatrix = new Matrix();
    private final float[] matrixValues = new float[9];
    protected final RotatedBitmap bitmapDisplayed = new RotatedBitmap(null);
    /**
     * Upper bound used by zoomToPoint, recomputed at the end of setBitmapState.
     */
    float maxZoom;
    private BitmapRecycler recycler;
    /**
     * Stay -1 until the first layout; getMaxZoom divides by them.
     */
    int viewWidth = -1;
    int viewHeight = -1;
    protected Handler handler = new Handler();
    /**
     * Only the latest deferred setBitmapState is kept; a newer one replaces it.
     */
    private Runnable pendingLayoutTask = null;

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Sizes are stored before the pending task runs, so getMaxZoom inside it sees real
        // dimensions.
        viewWidth = right - left;
        viewHeight = bottom - top;
        Runnable r = pendingLayoutTask;
        if (r != null) {
            // Cleared before running so the task runs exactly once.
            pendingLayoutTask = null;
            r.run();
        }
        if (bitmapDisplayed.getBitmap() != null) {
            fitBitmapToView(bitmapDisplayed, baseMatrix);
            setImageMatrix(getImageViewMatrix());
        }
    }

    /**
     * Rotates, scales uniformly to fit the display size with at most 3x enlargement, then centres.
     * Example: 100x100 in a 1080x1920 view gives 10.8 and 19.2, both capped to 3, with offsets
     * (1080-300)/2 = 390 and 810.
     */
    private void fitBitmapToView(RotatedBitmap rotatebitmap, Matrix matrix) {
        float viewWidth = getWidth();
        float viewHeight = getHeight();
        float imageWidth = rotatebitmap.getDisplayWidth();
        float imageHeight = rotatebitmap.getDisplayHeight();
        matrix.reset();
        float widthScale = Math.min(viewWidth / imageWidth, 3.0f);
        float heightScale = Math.min(viewHeight / imageHeight, 3.0f);
        float scale = Math.min(widthScale, heightScale);
        matrix.postConcat(rotatebitmap.getRotateMatrix());
        matrix.postScale(scale, scale);
        matrix.postTranslate((viewWidth - imageWidth * scale) / 2.0F, (viewHeight - imageHeight * scale) / 2.0F);
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        applyBitmap(bitmap, 0);
    }

    private void setupView() {
        setScaleType(ImageView.ScaleType.MATRIX);
    }

    public ImageViewTouchBaseCrop(Context context) {
        super(context);
        setupView();
    }

    public ImageViewTouchBaseCrop(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupView();
    }


    protected float getMatrixValue(Matrix matrix, int valueIndex) {
        matrix.getValues(matrixValues);
        return matrixValues[valueIndex];
    }

    protected float getScaleFromMatrix(Matrix matrix) {
        /** 通过矩阵取缩放比例*/
        return getMatrixValue(matrix, Matrix.MSCALE_X);
    }

    protected void zoomToCenter(float scale) {
        /** 以View的中心点为缩放中心*/
        zoomToPoint(scale, getWidth() / 2F, getHeight() / 2F);
    }

    protected void panBy(float dx, float dy){
        /** 通过设置偏移量移动视图位置*/
        suppMatrix.postTranslate(dx, dy);
    }
    /**
     * Clamped only from above. The factor is relative: at scale 2 a target of 3 posts a 1.5x scale
     * about the touch point, then recentres.
     */
    protected void zoomToPoint(float bitmapZoomScale, float touchX, float touchY) {
        /** 缩放的大小不能超过最大缩放倍数*/
        float zoomScale = bitmapZoomScale > maxZoom ? maxZoom : bitmapZoomScale;

        float touchXOffSet = touchX;
        float touchYOffSet = touchY;

        float scaleFactor = zoomScale / getScale();
        suppMatrix.postScale(scaleFactor, scaleFactor, touchXOffSet, touchYOffSet);
        setImageMatrix(getImageViewMatrix());
        centerImage(true,true);
    }
    /**
     * Example: from scale 1 to 2.4 over 300 ms the rate is about 0.0047 per ms.
     */
    protected void zoomToPointAnimated(float targetScale, float centerX, float centerY, float durationMs) {
        /** 缩放动画每毫秒的缩放增量*/
        float distance = (targetScale - getScale()) / durationMs;
        float initialScale = getScale();
        long startTime = System.currentTimeMillis();
        handler.post(new ZoomAnimation(this,durationMs,startTime,initialScale,distance,centerX,centerY));
    }

    /**
     * The old bitmap reaches the recycler only if non-null, different from the new one, and a
     * recycler is set.
     */
    protected void applyBitmap(Bitmap bitmap, int rotation) {
        super.setImageBitmap(bitmap);
        Drawable drawable = getDrawable();
        if (drawable != null) {
            drawable.setDither(true);
        }
        Bitmap oldBitmap = bitmapDisplayed.getBitmap();
        bitmapDisplayed.setBitmap(bitmap);
        bitmapDisplayed.setRotation(rotation);
        if (oldBitmap != null && oldBitmap != bitmap && recycler != null) {
            recycler.onBitmapRecycled(oldBitmap);
        }
    }
    public void setBitmapAndReset(Bitmap bitmap, final boolean resetSuppMatrix) {
        setBitmapState(new RotatedBitmap(bitmap), resetSuppMatrix);
    }

    public void setBitmapState(RotatedBitmap rotatedBitmap, final boolean resetSuppMatrix) {
        // Before layout the width is 0, so fitting would give a zero scale; the work waits for
        // onLayout.
        if (getWidth() <= 0) {
            pendingLayoutTask = new CropUpdateRunnable(this, rotatedBitmap, resetSuppMatrix);
            return;
        }
        if (rotatedBitmap.getBitmap() != null) {
            fitBitmapToView(rotatedBitmap, baseMatrix);
            applyBitmap(rotatedBitmap.getBitmap(), rotatedBitmap.getRotation());
        } else {
            // A null bitmap resets the base matrix and clears the view through applyBitmap, which
            // also recycles the previous bitmap.
            baseMatrix.reset();
            setImageBitmap(null);
        }
        if (resetSuppMatrix) {
            suppMatrix.reset();
        }
        setImageMatrix(getImageViewMatrix());
        // Computed last because getMaxZoom reads bitmapDisplayed, which applyBitmap has just
        // updated.
        maxZoom = getMaxZoom();
    }
    /**
     * Maps the raw bitmap bounds through the current matrix. An image smaller than the view on an
     * axis is centred there; otherwise a gap at either edge is closed. Example: view height 1000,
     * image 600 tall at top 100 gives deltaY = 200 - 100 = 100. The shift uses panBy, so subclass
     * overrides apply.
     */
    public void centerImage(boolean centerX,boolean centerY){
        if(bitmapDisplayed.getBitmap() != null){
            Matrix m = getImageViewMatrix();
            RectF rect = new RectF(0,0,bitmapDisplayed.getBitmap().getWidth(),bitmapDisplayed.getBitmap().getHeight());
            m.mapRect(rect);
            float height = rect.height();
            float width = rect.width();
            float deltaX = 0,deltaY = 0;
            if(centerY){
                int viewHeight = getHeight();
                if (height < viewHeight){
                    deltaY = (viewHeight - height)/2F - rect.top;
                }else if (rect.top > 0){
                    deltaY = -rect.top;
                }else if (rect.bottom < viewHeight){
                    deltaY = getHeight() - rect.bottom;
                }
            }
            if(centerX){
                int viewWidth = getWidth();
                if (width < viewWidth){
                    deltaX = (viewWidth - width)/2F - rect.left;
                }else if (rect.left > 0){
                    deltaX = -rect.left;
                }else if (rect.right < viewWidth){
                    deltaX = viewWidth - rect.right;
                }
            }
            panBy(deltaX,deltaY);
            setImageMatrix(getImageViewMatrix());

        }
    }

    public void clearImage() {
        setBitmapAndReset((Bitmap) null, true);
    }

    protected void translateImage(float dx, float dy) {
        panBy(dx,dy);

        setImageMatrix(getImageViewMatrix());
    }

    /**
     * Four times the larger display-to-view ratio: 2000x1500 in a 1000x1000 view gives max(2, 1.5)
     * x 4 = 8.
     */
    protected float getMaxZoom() {
        if (bitmapDisplayed.getBitmap() == null) {
            return 1F;
        }
        float fW = (float) bitmapDisplayed.getDisplayWidth() / viewWidth;
        float fH = (float) bitmapDisplayed.getDisplayHeight() / viewHeight;

        return 4f *Math.max(fW,fH);
    }

    protected Matrix getImageViewMatrix() {
        displayMatrix.set(baseMatrix);
        displayMatrix.postConcat(suppMatrix);
        return displayMatrix;
    }

    public float getScale() {
        return getScaleFromMatrix(suppMatrix);
    }

    public void setRecycler(BitmapRecycler recycler) {
        this.recycler = recycler;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean retVal = true;
        // A fresh Back press is tracked and consumed so onKeyUp decides what Back does.
        if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){
            event.startTracking();
        }
        else{
            retVal = super.onKeyDown(keyCode, event);
        }
        return retVal;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean retVal = true;
        // Back first returns a magnified image to scale 1 and consumes the key; only at scale 1 or
        // below does default handling run.
        if(keyCode == KeyEvent.KEYCODE_BACK && event.isTracking() && !event.isCanceled() && getScale() > 1F){
            zoomToCenter(1F);
        }
        else{
            retVal = super.onKeyUp(keyCode, event);
        }
        return retVal;
    }

    /**
     * Receives each bitmap that applyBitmap replaces.
     */
    public interface BitmapRecycler {
        void onBitmapRecycled(Bitmap bitmap);
    }
}
