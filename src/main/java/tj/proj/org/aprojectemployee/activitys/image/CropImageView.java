/*
 * Shows the image being cropped with crop highlights drawn over it, and turns touches into moves
 * or resizes of the selected highlight. Every pan or zoom of the image is copied into each
 * highlight's imageMatrix, followed by updateCropRect, so a highlight keeps covering the same part
 * of the picture. When a drag ends, the view animates its zoom toward the highlight. It then
 * shifts the image so the crop rectangle stays inside the view.
 */
package tj.proj.org.aprojectemployee.activitys.image;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.util.ArrayList;

public class CropImageView extends ImageViewTouchBaseCrop {

    /**
     * Must hold a PictureCropAcitvity before the first touch, because onTouchEvent casts it to
     * read the cropping flag.
     */
    public Context context; // Crop Activity Context
    /**
     * Drawn in list order; on touch-down the first highlight in this order whose hit test reports
     * a handle wins.
     */
    public ArrayList<CropHighlightView> highlightViews = new ArrayList<CropHighlightView>();
    CropHighlightView selectedHighlight = null; // Selected highlight
    float lastTouchX;
    float lastTouchY;
    /**
     * Hit-test code from touch-down, passed to handleMotion on every move so the whole drag acts
     * on the same edge or the interior.
     */
    int moveHandle;
    boolean growing = true;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Measures how far the crop rectangle overhangs the view on each side and pans the image back
     * by that amount; since this goes through panBy, the highlight moves too. Example: rect.left
     * -20 against a left edge of 0 gives left = 20, so the image shifts 20 px right.
     */
    private void keepInside(CropHighlightView hv) {
        Rect imageRect = hv.cropRect;

        int left = Math.max(0, this.getLeft() - imageRect.left);
        int right = Math.min(0, this.getRight() - imageRect.right);
        int top = Math.max(0, this.getTop() - imageRect.top);
        int bottom = Math.min(0, this.getBottom() - imageRect.bottom);
        // A left overhang wins; the right-side (negative) correction is used only when there is
        // none, and top likewise beats bottom.
        if (left == 0) {
            left = right;
        }
        if (top == 0) {
            top = bottom;
        }

        if (left != 0 || top != 0) {
            this.translateImage(left, top);
        }
    }

    /**
     * Targets a zoom at which the rectangle fills 60% of the tighter view dimension, never below
     * 1. Example: 1000x800 view, 200x200 rect, scale 1 gives raw scales 5 and 4, so 4 x 0.6 = 2.4.
     */
    private void zoomToHighlight(CropHighlightView hv) {
        Rect displayRect = hv.cropRect;
        float width = displayRect.width();
        float height = displayRect.height();
        float rawScaleX = this.getWidth() / width;
        float rawScaleY = this.getHeight() / height;
        float rawScale = Math.min(rawScaleX, rawScaleY);
        float clampedScale = Math.max(1, rawScale * 0.6f * this.getScale());

        // Animates only when the change exceeds 10% of the target; 2.4 against 1 gives about 0.58,
        // so it zooms, while small differences are skipped.
        if (Math.abs(clampedScale - this.getScale()) / clampedScale > 0.1) {
            float[] mappedCenter = new float[] {hv.imageRect1.centerX(), hv.imageRect1.centerY()};

            this.getImageMatrix().mapPoints(mappedCenter);
            this.zoomToPointAnimated(clampedScale, mappedCenter[0], mappedCenter[1],300f);
        }

        // Runs immediately, while the posted animation has not yet started.
        this.keepInside(hv);
    }

    /**
     * The base class moves only suppMatrix; each highlight gets the same translation, and
     * centerImage and translateImage both pan through here.
     */
    @Override
    protected void panBy(float dx, float dy) {
        super.panBy(dx, dy);
        for (int i = 0; i < highlightViews.size(); i++) {
            CropHighlightView hv = highlightViews.get(i);
            hv.imageMatrix.postTranslate(dx, dy);
            hv.updateCropRect();

        }
    }

    /**
     * Each highlight takes a full copy of the image matrix, overwriting any translation panBy
     * added during the centering inside super.zoomToPoint.
     */
    @Override
    protected void zoomToPoint(float scale, float centerX, float centerY) {
        super.zoomToPoint(scale, centerX, centerY);
        for (CropHighlightView hv : highlightViews) {
            hv.imageMatrix.set(this.getImageMatrix());
            hv.updateCropRect();
        }
    }
    public void addHighlight(CropHighlightView hv) {
        highlightViews.add(hv);
        invalidate();
    }

    public boolean isGrowing() {
        return growing;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (int i = 0; i < highlightViews.size(); i++) {
            highlightViews.get(i).draw(canvas);
        }
    }

    /**
     * Runs after the base class has refitted baseMatrix for the new size, so highlights resync to
     * it; enabled ones are then zoomed to.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (bitmapDisplayed.getBitmap() != null) {
            for (CropHighlightView hv : highlightViews) {
                hv.imageMatrix.set(this.getImageMatrix());
                hv.updateCropRect();
                if (hv.enabled) {
                    zoomToHighlight(hv);
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While the crop activity is cropping, touches are not consumed at all.
        if (((PictureCropAcitvity) this.context).cropping)
            return false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                for (int i = 0; i < highlightViews.size(); i++) {
                    CropHighlightView hv = highlightViews.get(i);
                    int edge = hv.getHighlightAt(event.getX(),
                            event.getY());
                    // 1: no handle hit
                    if (edge != 1) {

                        moveHandle = edge;
                        selectedHighlight = hv;
                        lastTouchX = event.getX();
                        lastTouchY = event.getY();
                        if (!isGrowing()) {
                            selectedHighlight
                                    .setMode(CropHighlightView.HighlightMode.Move);
                        } else {

                            // 32: inside the highlight, move it
                            selectedHighlight
                                    .setMode(edge == 32 ? CropHighlightView.HighlightMode.Move
                                            : CropHighlightView.HighlightMode.Grow);
                        }
                        // Leaves only the for loop, so later highlights are not tested once one is
                        // hit.
                        break;
                    }
                }
                break;
            // Clearing selectedHighlight turns later moves into no-ops until the next touch-down.
            case MotionEvent.ACTION_UP:
                if(selectedHighlight != null){
                    zoomToHighlight(selectedHighlight);
                    selectedHighlight
                            .setMode(CropHighlightView.HighlightMode.None);
                }
                selectedHighlight = null;
                break;
            case MotionEvent.ACTION_MOVE:

                if(selectedHighlight != null){
                    selectedHighlight
                            .handleMotion(moveHandle, event.getX() - lastTouchX, event.getY()
                                    - lastTouchY);
                    // Deltas are measured from the previous event, not from touch-down, so the
                    // last position is refreshed after each step.
                    lastTouchX = event.getX();
                    lastTouchY = event.getY();
                    keepInside(selectedHighlight);
                }

                break;
        }

        // Applies to every gesture: a release always recentres, and a move recentres only at the
        // fitted scale of exactly 1.
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                this.centerImage(true,true);
                break;
            case MotionEvent.ACTION_MOVE:
                if (getScale() == 1F){
                    this.centerImage(true,true);
                }
                break;
        }
        return true;
    }

    public void remove(CropHighlightView hv) {

        if (highlightViews.contains(hv)){
            highlightViews.remove(hv);
        }
        invalidate();
    }


    public void setGrow(boolean b) {
        growing = b;
    }


}
